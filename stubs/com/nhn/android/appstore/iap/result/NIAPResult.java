// Stand-in for the Naver store billing library's result of a request.
package com.nhn.android.appstore.iap.result;

import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.code.NIAPResultType;

public class NIAPResult {
	private final NIAPRequestType requestType;
	private final NIAPResultType resultType;
	private final String result;
	private final String extraValue;

	public NIAPResult(NIAPRequestType requestType, NIAPResultType resultType, String result, String extraValue) {
		this.requestType = requestType;
		this.resultType = resultType;
		this.result = result;
		this.extraValue = extraValue;
	}

	public NIAPRequestType getRequestType() {
		return requestType;
	}

	public NIAPResultType getResultType() {
		return resultType;
	}

	public String getResult() {
		return result;
	}

	public String getExtraValue() {
		return extraValue;
	}
}
