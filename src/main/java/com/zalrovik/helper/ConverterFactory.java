/*
 * Makes one GsonConverter when the class loads and returns that same object on every call.
 */
package com.zalrovik.helper;

/**
 * Hands out the one Converter of the app.
 */
public class ConverterFactory {
	private static final Converter converter = new GsonConverter();

	public static Converter getConverter() {
		return converter;
	}
}
