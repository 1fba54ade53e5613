/*
 * Hosts a Unity player inside the NIAP payment activity and passes in-app purchase results on to a
 * Unity object. onCreate builds the UnityPlayer, makes its view the content view, and then sends
 * "initialize" to the Unity object. Lifecycle, focus, configuration and key callbacks are
 * forwarded to that player. Each result callback flattens its NIAPResult into one delimited string
 * and sends it to the Unity method with the same name. The two show methods build toast text from
 * the strings they are given and show it on the UI thread.
 */
package com.nhn.android.appstore.iap.payment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.code.NIAPResultType;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * NIAPUnityPluginActivity
 * 
 * @description 
 * Unity에서 사용할 때 사용하는 NIAPActivity입니다.<br>
 * NIAPActivity를 상속받아 그 기능을 이용할 수 있습니다.
 * <br>
 */
public class NIAPUnityPluginActivity extends NIAPActivity {
	
    private static final String NIAP_LOG_TAG ="NIAP_UNITY";
	private UnityPlayer mUnityPlayer;
	/**
	 * Separator written between the four fields in converToString; a field that contains this same
	 * sequence cannot be told apart when the string is split again.
	 */
	private static final String DELIMITER ="(*^o^*)";
	/**
	 * Every UnitySendMessage call in this class targets the object with this name.
	 */
	private String UNITY_OBJECT_NAME = "NIAPUnityPlugin";
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before any content is added, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUnityPlayer = new UnityPlayer(this);
		
		// The status bar is hidden unless the setting is present and false, because the default is
		// true.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// If "gles_mode" is unset, 1 is used; init gets this mode and a fixed false for the 8888
		// colour flag.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);

		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);
		View view = mUnityPlayer.getView();
		setContentView(view);
		view.requestFocus();
		
		// Sent last, once the player view is set as content, with an empty payload.
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "initialize", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUnityPlayer.quit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
		// The player is paused on every pause; when the activity is finishing it is also quit
		// here, so quit can run both here and in onDestroy.
		if (this.isFinishing())
		{
			mUnityPlayer.quit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	@Override
	public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event) {
		return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event);
	}
	
	/**
	 * Key events go only to the player, and its return value decides whether the event is
	 * consumed; the activity's own key handling is not called.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return mUnityPlayer.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		return mUnityPlayer.onKeyUp(keyCode, event);
	}
	
	/**
	 * Copies the array, in order, into the ArrayList that the inherited requestProductInfos takes;
	 * a null array throws NullPointerException in the loop.
	 */
	public void requestProductInfos(final String[] products) {
		final ArrayList<String> list = new ArrayList<String>();
		for (final String str : products) {
			list.add(str);
		}
		
		super.requestProductInfos(list);
	}

	/**
	 * The result has the form requestCode, D, resultCode, D, result, D, extra, where D is
	 * DELIMITER; a null extra becomes "", so there are always four fields, e.g. codes A and B,
	 * result x, no extra give "A(*^o^*)B(*^o^*)x(*^o^*)".
	 */
	private String converToString(final NIAPResult result) {
		final StringBuilder sb = new StringBuilder();
		sb.append(result.getRequestType().getCode()).append(DELIMITER).append(result.getResultType().getCode())
				.append(DELIMITER).append(result.getResult()).append(DELIMITER)
				.append(result.getExtraValue() == null ? "" : result.getExtraValue());

		return sb.toString();
	}
	
	public void onPaymentCompleted(final NIAPResult result) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onPaymentCompleted", converToString(result));
	}

	public void onReceivedProductInfos(final NIAPResult result) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onReceivedProductInfos", converToString(result));
	}

	public void onReceivedPaymentSeq(final NIAPResult result) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onReceivedPaymentSeq",converToString(result));
	}

	public void onReceivedReceipt(final NIAPResult result) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onReceivedReceipt", converToString(result));
	}

	public void onPaymentCanceled(final NIAPResult result) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onPaymentCanceled", converToString(result));
	}

	public void onError(final NIAPResult result) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onError", converToString(result));
	}	
	
	/**
	 * A null result shows nothing; otherwise result is parsed as JSON and its "message" field is
	 * toasted, and a parse failure or missing key toasts the fixed fallback and logs the
	 * exception.
	 */
	public void showErrorMessage(final String requestType, final String result) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (result != null) {
					String errorMessage;
					try {
						final JSONObject jsonObj = new JSONObject(result);
						errorMessage = jsonObj.getString("message");
					}
					catch (final Exception e) {
						errorMessage = "알 수 없는 오류가 발생하였습니다.";
						Log.e(NIAP_LOG_TAG, errorMessage, e);
					}
					
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Builds a multi-line text from the descriptions of the result and request type codes, then
	 * the result, then extra only if it is non-empty; any exception while building it swaps in the
	 * fallback text.
	 */
	public void showResultMessage(final String requestType, final String resultType, final String result, final String extra) {
		runOnUiThread(new Runnable() {
			public void run() {
				String resultMessage;
				try {
					final StringBuilder sb = new StringBuilder();
					sb.append("[ " + NIAPResultType.getObjFromCode(resultType).getDesc()+" ]");
					sb.append("\n요청타입 : " + NIAPRequestType.getObjFromCode(requestType).getDesc());
					sb.append("\n결과 : "+result);
					
					if (TextUtils.isEmpty(extra) == false) {
						sb.append("\nextra : "+extra);
					}
					
					resultMessage = sb.toString();
				}
				catch (final Exception e) {
					resultMessage = "알 수 없는 오류가 발생하였습니다.";
					Log.e(NIAP_LOG_TAG, resultMessage, e);
				}
				
				Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();			
			}
		});
	}
}
