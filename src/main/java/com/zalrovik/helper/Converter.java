/*
 * Converts outgoing command requests to JSON and parses JSON replies into Response or
 * VerifyReceipt objects.
 */
package com.zalrovik.helper;

import com.zalrovik.pdu.CommandRequest;
import com.zalrovik.pdu.Response;
import com.zalrovik.pdu.VerifyReceipt;

public interface Converter {
	String toJson(CommandRequest data);
	Response fromJson(String json);
	VerifyReceipt fromJson2VerifyReceipt(String json);
}
