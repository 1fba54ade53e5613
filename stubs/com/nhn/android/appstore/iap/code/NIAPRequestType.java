// Stand-in for the Naver store billing library's request types: only the one its stand-in uses.
package com.nhn.android.appstore.iap.code;

public enum NIAPRequestType {
	PRODUCT_INFOS("PRODUCT_INFOS", "상품 정보 조회");

	private final String code;
	private final String desc;

	NIAPRequestType(String code, String desc) {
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
	public static NIAPRequestType getObjFromCode(String code) {
		for (NIAPRequestType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}
