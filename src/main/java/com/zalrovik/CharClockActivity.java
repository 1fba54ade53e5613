/*
 * Bridges a Unity scene to Android dialogs, alarms, the torch, the battery level and in-app
 * purchases. Public methods store fields or build a Message for handler, whose switch builds the
 * dialog on the handler's thread. Dialog listeners report choices back through
 * UnityPlayer.UnitySendMessage. Alarms go either into static MyServices lists or to AlarmManager
 * broadcasts for AlarmRecever and ScheduleReceiver. IapPlugin requests return a Bundle at once,
 * and their replies arrive later in callbacks that forward to mUiHandler, paymentReplyHandler or
 * commandReplyHandler.
 */
package com.zalrovik;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zalrovik.helper.CommandBuilder;
import com.zalrovik.helper.ConverterFactory;
import com.zalrovik.helper.ParamsBuilder;
import com.zalrovik.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CharClockActivity extends UnityPlayerActivity {

	 AlarmManager am;
	 /**
	  * Created once when the activity object is built and never advanced here, so SetDate with
	  * year 0 shows the date at which this object was created.
	  */
	 Calendar calendar = Calendar.getInstance();
	
	
	/**
	 * Date shown by the date picker; m_month is zero-based as Calendar expects, so May is stored
	 * as 4.
	 */
	public int m_year, m_month, m_day;
	/**
	 * Start values for the time picker; SetTime writes them just before sending message 0, so the
	 * picker opens at the requested time.
	 */
	public int m_hour = 0, m_minute = 0;
	/**
	 * Alert text written by CallAlert before message 2 or 7 is sent; m_yes and m_no also serve as
	 * the button labels and as the strings reported back to Unity.
	 */
	private String m_title;
	private String m_message;
	private String m_yes;
	private String m_no;
	/**
	 * Camera kept open while the torch is lit; null means off, which is the test offFlash relies
	 * on.
	 */
	private Camera cam = null;
	
	/**
	 * Built in onCreate and reused by BeganService and EndService, so start and stop address the
	 * same service.
	 */
	private Intent myIntent = null;
    public static MyServices m_service = null;
    
    /**
     * Last list row tapped; -1 until any row has been tapped, and it is not reset when a new list
     * dialog opens.
     */
    private int m_selectedRadioIdx = -1;
    
    private final String aid = "OA00410615";
    private final String salePid = "0901247078";

    private final String pid = "0901246780";
    /**
     * Both product ids, sent together in the command request and matched again in
     * commandReplyHandler.
     */
    private final String[] mProductIds = { salePid, pid };
    
    
    private Context mContext;
    private IapPlugin mPlugin;
    private static final String IAP_VERSION = "13";
    
	 private CommandBuilder mBuilder = new CommandBuilder();
	
	 //달력
	 DateSetListener dateSetListener = new DateSetListener();
	 private class DateSetListener implements DatePickerDialog.OnDateSetListener {
		    
	        /**
	         * Picker months are zero-based, so one is added before sending; SetDate subtracts it
	         * again, so a month of 5 from Unity shows May and comes back as 5.
	         */
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        	UnityPlayer.UnitySendMessage("Data","SetYear",String.valueOf(year));
	        	UnityPlayer.UnitySendMessage("Data","SetMonth",String.valueOf(monthOfYear + 1));
	        	UnityPlayer.UnitySendMessage("Data","SetDay",String.valueOf(dayOfMonth));

	        }   
	 }
	

	 //시간
	 TimeSetListener timeSetListener = new TimeSetListener();
	 private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
		    
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        	UnityPlayer.UnitySendMessage("Data","SetHour",String.valueOf(hourOfDay));
	        	UnityPlayer.UnitySendMessage("Data","SetMinutes",String.valueOf(minute));
	        }   
	 }
	 
	 
	 //라디오 아이템
	 ItemClickListener ItemClickListener = new ItemClickListener();
	 private class ItemClickListener implements DialogInterface.OnClickListener {
		    
	        /**
	         * Only records the tapped row; nothing reaches Unity until OK is pressed.
	         */
	        public void onClick(DialogInterface dialog, int which) {
	        	m_selectedRadioIdx = which;
	        }   
	 }
	 
	 //라디오 OK
	 OkClickListener OkClickListener = new OkClickListener();
	 private class OkClickListener implements DialogInterface.OnClickListener {
		    
	        public void onClick(DialogInterface dialog, int which) {
	        	// Sends whatever index was last stored, so OK without a tap reports -1 on first
	        	// use, or the previous dialog's choice afterwards.
	        	UnityPlayer.UnitySendMessage("Data","SetRadioIdx",String.valueOf(m_selectedRadioIdx));
	        }   
	 }
	 
	 //라디오 Cancel
	 CancelClickListener CancelClickListener = new CancelClickListener();
	 private class CancelClickListener implements DialogInterface.OnClickListener {
		    
	        public void onClick(DialogInterface dialog, int which) {
	        }   
	 }
	 
	 
	 //알람버튼
	 AlarmOneColumn oneColumn = new AlarmOneColumn();
     private class AlarmOneColumn implements android.content.DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            // Closes the one-button alert without telling Unity anything.
            dialog.dismiss();
        }
     }  
     
	 AlarmYesColumn yesColumn = new AlarmYesColumn();
     private class AlarmYesColumn implements android.content.DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
        	// Reports the label string itself, so Unity tells the two buttons apart by comparing
        	// against the strings it passed to CallAlert.
        	UnityPlayer.UnitySendMessage("EventListener","alertButtonClickedEvent",m_yes);
            dialog.dismiss();
        }
     }  
     
     AlarmNoColumn noColumn = new AlarmNoColumn();
     private class AlarmNoColumn implements android.content.DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
        	UnityPlayer.UnitySendMessage("EventListener","alertButtonClickedEvent",m_no);
            dialog.dismiss();
        }
     }  
	 
	
	
	 //Alert Dialog
	 private AlertDialog alertDialog = null;
	 
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		mContext = this;
		// Obtained once and released with exit in onDestroy; every purchase and command request
		// goes through this instance.
		mPlugin = IapPlugin.getPlugin(this);
		
		
	    // These flags let the activity turn the screen on, keep it on and appear over the lock
	    // screen, so dialogs can show while the device is locked.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
	            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
	            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
	            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		Log.i("start","start");
        
        myIntent = new Intent(this,MyServices.class);
		// Started on every create; startService on a service that is already running does not
		// create a second instance.
		startService(myIntent);
		
        // Hands the launching intent to the service through a static field.
        MyServices.mainIntent = this.getIntent();
		
		
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}
	
	 @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	if (mPlugin != null) {
	        	mPlugin.exit();
	        }
	    	// Releases the camera so the torch does not stay lit, and the camera stays held, after
	    	// the activity is gone.
	    	offFlash();
	    }
	
	
	public void SetCalAlarmDelay()
	{
		// Sends the same message as CallRadio, but with an empty Bundle, so no subject is found
		// for the title.
		handler.obtainMessage(1, new Bundle()).sendToTarget();
	}

	public void SetTime(int hour, int minutes)
	{
		m_hour = hour;
    	m_minute = minutes;
		handler.sendEmptyMessage(0);
		
	}
	
	public void SetDate(int year, int month, int day)
	{
    	// A year of 0 means today's date from calendar; otherwise the month arrives one-based and
    	// is stored zero-based, e.g. 12 becomes 11.
    	if(year == 0)
    	{
    		m_year = calendar.get(Calendar.YEAR);
			m_month = calendar.get(Calendar.MONTH);
			m_day = calendar.get(Calendar.DAY_OF_MONTH);
    	}
    	else
    	{
    		m_year =year;
    		m_month =month - 1;
    		m_day = day;
    	}
    	
		// Message 3 is also sent by getBirthday, which opens the picker with whatever date fields
		// were last set.
		handler.sendEmptyMessage(3);
		
	}
	
    
    public void CallRadio(String subject, String[] arrString)
    {
    	Bundle bundle = new Bundle();
        bundle.putString("subject", subject);
        bundle.putStringArray("arrString", arrString);
        // arrString is stored in the Bundle, but case 1 reads only subject and shows its own fixed
        // labels.
        handler.obtainMessage(1, bundle).sendToTarget();
    }

	public void CallAlert(String title, String message)
	{
		m_title = title;
    	m_message = message;
		handler.sendEmptyMessage(2);
		
	}
	
	public void CallAlert(String title, String message, String yes, String no)
	{
		m_title = title;
    	m_message = message;
    	m_yes = yes;
    	m_no = no;
		// Message 7 builds the two-button alert; case 2 is the one-button form with a fixed label
		// and no report to Unity.
		handler.sendEmptyMessage(7);
		
	}
	
	public void getBattery()
	{
		
		// The level is read on the handler's thread and delivered through UnitySendMessage, not
		// returned.
		handler.sendEmptyMessage(5);
	}
	
	public void getBirthday()
	{
		handler.sendEmptyMessage(3);
	}
	 
     public void onFlash()
     {
    	 // Releases any camera still held first, because Camera.open throws while another instance
    	 // is open, so repeated calls depend on this.
    	 offFlash();
    	 cam = Camera.open();
         Camera.Parameters p = cam.getParameters();
         // Torch mode keeps the flash lit; the parameters are applied and then the preview is
         // started with that mode.
         p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
         cam.setParameters(p);
         cam.startPreview();
     }
     public void offFlash()
     {
    	 if (cam != null) {
             cam.stopPreview();
             cam.release();
             cam = null;
         }
     }
	
     
     public void dissmisDialog()
     {
    	 // Closes only the dialog last stored in alertDialog; the pickers and the showAlarmDialog
    	 // dialog are never stored there.
    	 if (alertDialog != null && alertDialog.isShowing())
			{
				alertDialog.dismiss();
			}
     }

   
	 /**
	  * Created as a field, so it is bound to the looper of the thread that builds the activity;
	  * every dialog is built on that thread, whichever thread called the public method.
	  */
	 public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The codes are shared with the senders: 0 time, 1 list, 2 one-button alert, 3 date, 4
			// key check, 5 battery, 6 progress and 7 two-button alert. Java requires
			// CheckCdKey.HANDLER_MESSAGE to be a constant distinct from all of these.
			switch (msg.what) {
			//타임피커
			case 0:
				TimePickerDialog timeDialog = new TimePickerDialog(CharClockActivity.this, timeSetListener,m_hour,m_minute,true);
		       	timeDialog.show();
				break;
			//라디오	
			case 1:
				Bundle bundle = (Bundle) msg.obj;
                String subject = bundle.getString("subject");
    	        
                // The rows are fixed here; row 0 is shown as checked, but m_selectedRadioIdx
                // changes only when a row is tapped.
                String[] arrColumn = {"알림없음","정각","10분전","1시간전","1일전"};
    	        
    	        AlertDialog.Builder ab = new AlertDialog.Builder(CharClockActivity.this);
    	        ab.setTitle(subject);
    	        
    	        ab.setSingleChoiceItems(arrColumn, 0, ItemClickListener);
    	        ab.setPositiveButton("OK" , OkClickListener);
    	    	ab.setNegativeButton("Cancel", CancelClickListener);

    	    	// Stored so dissmisDialog can close it; a later alert replaces this reference.
    	    	alertDialog= ab.show();
				break;
			//Text용 알러트다이얼로그
			case 2:
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(CharClockActivity.this);
		        alert.setPositiveButton("확인", oneColumn);
		        alert.setTitle(m_title);
		        alert.setMessage(m_message);
		        alertDialog = alert.show();
				break;
			}
			//달력	
			case 3:
				DatePickerDialog dateDialog = new DatePickerDialog(CharClockActivity.this, dateSetListener, m_year, m_month, m_day);
		          dateDialog.show();
				break;
			//CDKEY
			case 4:
			{
				// This handler is passed in; the CheckCdKey.HANDLER_MESSAGE case forwards msg.arg1
				// of the reply to Unity as the result.
				CheckCdKey.checkCdKey(this, "http://cdkey.example/app/checkDb.php",(String) msg.obj);
				break;
			}
			//배터리
			case 5:
			{
				// Registering a null receiver for the sticky battery broadcast returns its last
				// Intent and leaves no registration behind.
				Intent batteryIntent =registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				// The raw level extra is sent unchanged, -1 when absent; it is not divided by the
				// scale extra.
				int rawlevel = batteryIntent.getIntExtra("level", -1);
				UnityPlayer.UnitySendMessage("Script", "SetBattery", String.valueOf(rawlevel));
				break;
			}
			case 6:
			{
				// The pair only carries two strings: its name becomes the title and its value the
				// message, each skipped when null.
				BasicNameValuePair Title = (BasicNameValuePair) msg.obj;
				
				progressDialog = new ProgressDialog(CharClockActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
				if(Title.getName() != null)
				{
					progressDialog.setTitle(Title.getName());
				}
				
				if(Title.getValue() != null)
				{
					progressDialog.setMessage(Title.getValue());
				}
				
				// Not cancelable, so only HideProgress closes it.
				progressDialog.setCancelable(false);		
				progressDialog.show();		
				break;
			}
			
			case 7:
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(CharClockActivity.this);
			
		        alert.setTitle(m_title);
		        alert.setMessage(m_message);
		        alert.setPositiveButton(m_yes, yesColumn);
		        alert.setNegativeButton(m_no, noColumn);
		    
		        alertDialog = alert.show();
				break;
			}
			
			
			case CheckCdKey.HANDLER_MESSAGE:
			
				UnityPlayer.UnitySendMessage("Data","SetCdkeyResult",String.valueOf(msg.arg1));
				break;
			
			}	
		}
	};	
	
	
	public void QuitApplication()
	{
		
			EndService();
			
			// The task is hidden first and the service stopped before the process is killed, so no
			// cleanup after this line runs.
			moveTaskToBack(true);
	
	        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	public void BeganService()
	{
		Log.i("BeganService","service");
		startService(myIntent);
	}
	
	public void EndService()
	{
		stopService(myIntent);
	}
	
	
	public void RegisterAlarm(int hour, int minutes)
	{
		// Builds today's date at the given hour and minute with seconds at zero, then compares it
		// with one minute ago. At 10:30:20, a time of 10:30 stays today, but 10:29 falls before
		// 10:29:20 and moves to tomorrow.
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), hour, minutes, 0);
		//그 1분이 이미 지났으면 내일
		now.add(Calendar.MINUTE, -1);
		if(cal.before(now))
			cal.add(Calendar.DATE, 1);
		// Only the static list and flag that MyServices reads are updated; no AlarmManager entry
		// is made, and duplicates are kept.
		MyServices.m_calendars.add(cal);
		MyServices.isWakeTime = true;
	}
	
	/**
	 * Request code for the next PendingIntent, shared by RegisterWake and RegisterCalendar; it
	 * starts at 0 for each activity instance.
	 */
	private int count = 0;
	public void RegisterWake(String subject,int year, int month, int day, int hour, int minutes)
	{
		Calendar cal = Calendar.getInstance();
		// The month arrives one-based and is converted; seconds are zeroed so the alarm fires on
		// the minute.
		cal.set(year, month-1, day, hour, minutes, 0);
		long wakeTime = cal.getTimeInMillis();
		Log.d("RegisterWake","123");
		Intent intent=new Intent(this, AlarmRecever.class).putExtra("subject", subject);

		// A fresh request code keeps each PendingIntent distinct, so this alarm does not replace
		// one registered earlier for the same receiver.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, count, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// RTC_WAKEUP wakes the device; the interval is 604,800,000 ms, one week after the first
		// wake time.
		am.setRepeating(AlarmManager.RTC_WAKEUP, wakeTime, 60 * 60 * 24 * 7 * 1000L, pendingIntent);
		
		AlarmRecever.SetSubject(subject);
		count++;
	}
	
	
	public void RegisterCalendar(String subject,int year, int month, int day, int hour, int minutes)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(year, month-1, day, hour, minutes, 0);
		long wakeTime = cal.getTimeInMillis();
		Log.d("RegisterWake","123");
		Intent intent=new Intent(this, ScheduleReceiver.class).putExtra("subject", subject);

		// FLAG_ONE_SHOT lets the PendingIntent be sent once, which suits the single non-repeating
		// am.set alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, count, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		
		am.set(AlarmManager.RTC_WAKEUP, wakeTime, pendingIntent);
		
		ScheduleReceiver.SetSubject(subject);
		count++;
	}
	
		
	public void EraseAlarm()
	{				
		// Clears only what RegisterAlarm stored; AlarmManager entries from RegisterWake and
		// RegisterCalendar remain.
		MyServices.isWakeTime = false;
		MyServices.m_calendars.clear();
	}
	
	
	private ProgressDialog progressDialog = null;
	
	public void showAlarmDialog(final String title, final String ok, final String no)
	{
		
		// The ringer is set to normal and the music stream to maximum; the old music volume is
		// read first so onDismiss can restore it.
		AudioManager aMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
    	aMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    	final int currentVol = aMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    	//볼륨 높게
    	aMgr.setStreamVolume(AudioManager.STREAM_MUSIC, aMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
		// Posted to handler so the dialog is built on its thread; the volume change above already
		// ran on the caller's thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				new AlertDialog.Builder(mContext)
			    .setTitle(title)
			    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0,int arg1) {
						
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						SetVolume(currentVol);
					}
				}).setNegativeButton(no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0,int arg1) {
						
					}
				}).setCancelable(false).show();
			}
		});
		
	}
	
	//볼륨 최대로
	public void SetVolumeMax()
	{
		AudioManager aMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
    	aMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    	aMgr.setStreamVolume(AudioManager.STREAM_MUSIC, aMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
	}
	
	public void SetVolume(int v)
	{
		AudioManager aMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
    	aMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    	// v goes straight to the music stream, whose top value is getStreamMaxVolume; the ringer
    	// mode is forced to normal each time.
    	aMgr.setStreamVolume(AudioManager.STREAM_MUSIC, v, AudioManager.FLAG_PLAY_SOUND);
	}


	public void CheckCdKey(String cdkey)
	{
		// The key text travels in msg.obj to case 4.
		Message msg = new Message();
		msg.what = 4;
		msg.obj = cdkey;
		handler.sendMessage(msg);
		
	}
	
	public void ShowProgress(String Title, String Desc)
	{
		 Log.i("Progress","Start");
		// The pair is only a holder: Title as its name, Desc as its value, unpacked by case 6.
		BasicNameValuePair Titles = new BasicNameValuePair(Title, Desc);
	      Message msg = new Message();
	      msg.what = 6;
	      msg.obj = Titles;
	      handler.sendMessage(msg);
	}
	
	public void HideProgress()
	{
		 Log.i("Progress","End");
		//ShowProgress의 메시지 뒤에 닫는다
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(progressDialog != null)
					progressDialog.dismiss();
			}
		});
	}
    
    
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 100 and 200 carry log text; 101 carries the parsed Response of a successful
            // payment.
            if (msg.what == 100) {
                Log.i("TestLog",msg.obj.toString());
            }else if(msg.what == 101) {
                Response response = (Response) msg.obj;
                JSONObject json = new JSONObject();
                //검증에 필요한 정보를 json 오브젝트로 넣는다.
                try {
                    // The verification body holds the upper-cased appid, as in makeRequest, plus
                    // txid and receipt from the payment result. If a put fails, the JSON built so
                    // far is still sent.
                    json.put("appid", aid.toUpperCase());
                    json.put("txid", response.result.txid);//결제 성공 후 돌려받은 정보
                    json.put("signdata", response.result.receipt);//결제 성공 후 돌려받은 정보
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("TestLog","Failed while composing json data for verification receipt.");
                }

                ReceiptConfirm rc = new ReceiptConfirm();
                // An AsyncTask executes only once, so a new instance is made per receipt; the
                // network call runs off the main thread.
                rc.execute(json.toString());

                Log.i("TestLog1","결제가 되었다.");
                
                // Unity is told of the purchase without waiting for verification; ReceiptConfirm
                // only logs its outcome.
                UnityPlayer.UnitySendMessage("Data","SetUpdatePurchase","ahhhhhhh");
            
                
            } else if(msg.what == 200){
                Log.i("TestLog",(String)msg.obj);
            }
        }
    };
    
    
    private Handler paymentReplyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            IapResponse data = (IapResponse) msg.obj;
            // Parses the same content requestPayment already parsed, then notifies Unity;
            // returning true marks the message handled.
            Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());

            //결제가 완료된후 결과 데이터를 가져온다.
            Response.Result result = response.result;

            Log.i("TestLog1","결제가 되었다.");
            
            UnityPlayer.UnitySendMessage("Data","SetUpdatePurchase","ahhhhhhh");
          
            return true;
        }
    });

   
    //백그라운드 쓰레드로 검증을 보냅니다
    private class ReceiptConfirm extends AsyncTask<String, Void, String> {

        final String convertStreamToString(InputStream is) throws IOException {
            // Copies the stream one byte at a time until read returns -1; toString then decodes
            // with the platform default charset.
            ByteArrayOutputStream bs = new ByteArrayOutputStream();

            int i = is.read();
            while(i != -1) {
                bs.write(i);
                i = is.read();
            }

            return bs.toString();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpClient client = new DefaultHttpClient();
            String DEV_SERVER_URL = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";
            HttpPost httpPostRequest = new HttpPost(DEV_SERVER_URL);

            try {
                // The JSON built in mUiHandler is the only parameter and is sent as a UTF-8 body.
                StringEntity se = new StringEntity(params[0], "UTF-8");
                
                httpPostRequest.setEntity(se);
                
                httpPostRequest.setHeader("Content-type", "application/json");
                
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }

            try {
                HttpResponse resp = client.execute(httpPostRequest);
               
                
                // Only status 200 with a body yields a string; any other status, a missing entity
                // or an exception falls through to null.
                if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity respEntity = resp.getEntity();

                    if(respEntity != null) {
                        InputStream ins;
                        try {
                            ins = respEntity.getContent();
                            return convertStreamToString(ins);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Null and empty both count as failure; otherwise the reply is converted by
            // fromJson2VerifyReceipt and logged.
            if(TextUtils.isEmpty(result)){
                Log.i("TestLog","Failed to request to verify receipt.");
            } else {
                Log.i("TestLog",ConverterFactory.getConverter().fromJson2VerifyReceipt(result).toString());
            }
        }
    }
   
    private Handler commandReplyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	
            IapResponse data = (IapResponse) msg.obj;
            Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
            Response.Result responseResult = response.result;
            String code = responseResult.code;
            // This local count shadows the field used for alarm request codes.
            int count = responseResult.count;

            // Only code "0000" reports to Unity; a null or other code sends nothing.
            if(code != null && code.equals("0000")) {
                if(count != 0) {
                    for(Response.Product product: responseResult.product) {
                        String id = product.id;
                        int validity = product.validity;
                        // Reports true at the first match with validity above zero: with pid at 0
                        // and salePid at 3, true is sent on reaching salePid. With no match or a
                        // count of 0, false is sent after the loop.
                        if(id.equals(pid) || id.equals(salePid)) {
                            if(validity > 0) {
	                            UnityPlayer.UnitySendMessage("Data","CommandResult",Boolean.toString(true));

                                return true;
                            }
                        }
                    }
                }

                UnityPlayer.UnitySendMessage("Data","CommandResult",Boolean.toString(false));
            }

            return true;
        }
    });
    
    
    public void buyNonConsumableItem_First(){
	    // A logged success only means the plugin accepted the request; the payment outcome arrives
	    // later in the callback.
	    if(checkPaymentValidation()) {
	        if(requestPayment()) {
	            Log.i("TestLog","Request Success");
	        } else {
	            Log.i("TestLog","Request Failure");
	        }
	    }
	}
	
	public void askNonConsumableItem_First(){
	        // The ownership answer reaches Unity later through commandReplyHandler, not through
	        // this result.
	        if(requestCommand()) {
	            Log.i("TestLog","Request Success");
	        } else {
	            Log.i("TestLog","Request Failure");
	        }
	}
	   
    
    private boolean checkPaymentValidation() {
        if(TextUtils.isEmpty(aid) || TextUtils.isEmpty(pid)) {
            return false;
        }

        return true;
    }
    
    private boolean requestPayment() {
        String parameter = makeRequest();

        mUiHandler.obtainMessage(100, "send : " + parameter).sendToTarget();

        // sendPaymentRequest returns a Bundle at once; the callback runs later and forwards its
        // work to handlers, so it runs on their threads.
        Bundle req = mPlugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() {

            @Override
            public void onResponse(IapResponse data) {
                if (data == null || data.getContentLength() <= 0) {
                    mUiHandler.obtainMessage(100, "onResponse() response data is null")
                            .sendToTarget();
                    return;
                }

                Response response = ConverterFactory.getConverter().fromJson(
                        data.getContentToString());
                if (response == null) {
                    mUiHandler.obtainMessage(100, "onResponse() invalid response data")
                            .sendToTarget();
                } else {

                    StringBuffer sb = new StringBuffer("onResponse() \n");
                    sb.append("From:" + data.getContentToString()).append("\n")
                            .append("To:" + response.toString());

                    mUiHandler.obtainMessage(100, sb.toString()).sendToTarget();
                    // Any code but "0000" is logged as failure via 200; success goes to mUiHandler
                    // for receipt verification and to paymentReplyHandler.
                    if (!response.result.code.equals("0000")) {
                        mUiHandler.obtainMessage(200, "Failed to request to purchase a item").sendToTarget();
                        return;
                    }

                    mUiHandler.obtainMessage(101, response).sendToTarget();
                    paymentReplyHandler.obtainMessage(0, data).sendToTarget();
                }
            }

            @Override
            public void onError(String reqid, String errcode, String errmsg) {
                mUiHandler.obtainMessage(100, "onError() identifier:" + reqid
                        + " code:" + errcode + " msg:" + errmsg).sendToTarget();
            }

        });
        

        String mRequestId = null;
        String resCode = null;
        String resMsg = null;
        boolean result = false;
        // True only when the Bundle exists and req.id is non-empty; rescode and resmsg are only
        // logged.
        if (req == null) {
            Log.i("TestLog","req null");
            result = false;
            } else {
                mRequestId = req.getString("req.id");
                resCode = req.getString("req.rescode");
                resMsg = req.getString("req.resmsg");
                
                Log.i("TestLog","resCode : " + resCode + "\n" +
                		"resMsg : " + resMsg);
                
                if (mRequestId == null || mRequestId.length() == 0) {
                    Log.i("TestLog","mRequestId null");
                    result = false;
                } else {
                    Log.i("TestLog","mRequestId : " + mRequestId);
                    result = true;
                }
            }
            

            return result;
    }
        private String makeRequest()  {
   
            ParamsBuilder pb = new ParamsBuilder();
		            // The appid is trimmed and upper-cased and the product id trimmed before both
		            // are sent with the API version.
		            pb.put("api_version", IAP_VERSION)
		                    .put("appid", aid.trim().toUpperCase()).put("product_id", pid.trim());
		            
		           String tmp = "" /*컨텐츠 이름*/;
		            // When tmp is empty, each optional field is put as an empty string, so all
		            // three keys are always present.
		            if(!TextUtils.isEmpty(tmp)) {
		                pb.put("product_name", tmp);
		            } else {
		                pb.put("product_name", "");
		            }
		            
		            tmp = "";
		            if(!TextUtils.isEmpty(tmp)) {
		                pb.put("tid", tmp);
		            } else {
		                pb.put("tid", "");
		            }
		            tmp = "";
		            if(!TextUtils.isEmpty(tmp)) {
		                pb.put("bpinfo", tmp);
		            } else {
		                pb.put("bpinfo", tmp);
		        }
		            
		            return pb.build();
        }
    
    
    private boolean requestCommand() {
        String json = makeCommandRequest();
        mUiHandler.obtainMessage(100, json).sendToTarget();

        Bundle b = mPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse data) {
                // A null or empty reply is dropped without a log here, unlike in requestPayment.
                if(data == null || data.getContentLength() == 0) {

                    return;
                }

                Response response = ConverterFactory.getConverter().fromJson(
                        data.getContentToString());

                StringBuffer sb = new StringBuffer("onResponse() \n");
                sb.append("From:" + data.getContentToString()).append("\n")
                        .append("To:" + response.toString());

                mUiHandler.obtainMessage(100, sb.toString()).sendToTarget();
                // Passes the raw IapResponse; commandReplyHandler parses it again.
                commandReplyHandler.obtainMessage(0, data).sendToTarget();

            }

            @Override
            public void onError(String reqid, String errcode, String errmsg) {

                mUiHandler.obtainMessage(100, "onError() identifier:" + reqid
                        + " code:" + errcode + " msg:" + errmsg).sendToTarget();
            }

        });

        Log.i("TestLog","req : " + b);

        String id = null;
        boolean result = false;
        if (b != null) {
            id = b.getString("req.id");
            if(id != null && id.length() != 0)
                result = true;
        }

        return result;
    } 
    
    private String makeCommandRequest() {
    	// Both ids go into one authItem query, so a single reply covers the sale and the regular
    	// product.
    	return mBuilder.authItem(aid, mProductIds);
    }
   
}
