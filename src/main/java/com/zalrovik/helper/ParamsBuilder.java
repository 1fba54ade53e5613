/*
 * Appends keys and values as given, with & before every pair but the first: put(a, 1).put(b, 2)
 * builds a=1&b=2.
 */
package com.zalrovik.helper;

/**
 * Builds request parameters as one string, key=value pairs joined by &amp; in the order put.
 */
public class ParamsBuilder {
	private final StringBuilder params = new StringBuilder();

	public ParamsBuilder put(String key, String value) {
		if (params.length() > 0)
			params.append('&');
		params.append(key).append('=').append(value);
		return this;
	}

	public String build() {
		return params.toString();
	}
}
