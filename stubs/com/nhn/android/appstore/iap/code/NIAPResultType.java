// Stand-in for the Naver store billing library's result types: only the one its stand-in uses.
package com.nhn.android.appstore.iap.code;

public enum NIAPResultType {
	SUCCESS("SUCCESS", "성공");

	private final String code;
	private final String desc;

	NIAPResultType(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	/** Null for a code it doesn't know. */
	public static NIAPResultType getObjFromCode(String code) {
		for (NIAPResultType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}
