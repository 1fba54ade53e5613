// Stand-in for the Naver store billing library's activity. It answers unpaid: every product asked
// about is listed as not bought.
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;

import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.code.NIAPResultType;
import com.nhn.android.appstore.iap.result.NIAPResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NIAPActivity extends Activity {
	/**
	 * Answers at once on the calling thread, without the store: onReceivedProductInfos runs before
	 * this returns, with extra value null.
	 */
	public void requestProductInfos(ArrayList<String> productCodes) {
		JSONArray products = new JSONArray();
		try {
			for (String code : productCodes) {
				products.put(new JSONObject().put("productCode", code).put("purchased", false));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		onReceivedProductInfos(new NIAPResult(NIAPRequestType.PRODUCT_INFOS, NIAPResultType.SUCCESS,
				products.toString(), null));
	}

	public abstract void onPaymentCompleted(NIAPResult result);

	public abstract void onReceivedProductInfos(NIAPResult result);

	public abstract void onReceivedPaymentSeq(NIAPResult result);

	public abstract void onReceivedReceipt(NIAPResult result);

	public abstract void onPaymentCanceled(NIAPResult result);

	public abstract void onError(NIAPResult result);
}
