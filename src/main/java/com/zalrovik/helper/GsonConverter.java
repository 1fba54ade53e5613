/*
 * Converts commands to JSON and reply text to Response or VerifyReceipt objects through one Gson
 * instance kept by the converter.
 */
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
		return read(json, Response.class);
	}

	public VerifyReceipt fromJson2VerifyReceipt(String json) {
		return read(json, VerifyReceipt.class);
	}

	/**
	 * JsonParseException, which Gson's syntax errors extend, becomes null, so callers must check
	 * for null; other exceptions pass through.
	 */
	private <T> T read(String json, Class<T> type) {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
