// Stand-in for the Unity engine's player view: a plain view that runs no engine. Messages sent to
// Unity's scripts are printed and kept in a list.
package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends View {
	/** Every message sent to Unity, as "object.method(text)", oldest first. */
	public static final List<String> messages = new ArrayList<String>();

	public UnityPlayer(ContextWrapper context) {
		super(context);
	}

	public static void UnitySendMessage(String object, String method, String text) {
		String message = object + "." + method + "(" + text + ")";
		messages.add(message);
		System.out.println("UnitySendMessage " + message);
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	/**
	 * In Unity this sets up the engine's rendering; this stub ignores both arguments and does
	 * nothing.
	 */
	public void init(int glesMode, boolean trueColor8888) {
	}

	public View getView() {
		return this;
	}

	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}
}
