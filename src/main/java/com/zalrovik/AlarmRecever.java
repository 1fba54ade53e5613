package com.zalrovik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class AlarmRecever extends BroadcastReceiver {

	private NotificationManager notificationManager;
	private static ArrayList<CharSequence> m_alarmSubject = new ArrayList<CharSequence>();

	public static void SetSubject(String subject){
		m_alarmSubject.add(subject);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// alarm_1_1.wav ~ alarm_1_5.wav 중 하나를 무작위로 재생
		String sounds[]= new String[5];

		for(int i = 0; i < 5; i++){
			sounds[i] = "file:///mnt/sdcard/media/audio/alarms/alarm_1_" + (i+1) + ".wav";
		}

		notificationManager = (NotificationManager)
		context.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence from = "알람";
		CharSequence message;

		// Subjects are used oldest first, one per alarm. When none are queued (the process was
		// restarted, or the alarm repeats), the alarm's own subject is shown, else the default text.
		if(m_alarmSubject.size() > 0){
			message = m_alarmSubject.get(0).toString();
			m_alarmSubject.remove(0);
		}else if(intent.getStringExtra("subject") != null){
			message = intent.getStringExtra("subject");
		}else{
			message = "알람이 지정된 시간입니다.";
		}
		Log.d("print alarm",message.toString());
		PendingIntent contentIntent =
		PendingIntent.getActivity(context, 0, new Intent(),0);

		// Notification(int icon, CharSequence tickerText, long when)
		long when = System.currentTimeMillis();



		Notification notif = new Notification(R.drawable.app_icon, message, when);
		Random rand = new Random();
		// nextInt(5) gives 0 to 4, so one of the five files is picked.
		Uri alert = Uri.parse(sounds[rand.nextInt(5)]);
		//  FLAG_INSISTENT : 소리 반복..
		notif.flags |= Notification.FLAG_INSISTENT;
		notif.sound= alert;
		// Waits 1000 ms, vibrates 1000 ms, pauses 200 ms, then vibrates 200 ms.
		long[] vi={1000,1000,200, 200};
		notif.vibrate=vi;

		notif.setLatestEventInfo(context, from, message, contentIntent);

		// The fixed id 1 makes each new alarm replace the previous notification instead of
		// stacking.
		notificationManager.notify(1, notif);

	}

}
