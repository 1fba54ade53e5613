package com.zalrovik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Service that starts a thread which checks the alarm times in m_calendars every five seconds
 * while isWakeTime is set, and starts mainIntent within the minute after one of them.
 */
public class MyServices extends Service implements Runnable{
	private Notification myNotification;
	private NotificationManager m_NM = null;
	public final static String TAG = "MySerivice";
	Calendar calendar = Calendar.getInstance(); //캘린더 생성
	Calendar wakeOneMinuteAfter = Calendar.getInstance(); //캘린더 생성
	
	public static boolean isWakeTime = false;
	public static int year = 0;
	public static int month = 0;
	public static int day = 0;
	public static int hour = 0;
	public static int minutes = 0;
	
	public static boolean isWakeTimeCalendar = false;
	public static int yearCalendar = 0;
	public static int monthCalendar = 0;
	public static int dayCalendar = 0;
	public static int hourCalendar = 0;
	public static int minutesCalendar = 0;
	
	public static Intent mainIntent = null;	
	/**
	 * Alarm times read by the polling loop; each one is compared against a one-minute window.
	 */
	public static ArrayList<Calendar> m_calendars = new ArrayList<Calendar>(); 
	private Thread myThread;
	@Override  
	public void onCreate() {  
        // Gives CharClockActivity a reference to this running service.
        CharClockActivity.m_service = this;

		//등록된 시간을 5초마다 검사하는 쓰래드 생성
        myThread = new Thread(this);
	    // The polling loop runs until onDestroy interrupts it.
	    myThread.start(); 
        super.onCreate();  
	}  

	@Override
	public void onDestroy() {
		myThread.interrupt();
		super.onDestroy();
	}
	
	@Override  
	public void run() {  
		while(true)
		{
			// An interrupt ends the loop; any other exception is logged and the loop goes on.
			try {		
				Log.i("IsWakeTime : ", ""+isWakeTime);
				if(isWakeTime)
				{
					calendar = Calendar.getInstance(); //현재 시각을 가져오기 위해 캘린더 인스턴스를 만들어 세팅
					
					for(int i = 0; i < m_calendars.size() ; i++)
					{
						// Calendar normalizes overflow, so minute 59 plus one rolls over, e.g.
						// 23:59 on one day becomes 00:00 on the next. Seconds become 0; set()
						// leaves milliseconds as they were.
						wakeOneMinuteAfter.set(m_calendars.get(i).get(Calendar.YEAR), 
						                       m_calendars.get(i).get(Calendar.MONTH), 
						                       m_calendars.get(i).get(Calendar.DATE), 
						                       m_calendars.get(i).get(Calendar.HOUR_OF_DAY), 
						                       m_calendars.get(i).get(Calendar.MINUTE)+1, 0);   //1분뒤로 이동						
						Log.i("myTime", ""+m_calendars.get(i).get(Calendar.MONTH)+":"+m_calendars.get(i).get(Calendar.DATE)
						        +":"+m_calendars.get(i).get(Calendar.HOUR_OF_DAY)+":"+m_calendars.get(i).get(Calendar.MINUTE)				                	    
					                	    );
						Log.i("currentTime", ""+calendar.get(Calendar.MONTH)+":"+ calendar.get(Calendar.DATE)
								+":"+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)					                	    
						            );
						Log.i("myTimeAfter", ""+wakeOneMinuteAfter.get(Calendar.MONTH)+":"+wakeOneMinuteAfter.get(Calendar.DATE)
								+":"+wakeOneMinuteAfter.get(Calendar.HOUR_OF_DAY)+":"+wakeOneMinuteAfter.get(Calendar.MINUTE)					                	    
						            );
						
        				if(calendar.before(wakeOneMinuteAfter) && calendar.after(m_calendars.get(i)))
				           startActivity(mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}					
				}
				//-----------go to sleep mode for 5 seconds-----------
			    Thread.sleep(5000); //5초 sleep
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {  
				   Log.e(TAG, e.toString());  
			}  			
		}  
	}

	public IBinder onBind(Intent intent)  
	{  
	       // Returning null means clients cannot bind; the service can only be started.
	       return null;  
	}  
}
