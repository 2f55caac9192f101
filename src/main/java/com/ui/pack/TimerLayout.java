/*
 * Shows an elapsed-time counter in HH:MM:SS format. startTiming runs a low-priority background
 * thread that advances hour, minute and second once a second. The thread formats the time into
 * timeString and signals textHandler, which updates the TextView on the thread that created the
 * view. The volatile timing flag is shared by both threads. stopTiming clears it, zeroes the
 * counters and shows 00:00:00.
 */
package com.ui.pack;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldenix.hdivs.R;

public class TimerLayout extends LinearLayout{
	private Context mContext;
	
	private TextView timerText;
	
	private int hour;
	private int minute;
	private int second;
	
	private String timeString;
	
	private volatile boolean timing;
	
	private Thread timeThread;
	
	public TimerLayout(Context context) {
		super(context);
		mContext = context;
		prepare();
	}
	
	public TimerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		prepare();
	}
	
	private void prepare(){
		View v = LayoutInflater.from(mContext).inflate(R.layout.timerlayout, null);
		
		timerText = (TextView) v.findViewById(R.id.time_text);
		
		LayoutParams params_cal = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(v, params_cal);
	}
	
	public void startTiming(){
		hour = 0;
		minute = 0;
		second = 0;
		
		timing = true;
		// A finished thread cannot be restarted, so a new one is created after stopTiming()
		if(timeThread == null || !timeThread.isAlive()){
			timeThread = new Thread(){
				public void run() {
					while(timing){
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// stopTiming during the wait has reset and shown the time already
						if(!timing){
							break;
						}
						second++;
						// Rollover example: second 59 ticks to 60, which becomes minute+1 and
						// second 0. Minute 60 becomes hour+1 in the same pass, and hours never
						// wrap.
						if(second == 60){
							minute++;
							second = 0;
						}
						if(minute == 60){
							hour++;
							minute = 0;
						}
						comput();
						textHandler.sendEmptyMessage(0);
					}
				};
			};
			timeThread.setPriority(Thread.MIN_PRIORITY);
		}
		if(!timeThread.isAlive()){
			timeThread.start();
		}
	}
	
	public void stopTiming(){
		timing = false;
		hour = 0;
		minute = 0;
		second = 0;
		comput();
		textHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Zero-pads each unit to two digits, e.g. hour 1, minute 5, second 42 gives "01:05:42". Hour
	 * 100 or more prints in full.
	 */
	private void comput(){
		StringBuffer sb = new StringBuffer();
		if(hour < 10){
			sb.append("0");
			sb.append(""+hour);
		}else{
			sb.append(""+hour);
		}
		sb.append(":");
		if(minute < 10){
			sb.append("0");
			sb.append(""+minute);
		}else{
			sb.append(""+minute);
		}
		sb.append(":");
		if(second < 10){
			sb.append("0");
			sb.append(""+second);
		}else{
			sb.append(""+second);
		}
		timeString = sb.toString();
	}
	
	/**
	 * The Handler is created without an explicit Looper, so it binds to the constructing thread,
	 * which is normally the UI thread that may touch timerText.
	 */
	private Handler textHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					timerText.setText(timeString);
					break;
				default:
					break;
			}
		};
	};
}
