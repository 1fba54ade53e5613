/*
 * Exercises NIAPUnityPluginActivity under Robolectric, reading UnityPlayer.messages as the ordered
 * list of calls the activity makes into Unity and ShadowToast for what it shows. Each Unity call
 * has the form object.method(args), and store callbacks pass request code, result code, result and
 * extra joined by the separator (*^o^*). Launch alone already sends initialize(), so that message
 * always comes first.
 */
package com.nhn.android.appstore.iap.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.code.NIAPResultType;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NIAPUnityPluginActivityTest {
	private NIAPUnityPluginActivity activity;

	@Before
	public void launch() {
		// messages is static and outlives a test, so it is emptied before launch; otherwise
		// earlier messages would break the exact-list comparisons.
		UnityPlayer.messages.clear();
		activity = Robolectric.setupActivity(NIAPUnityPluginActivity.class);
	}

	@Test
	public void startShowsThePlayerFullScreenAndInitializes() {
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(Arrays.asList("NIAPUnityPlugin.initialize()"), UnityPlayer.messages);
	}

	@Test
	public void productInfosReachUnityAsFourFields() {
		activity.requestProductInfos(new String[] { "A", "B" });
		// Index 1, because index 0 is the initialize() sent on launch.
		String message = UnityPlayer.messages.get(1);
		assertTrue(message.startsWith("NIAPUnityPlugin.onReceivedProductInfos(PRODUCT_INFOS(*^o^*)SUCCESS(*^o^*)"));
		// The regex escapes the separator; the four pieces are the prefix with the request code,
		// the result code, the product list JSON, and the extra with the closing parenthesis.
		String[] fields = message.split("\\(\\*\\^o\\^\\*\\)", -1);
		assertEquals(4, fields.length);
		assertTrue(fields[2].contains("\"A\"") && fields[2].contains("\"B\""));
	}

	@Test
	public void storeRepliesReachTheUnityMethodOfTheirName() {
		// A null extra comes out as an empty last field, so only onError's X appears before the
		// closing parenthesis.
		NIAPResult result = new NIAPResult(NIAPRequestType.PRODUCT_INFOS, NIAPResultType.SUCCESS, "R", null);
		activity.onPaymentCompleted(result);
		activity.onReceivedPaymentSeq(result);
		activity.onReceivedReceipt(result);
		activity.onPaymentCanceled(result);
		activity.onError(new NIAPResult(NIAPRequestType.PRODUCT_INFOS, NIAPResultType.SUCCESS, "R", "X"));
		String fields = "(PRODUCT_INFOS(*^o^*)SUCCESS(*^o^*)R(*^o^*)";
		assertEquals(Arrays.asList("NIAPUnityPlugin.initialize()", "NIAPUnityPlugin.onPaymentCompleted" + fields + ")",
				"NIAPUnityPlugin.onReceivedPaymentSeq" + fields + ")", "NIAPUnityPlugin.onReceivedReceipt" + fields + ")",
				"NIAPUnityPlugin.onPaymentCanceled" + fields + ")", "NIAPUnityPlugin.onError" + fields + "X)"),
				UnityPlayer.messages);
	}

	private String toast() {
		// Runs pending main-looper work first, so a toast shown from a posted task is counted.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void messagesShowTheirToastOrTheGenericText() {
		String generic = "알 수 없는 오류가 발생하였습니다.";
		// JSON with a message field shows that field; JSON without one, and text that is not JSON,
		// show the generic text; null shows nothing, so the count stays 3.
		activity.showErrorMessage("PRODUCT_INFOS", "{\"message\":\"No network\"}");
		assertEquals("No network", toast());
		activity.showErrorMessage("PRODUCT_INFOS", "{\"code\":1}");
		assertEquals(generic, toast());
		activity.showErrorMessage("PRODUCT_INFOS", "not json");
		assertEquals(generic, toast());
		activity.showErrorMessage("PRODUCT_INFOS", null);
		assertEquals(3, ShadowToast.shownToastCount());

		// The result toast gives the result and request descriptions, then the result, and adds
		// the extra line only when the extra is non-empty; an unknown request code falls back to
		// the generic text.
		activity.showResultMessage("PRODUCT_INFOS", "SUCCESS", "R", "X");
		assertEquals("[ 성공 ]\n요청타입 : 상품 정보 조회\n결과 : R\nextra : X", toast());
		activity.showResultMessage("PRODUCT_INFOS", "SUCCESS", "R", "");
		assertEquals("[ 성공 ]\n요청타입 : 상품 정보 조회\n결과 : R", toast());
		activity.showResultMessage("UNKNOWN", "SUCCESS", "R", "");
		assertEquals(generic, toast());
	}
}
