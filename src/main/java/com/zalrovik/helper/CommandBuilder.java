/*
 * Writes an auth_item command with the app id and product ids as JSON, through the one shared
 * converter.
 */
package com.zalrovik.helper;

import com.zalrovik.pdu.CommandRequest;

/**
 * Writes the JSON of commands sent to the billing plug-in.
 */
public class CommandBuilder {
	public String authItem(String appid, String[] productIds) {
		return ConverterFactory.getConverter().toJson(CommandRequest.makeRequest("auth_item",
				CommandRequest.Parameter.makeParam(appid, productIds)));
	}
}
