/*
 * On each alarm broadcast, posts a notification with a fixed title, sound, vibration and the
 * insistent flag. Its text is the oldest entry in the static queue filled by SetSubject, or else
 * the intent's "subject" extra, or else a default text. Every notification uses id 1, so a new one
 * replaces the one before it.
 */
package com.zalrovik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class ScheduleReceiver extends BroadcastReceiver {
	private NotificationManager nm;
	/**
	 * FIFO queue kept in a static field, so it is shared by every broadcast in this process; its
	 * head is used whichever alarm fired, so entries have to be added in the order the alarms go
	 * off.
	 */
	private static ArrayList<CharSequence> m_scheduleSubject = new ArrayList<CharSequence>();
	
	public static void SetSubject(String subject)
	{
		m_scheduleSubject.add(subject);		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 알림 메시지 생성
		CharSequence from = "일정";
		CharSequence message;  
		// With an empty queue (the process was restarted), the alarm's own subject is shown, else a
		// generic default message.
		if( m_scheduleSubject.size() > 0)
		{
		    message = m_scheduleSubject.get(0).toString();
		    m_scheduleSubject.remove(0);
		}
		else if(intent.getStringExtra("subject") != null)
		{
			message = intent.getStringExtra("subject");
		}
		else
		{
			message = "일정이 지정된 시간입니다.";
		}
		
		// 펜딩 인텐트 생성
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		 
		Notification notif = new Notification(R.drawable.app_icon, message, System.currentTimeMillis());
		// FLAG_INSISTENT makes the sound repeat until the notification is cancelled or opened.
		notif.flags |= Notification.FLAG_INSISTENT;
		 
		// 기본설정으로 알림
		notif.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
		 
		// 진동설정
		long[] vibrateBuffer = {1000, 1000, 200, 200};
		notif.vibrate = vibrateBuffer;
		notif.setLatestEventInfo(context, from, message, contentIntent);
		 
		// 알림 시작!!
		nm.notify(1, notif);
	}
}
