// Stand-in for the T-store billing plug-in. It answers unpaid: a payment is refused and every
// item asked about has validity 0. Only a test's own call to setPaid makes it answer paid.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {
	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqid, String errcode, String errmsg);
	}

	private static boolean paid = false;
	private static int lastId = 0;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static IapPlugin getPlugin(Context context) {
		return new IapPlugin();
	}

	public void exit() {
	}

	/**
	 * The param is not read; only setPaid decides the reply.
	 */
	public Bundle sendPaymentRequest(String param, RequestCallback callback) {
		int id = ++lastId;
		String result = paid
				? "{\"code\":\"0000\",\"message\":\"paid\",\"txid\":\"TX" + id + "\",\"receipt\":\"RECEIPT" + id + "\"}"
				: "{\"code\":\"9100\",\"message\":\"the item is not paid\"}";
		return answer(id, result, callback);
	}

	public Bundle sendCommandRequest(String json, RequestCallback callback) {
		JSONObject result = new JSONObject();
		try {
			JSONArray ids = new JSONObject(json).getJSONObject("param").getJSONArray("product_id");
			JSONArray products = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				products.put(new JSONObject().put("id", ids.getString(i)).put("validity", paid ? 1 : 0));
			}
			result.put("code", "0000").put("message", "ok").put("count", ids.length()).put("product", products);
		} catch (JSONException e) {
			// Malformed or incomplete JSON gives null and no callback.
			return null;
		}
		return answer(++lastId, result.toString(), callback);
	}

	/**
	 * The callback is posted to the main looper, not called here; the Bundle always says accepted.
	 */
	private Bundle answer(int id, String result, final RequestCallback callback) {
		final String content = "{\"result\":" + result + "}";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResponse(new IapResponse(content));
			}
		});
		Bundle req = new Bundle();
		req.putString("req.id", String.valueOf(id));
		req.putString("req.rescode", "0000");
		req.putString("req.resmsg", "accepted");
		return req;
	}
}
