/*
 * Data holder the converter fills by field name from a plug-in reply: one result with code,
 * message, txid, receipt, a count and product entries of id and validity.
 */
package com.zalrovik.pdu;

import java.util.List;

/**
 * A reply of the billing plug-in, as the converter reads it.
 */
public class Response {
	/**
	 * Stays null when the reply has no result; numbers missing from the reply stay 0.
	 */
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
		public int count;
		public List<Product> product;

		public String toString() {
			return "code=" + code + ", message=" + message + ", txid=" + txid + ", receipt=" + receipt
					+ ", count=" + count + ", product=" + product;
		}
	}

	public static class Product {
		public String id;
		public int validity;

		public String toString() {
			return "{id=" + id + ", validity=" + validity + "}";
		}
	}

	public String toString() {
		return "Response [" + result + "]";
	}
}
