/*
 * Builds a horizontal bar of camera control buttons from a layout and forwards their input to a
 * BottomLayoutCallBack. Snapshot, video, monitor and voice report plain clicks with the View,
 * while zoom, aperture and focal report press-and-hold: the button id on press and 0 on release or
 * cancel. setListenr must be called before any button is used, because onClick and onTouch call
 * the listener without a null check. The set*Select methods swap a button's background to show its
 * on or off state.
 */
package com.ui.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldenix.hdivs.R;

public class BottomLayout extends LinearLayout implements View.OnClickListener,View.OnTouchListener{
	private Context mContext;
	private BottomLayoutCallBack mListener;
	//PTZ Buttons
	private Button control_snapshot;
	private Button control_video;
	private Button control_voice;
	private Button control_monitor;
	private Button control_zoomin;
	private Button control_zoomout;
	private Button control_aperture;
	private Button control_aperture2;
	private Button control_focal;
	private Button control_focal2;
	
	public BottomLayout(Context context) {
		super(context);
		this.mContext = context;
		prepare();
	}
	
	public BottomLayout(Context context , AttributeSet attrs){
		super(context,attrs);
		this.mContext = context;
		prepare();
	}
	
	public void setListenr(BottomLayoutCallBack mListener){
		this.mListener = mListener;
	}
	
	private void prepare(){
        View v = LayoutInflater.from(mContext).inflate(R.layout.bottom_ptz_layout, null);
        LayoutParams params_cal = new LayoutParams(0,LayoutParams.WRAP_CONTENT,10);
        
        control_snapshot = (Button) v.findViewById(R.id.control_snapshot);
        control_video = (Button) v.findViewById(R.id.control_video);
        control_monitor = (Button) v.findViewById(R.id.control_monitor);
        control_voice = (Button) v.findViewById(R.id.control_voice);
        control_zoomin = (Button) v.findViewById(R.id.control_zoomin);
        control_zoomout = (Button) v.findViewById(R.id.control_zoomout);
        control_aperture = (Button) v.findViewById(R.id.control_aperture);
        control_aperture2 = (Button) v.findViewById(R.id.control_aperture2);
        control_focal = (Button) v.findViewById(R.id.control_focal);
        control_focal2 = (Button) v.findViewById(R.id.control_focal2);
    
        control_snapshot.setOnClickListener(this);
        control_video.setOnClickListener(this);
        control_monitor.setOnClickListener(this);
        control_voice.setOnClickListener(this);
        control_zoomin.setOnTouchListener(this);
        control_zoomout.setOnTouchListener(this);
        control_aperture.setOnTouchListener(this);
        control_aperture2.setOnTouchListener(this);
        control_focal.setOnTouchListener(this);
        control_focal2.setOnTouchListener(this);
	    
        // Inflated with no parent, so the layout root's own params are replaced here: the row
        // shares this bar's width by weight with what is added beside it, one share a button.
        this.addView(v, params_cal);
	}
	
	@Override
	public void onClick(View v) {
		mListener.onButtonClick(v);
	}
	
	public interface BottomLayoutCallBack{
		public void onButtonClick(View v);
		public void onButtonTouch(int id);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Compared without masking, so secondary-pointer events fall to default and are ignored.
		int eventId = event.getAction();
		switch (eventId) {
		case MotionEvent.ACTION_DOWN:
			mListener.onButtonTouch(v.getId());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 0 stands for "no button held", so the receiver must treat it as the end of the
			// current action.
			mListener.onButtonTouch(0);
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the button still runs its own touch
		// handling, such as its pressed state.
		return false;
	}

	public void setVideoSelect(boolean isSelect){
		// True shows the hover drawable and false restores the normal one; the same pattern holds
		// for monitor and voice below.
		if(isSelect){
			control_video.setBackgroundResource(R.drawable.btn_video_hover);
		}else{
			control_video.setBackgroundResource(R.drawable.control_video);
		}
	}
	
	public void setMonitorSelect(boolean isSelect){
		if(isSelect){
			control_monitor.setBackgroundResource(R.drawable.btn_monitor_hover);
		}else{
			control_monitor.setBackgroundResource(R.drawable.control_monitor);
		}
	}
	
	public void setVoiceSelect(boolean isSelect){
		if(isSelect){
			control_voice.setBackgroundResource(R.drawable.btn_voice_hover);
		}else{
			control_voice.setBackgroundResource(R.drawable.control_voice);
		}
	}
}
