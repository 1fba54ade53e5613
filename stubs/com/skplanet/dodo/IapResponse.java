// Stand-in for the T-store billing plug-in's reply: the content the store sent back.
package com.skplanet.dodo;

public class IapResponse {
	private final String content;

	IapResponse(String content) {
		this.content = content;
	}

	public String getContentToString() {
		return content;
	}

	public int getContentLength() {
		return content.length();
	}
}
