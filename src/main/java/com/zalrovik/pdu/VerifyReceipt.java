/*
 * Data holder filled by field name from a receipt-check reply; status stays 0 when the reply lacks
 * it.
 */
package com.zalrovik.pdu;

/**
 * The receipt server's reply to a receipt check.
 */
public class VerifyReceipt {
	public int status;
	public String detail;
	public String message;

	public String toString() {
		return "VerifyReceipt [status=" + status + ", detail=" + detail + ", message=" + message + "]";
	}
}
