package com.zalrovik.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalrovik.pdu.CommandRequest;
import com.zalrovik.pdu.Response;
import com.zalrovik.pdu.VerifyReceipt;

/**
 * Converter that maps with Gson; text that is not such JSON gives null.
 */
public class GsonConverter implements Converter {
	private final Gson gson = new Gson();

	public String toJson(CommandRequest data) {
		return gson.toJson(data);
	}

	public Response fromJson(String json) {
		try {
			return gson.fromJson(json, Response.class);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public VerifyReceipt fromJson2VerifyReceipt(String json) {
		try {
			return gson.fromJson(json, VerifyReceipt.class);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
