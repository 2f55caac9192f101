/*
 * Shows a three-tab bottom bar with an indicator view under each tab. A tap reports the tab's view
 * id to BottomTabCallBack and then shows only that tab's indicator. setCameraMode selects a tab
 * without calling the listener; it takes the tab layout ids, not an index, and any other value
 * hides all three indicators.
 */
package com.ui.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldenix.hdivs.R;

public class BottomTab extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	private BottomTabCallBack mListener;
	private View view1;
	private View view2;
	private View view3;
	private RelativeLayout dButton;
	private RelativeLayout pButton;
	private RelativeLayout sButton;
	
	public BottomTab(Context context) {
		super(context);
		this.mContext = context;
		prepare();
	}
	
	public BottomTab(Context context , AttributeSet attrs){
		super(context,attrs);
		this.mContext = context;
		prepare();
	}
	
	public void setListenr(BottomTabCallBack mListener){
		this.mListener = mListener;
	}
	
	private void prepare(){
        View v = LayoutInflater.from(mContext).inflate(R.layout.bottom_tab, null);
        LayoutParams params_cal = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        
        dButton =  (RelativeLayout)v.findViewById(R.id.tab_layout1);
        pButton =  (RelativeLayout)v.findViewById(R.id.tab_layout2);
        sButton =  (RelativeLayout)v.findViewById(R.id.tab_layout3);
        view1 =  v.findViewById(R.id.view1);
        view2 =  v.findViewById(R.id.view2);
        view3 =  v.findViewById(R.id.view3);
        
        dButton.setOnClickListener(this);
        pButton.setOnClickListener(this);
        sButton.setOnClickListener(this);
        this.addView(v, params_cal);
	}
	
	@Override
	public void onClick(View v) {
		// The listener is called before the indicator moves, and a listener left unset makes this
		// throw.
		mListener.onBottomTabClick(v.getId());
		setView(v.getId());
	}
	
	public void setCameraMode(int mode){
		setView(mode);
	}
	
	private void setView(int id){
		// All indicators are hidden first, so afterwards exactly one or none is visible.
		view1.setVisibility(INVISIBLE);
        view2.setVisibility(INVISIBLE);
        view3.setVisibility(INVISIBLE);
        switch (id) {
		case R.id.tab_layout1:
			view1.setVisibility(VISIBLE);
			break;
		case R.id.tab_layout2:
			view2.setVisibility(VISIBLE);
			break;
		case R.id.tab_layout3:
			view3.setVisibility(VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public interface BottomTabCallBack{
		public void onBottomTabClick(int id);
	}

}
