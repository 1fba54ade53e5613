package com.zalrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharClockActivityTest {
	private CharClockActivity activity;

	@Before
	public void launch() {
		UnityPlayer.messages.clear();
		activity = Robolectric.setupActivity(CharClockActivity.class);
	}

	@Test
	public void startStartsTheServiceAndLeavesItsIntent() {
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(MyServices.class.getName(), started.getComponent().getClassName());
		assertSame(activity.getIntent(), MyServices.mainIntent);
	}
}
