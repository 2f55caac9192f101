/*
 * Shows a full-screen bottom popup with a two-item share grid and forwards the chosen action to a
 * ShareEvent it owns. The ShareEvent is built with the activity name "GooLinkAdd". setFriendList
 * and sendMessage pass results from the caller straight through to it. The PopupWindow is created
 * on the first showPopMenu and reused, while its content view is inflated again on every call.
 */
package com.ui.pack;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.meldenix.hdivs.R;
import com.bean.contacts.model.MyContacts;

import common.device.EyeDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SharePopMenu implements View.OnClickListener{
	private Context mContext;
	private View parent;
	
	private PopupWindow mpopupWindow;
	
	private GridView gridView;
	
	private ShareEvent shareEvent;
	
	public SharePopMenu(Context context,View parent,EyeDeviceInfo device){
		this.mContext = context;
		this.parent = parent;
		// The ShareEvent lives as long as this menu, so its shareID and WeChat listener
		// registration persist between popups.
		shareEvent = new ShareEvent(context, device, "GooLinkAdd");
	}
	
	public void setFriendList(ArrayList<String> object){
		if(shareEvent != null){
			shareEvent.setFriendList(object);
		}
	}
	
	public void sendMessage(MyContacts contact){
		if(shareEvent != null){
			shareEvent.sendMessage(contact);
		}
	}
	
	/**
	 * Inflates a new menu view, binds the grid and starts the entry animations before showing the
	 * popup. Calling it repeatedly replaces the content of the same window.
	 */
	public void showPopMenu(){
		View view = View.inflate(mContext.getApplicationContext(), R.layout.share_popup_menu, null);
		
		Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		
		bt_cancle.setOnClickListener(this);
		
		gridView = (GridView) view.findViewById(R.id.share_grid);
		gridView.setNumColumns(2);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//点击的时候背景透明
		
		// Each map's "ItemImage" and "ItemText" keys are bound by the SimpleAdapter to the
		// ItemImage and ItemText views of the item layout.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		int[] imageArr = new int[]{
				R.drawable.logo_wechat,
				R.drawable.logo_wechatmoments,
		};
		String[] textArr = new String[]{
				mContext.getResources().getString(R.string.wechat),
				mContext.getResources().getString(R.string.wechat2),
		};
		for(int i=0;i<imageArr.length;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", imageArr[i]);
			map .put("ItemText", textArr[i]);
			lstImageItem.add(map);
		}
		
		SimpleAdapter saImageItems = new SimpleAdapter(mContext, 
				lstImageItem, 
				R.layout.share_gridview_item, 
				new String[] {"ItemImage","ItemText"},
                new int[] {R.id.ItemImage,R.id.ItemText});
		
		gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 shares to a WeChat chat and position 1 to the timeline. Both pass no
				// bitmap and channel 0, so the thumbnail comes from the cached icon file.
				switch(position){
					case 0:
						shareEvent.share2Wechat(null, 0);
						mpopupWindow.dismiss();
						break;
					case 1:
						shareEvent.share2Wechat2(null, 0);
						mpopupWindow.dismiss();
						break;
				}
			}
			
		});
		
		// A tap on the root view, outside the grid's items, closes the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		
		Animation fade_in = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.fade_in);
		view.startAnimation(fade_in);
		
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.push_bottom_in));
		
		// The settings are applied only once, when the window is first created. A background
		// drawable is set so that outside touches and the back key can close the focusable popup.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(mContext);
			
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			
			mpopupWindow.setOutsideTouchable(true);
		}
		mpopupWindow.setContentView(view);
		mpopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	@Override
	public void onClick(View v) {
		// Besides cancel, it handles three row ids that map to friend sharing, WeChat chat and
		// WeChat timeline. Only the friend-sharing row leaves the popup open.
		switch (v.getId()) {
			case R.id.rl_aiduoke:
				shareEvent.share2Friend();
				break;
			case R.id.rl_weixin:
				shareEvent.share2Wechat(null, 0);
				mpopupWindow.dismiss();
				break;
			case R.id.rl_weibo:
				shareEvent.share2Wechat2(null, 0);
				mpopupWindow.dismiss();
				break;
			case R.id.bt_cancle:
				mpopupWindow.dismiss();
				break;
		}
	}
}
