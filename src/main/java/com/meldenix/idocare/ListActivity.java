/*
 * Lists the stored camera devices in swipeable pages and routes a tapped device either to its
 * detail/edit screen or to the recording search screen. Each time the activity resumes, initList
 * reloads the device manager and sorts every device by name prefix into three lists, each holding
 * a display map, a name array and a channel-count array. The three ExAdapter instances read those
 * lists by mode. The current page (mPageNum) chooses which name array a tapped row is looked up
 * in. comefrom, taken from the launching intent, switches between editing devices and picking one
 * for recordings, and decides how a device chosen downstream is passed on to MainActivity2.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.GlobalUtilListener.GlobalUtilCallBack;
import com.gooclinet.adapter.Notice;
import com.ui.pack.AddDeviceDialog;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListActivity extends Activity implements
		GlobalUtilCallBack, OnPageChangeListener{
	Button homeBackButton;
	Button addButton;
	ExpandableListView dExList;
	ExpandableListView pExList;
	ExpandableListView sExList;

	BaseExpandableListAdapter dAdapter;
	BaseExpandableListAdapter pAdapter;
	BaseExpandableListAdapter sAdapter;

	/**
	 * Group rows for the three device lists (d, p, s). Each map holds one entry under G_TEXT in
	 * the form name[uid] or name[host], which getGroupView splits apart again.
	 */
	List<Map<String, String>> dgroupData = new ArrayList<Map<String, String>>();
	List<Map<String, String>> pgroupData = new ArrayList<Map<String, String>>();
	List<Map<String, String>> sgroupData = new ArrayList<Map<String, String>>();
	/**
	 * Per-list channel totals, kept parallel to the name arrays and the group data by index.
	 */
	int[] dchan;
	int[] pchan;
	int[] schan;
	/**
	 * Per-list device names, indexed like the matching group data, so a group position taps
	 * straight into them.
	 */
	String[] dname;
	String[] pname;
	String[] sname;
	int channel;
	private static final String G_TEXT = "g_text"; // 标题属性
	AddDeviceDialog addDialog;

	private ViewPager viewPager;
	private List<View> list;
	private PagerTitleStrip pagerTitleStrip;
	private List<String> titleList;
	private ImageView[] radioButton;
	/**
	 * Index of the visible pager page. readRecord and readDeviceInfo use it to pick the name array
	 * (0 = d, 1 = p, 2 = s), and it is sent on as devicetype.
	 */
	private int mPageNum;
	
	private static final boolean isNeed2ShowChild = false;// 是否显示Child列表
	
	public SharedPreferences settings;
	public static String shareFile = "sharefile";
	
	String current = null;
	
	/**
	 * Launch mode from the intent. The value 5 means picking a device for recordings: rows open
	 * SearchPage and the add button stays hidden. Comparison with GlobalUtil.fromLoad decides how
	 * a result from GooLinkAdd is forwarded.
	 */
	int comefrom = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list);
		init();

		// Registers for GlobalUtilListener callbacks. onDestroy removes the registration, so the
		// activity is only notified while it exists.
		GlobalUtilListener.addListener(this);
	}

	private void init() {
		comefrom = this.getIntent().getIntExtra("comefrom", 0);
		
		addButton = (Button) findViewById(R.id.addButton);
		if (comefrom == 5)
		{
			addButton.setVisibility(View.GONE);
		}
		else
		{
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Settings();
				}
			});
		}
		homeBackButton = (Button) findViewById(R.id.home_back);
		homeBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// initComponent must run first, because the viewPager field it sets is used below when the
		// adapter is attached.
		initComponent();
		View view1 = LayoutInflater.from(this).inflate(R.layout.dlist, null);
		View view2 = LayoutInflater.from(this).inflate(R.layout.plist, null);
		View view3 = LayoutInflater.from(this).inflate(R.layout.slist, null);
		
		dExList = (ExpandableListView) view1.findViewById(R.id.dlist);
		dAdapter = new ExAdapter(1);
		dExList.setAdapter(dAdapter);
		dExList.setGroupIndicator(null);// 去掉前面的「＞」
		dExList.setOnChildClickListener(new OKListener()); // 绑定OKListener
		dExList.setOnGroupClickListener(new NoNeed2ShowChildListener());

		pExList = (ExpandableListView) view2.findViewById(R.id.plist);
		pAdapter = new ExAdapter(2);
		pExList.setAdapter(pAdapter);
		pExList.setGroupIndicator(null);
		pExList.setOnChildClickListener(new OKListener());
		pExList.setOnGroupClickListener(new NoNeed2ShowChildListener());
		
		sExList = (ExpandableListView) view3.findViewById(R.id.slist);
		sAdapter = new ExAdapter(3);
		sExList.setAdapter(sAdapter);
		sExList.setGroupIndicator(null);
		sExList.setOnChildClickListener(new OKListener());
		sExList.setOnGroupClickListener(new NoNeed2ShowChildListener());
		
		// Only the d and p pages go into the pager. Titles are added in the same order, because
		// getPageTitle indexes titleList by page position.
		list = new ArrayList<View>();
		list.add(view1);
		list.add(view2);
		
		titleList = new ArrayList<String>();
		titleList.add(getResources().getString(R.string.dlist));
		titleList.add(getResources().getString(R.string.plist));
		
		viewPager.setAdapter(new MyPagerAdapter());
		
		// Three page indicators; the third is hidden. setSelectNumber(0) marks the first page as
		// current before any onPageSelected call arrives.
		radioButton =new ImageView[3];
		radioButton[0] = (ImageView) findViewById(R.id.radio0);
		radioButton[1] = (ImageView) findViewById(R.id.radio1);
		radioButton[2] = (ImageView) findViewById(R.id.radio2);
		radioButton[2].setVisibility(View.GONE);
		setSelectNumber(0);
	}
	/**
	 * Serves the prebuilt page views from list. The same View objects are added to and removed
	 * from the pager, never inflated again.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(list.get(position));
			// Returning the view itself as the page key is what lets isViewFromObject use a plain
			// identity check.
			return list.get(position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}
	}
	private void initComponent() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);
		pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pagertitle);
		pagerTitleStrip.setTextColor(Color.BLACK);
	}
	
	/**
	 * Turns a child tap into a result for the caller. The child position becomes the channel, the
	 * name is read from dname by group position, and the activity finishes with result code 1.
	 */
	private class OKListener implements OnChildClickListener {

		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Intent intent = new Intent(ListActivity.this,
					MainActivity2.class);
			int channel  = childPosition;
			String current = dname[groupPosition];							
			intent.putExtra("current", current); 
			intent.putExtra("channel", channel);
			ListActivity.this.setResult(1, intent);
			ListActivity.this.finish();
			return true;
		}
	}

	/**
	 * Same result as OKListener but for a whole group: channel 0 and the dname entry at the group
	 * position, returned with result code 1.
	 */
	private class groupListener implements OnGroupClickListener {
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			Intent intent = new Intent(ListActivity.this,
					MainActivity2.class);
			int channel  = 0;
			String current = dname[groupPosition];							
			intent.putExtra("current", current); 
			intent.putExtra("channel", channel);
			ListActivity.this.setResult(1, intent);
			ListActivity.this.finish();
			return true;
		}
	}
	
	/**
	 * Group taps open the same screen as the row's info button. Returning false leaves the list's
	 * own group handling in place; getChildrenCount is 0, so nothing expands.
	 */
	private class NoNeed2ShowChildListener implements OnGroupClickListener {
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			if (comefrom == 5)
			{
				readRecord(groupPosition);
			}
			else
			{
				readDeviceInfo(groupPosition);
			}
			return false;
		}
	}
	
	/**
	 * Opens SearchPage for the device name at item in the array chosen by the current page. The
	 * Bundle is empty and adds no extras.
	 */
	private void readRecord(int item){
		Intent intent = new Intent(ListActivity.this,
				SearchPage.class);
		Bundle bundle = new Bundle();
		if(mPageNum == 2){
			intent.putExtra("current", sname[item]);
		} else if(mPageNum == 1){
			intent.putExtra("current", pname[item]);
		} else{
			intent.putExtra("current", dname[item]);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Opens GooLinkAdd for the tapped device and waits for its result with request code 1. It
	 * passes the index, the name from the current page's array, comefrom, the names in
	 * GlobalUtil.playDeviceName and the page number as devicetype.
	 */
	private void readDeviceInfo(int item) {
		Intent intent2 = new Intent(ListActivity.this,
				GooLinkAdd.class);
		intent2.putExtra("item", item);
		if(mPageNum == 2){
			intent2.putExtra("current", sname[item]);
		} else if(mPageNum == 1){
			intent2.putExtra("current", pname[item]);
		} else{
			intent2.putExtra("current", dname[item]);
		}
		intent2.putExtra("comefrom", comefrom);
		String[] isRuns = GlobalUtil.playDeviceName;
		intent2.putExtra("isRuns", isRuns);
		intent2.putExtra("devicetype", mPageNum); 
		startActivityForResult(intent2, 1); 
	}
	
	/**
	 * Group-only adapter. mode 1, 2 or 3 selects dgroupData, pgroupData or sgroupData. Any other
	 * mode yields no groups and a null group.
	 */
	class ExAdapter extends BaseExpandableListAdapter {
		
		int adapterMode;
		
		public ExAdapter(int mode)
		{
			adapterMode = mode;
		}
		
		public View getGroupView(final int groupPosition, boolean isExpanded,
				 View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) ListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate( R.layout.goolink_listview, null);
			}
				TextView title = (TextView) view
					.findViewById(R.id.content_001);
			String infoMsg = getGroup(groupPosition).toString();
			// Splits the G_TEXT value built in initList. For example, "<S1>Cam[U42]" gives
			// deviceName "<S1>Cam" and info "U42", so the value must contain both brackets.
			String deviceName = infoMsg.substring(0,infoMsg.indexOf("["));
			String info = infoMsg.substring(infoMsg.indexOf("[")+1,infoMsg.indexOf("]"));
			title.setText(info);
			
			TextView title2 = (TextView) view
					.findViewById(R.id.titleText);
			// In s mode, text up to and including the first '>' is dropped from the title:
			// "<S1>Cam" shows as "Cam". p names already had their prefix cut in initList.
			if (adapterMode == 3)
			{
				int pos = deviceName.indexOf(">");
				deviceName = deviceName.substring(pos+1);
			}
			title2.setText(deviceName);

			ImageView button = (ImageView) view.findViewById(R.id.fuckallButton);
			button.setBackgroundResource(R.drawable.moreinfo3);
			// The info button only gets a click handler when comefrom differs from
			// GlobalUtil.fromLoad; otherwise tapping it does nothing.
			if (comefrom != GlobalUtil.fromLoad)
			{
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						if (comefrom == 5)
						{
							readRecord(groupPosition);
						}
						else
						{
							readDeviceInfo(groupPosition);
						}
					}
				});
			}
			
			ImageView image = (ImageView) view.findViewById(R.id.image);
			image.setBackgroundResource(R.drawable.list_activity_device_im);
			return view;
		}
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		public Object getGroup(int groupPosition) {
			if (adapterMode == 1)
				return dgroupData.get(groupPosition)
					.get(ListActivity.G_TEXT).toString();
		else if (adapterMode == 2)
			return pgroupData.get(groupPosition)
				.get(ListActivity.G_TEXT).toString();
		else if (adapterMode == 3)
			return sgroupData.get(groupPosition)
				.get(ListActivity.G_TEXT).toString();			
			return null;
		}
		public int getGroupCount() {
			if (adapterMode == 1)
				return dgroupData.size();
			else if (adapterMode == 2)
				return pgroupData.size();
			else if (adapterMode == 3)
				return sgroupData.size();
			return 0;
		}

		/**
		 * Children are never shown: the child count is always 0, so no child view or child object
		 * is ever needed.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
				return null;
			}
		public boolean hasStableIds() {
			return true;
		}
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * isNeed2ShowChild is a constant false, so this goes straight to GooLinkAdd with addMode 2
	 * instead of showing the add-type dialog.
	 */
	private void Settings() {

		if(isNeed2ShowChild){
			addDevice();
		} else{
			Intent intent = new Intent(ListActivity.this, GooLinkAdd.class);
			intent.putExtra("comefrom", 0);
			intent.putExtra("gengxin", false);
			intent.putExtra("addMode", 2);
			startActivity(intent);
		}
	}
	/**
	 * Offers three ways to add a device. Choices 0 and 1 open GooLinkAdd with addMode 1 or 2;
	 * choice 2 starts a WLAN search through AddDeviceDialog.
	 */
	private void addDevice() {
		new AlertDialog.Builder(this).setTitle(
				R.string.add_type).setItems(R.array.add_type_arr,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent1 = new Intent(ListActivity.this,
									GooLinkAdd.class);
							intent1.putExtra("comefrom", 0);
							intent1.putExtra("gengxin", false);
							intent1.putExtra("addMode", 1);
							ListActivity.this.startActivity(intent1);
							break;
						case 1:
							Intent intent2 = new Intent(ListActivity.this,
									GooLinkAdd.class);
							intent2.putExtra("comefrom", 0);
							intent2.putExtra("gengxin", false);
							intent2.putExtra("addMode", 2);
							ListActivity.this.startActivity(intent2);
							break;
						case 2:
							WifiManager manager = (WifiManager) ListActivity.this
									.getSystemService(Context.WIFI_SERVICE);
							// The multicast lock is created once and kept in GlobalUtil.lock for
							// reuse; it is not acquired here.
							if (GlobalUtil.lock == null) {
								GlobalUtil.lock = manager
										.createMulticastLock("test wifi");
							}
							// The dialog is kept in a field so onResume can refresh it after
							// returning from other screens.
							addDialog = new AddDeviceDialog();
							addDialog.WlanSearchDevices(ListActivity.this);
							break;
						}
					}
				})
				.setNegativeButton(R.string.IDS_Btn_Quit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Rebuilds all three lists from the device manager and then tells every adapter to redraw.
	 */
	private void initList() {
		// The group data is cleared even when no devices come back, so an empty store shows empty
		// pages.
		dgroupData.clear();
		pgroupData.clear();
		sgroupData.clear();
		ArrayList<String> dNameList = new ArrayList<String>();
		ArrayList<String> pNameList = new ArrayList<String>();
		ArrayList<String> sNameList = new ArrayList<String>();
		ArrayList<Integer> dChanList = new ArrayList<Integer>();
		ArrayList<Integer> pChanList = new ArrayList<Integer>();
		ArrayList<Integer> sChanList = new ArrayList<Integer>();
				
    	EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
    	assert(deviceMgr.isLoaded()==true);
		// Reloads the stored devices before reading them, so edits made in GooLinkAdd show up on
		// resume.
		deviceMgr.loadStoreAll();
    	LinkedList<EyeDeviceInfo> eyedevices = deviceMgr.findAllAtList();
    	// The name and channel arrays are rebuilt only inside this block, that is, only when at
    	// least one device is found.
    	if (eyedevices != null && eyedevices.isEmpty()==false)
    	{
			int size = eyedevices.size();
			int i;
			for (i=0;i<size;i++)
			{
				EyeDeviceInfo device = eyedevices.get(i);
				String name = device.getDeviceName();
				
				// Routing rule: a name starting with "<S" goes to the s list with its full name.
				// One starting with "<P" goes to the p list after cutting through the first '>'.
				// Any other name goes to the d list.
				if (name.indexOf("<S")==0)
				{
					sNameList.add(name);
					String ip = device.getHost();
					Map<String, String> curGroupMap = new HashMap<String, String>();
					sgroupData.add(curGroupMap);
					String uid = device.getUID();
					// The bracketed part is the UID when it is non-empty, otherwise the host. For
					// example, name "Door" with an empty UID and host h becomes "Door[h]".
					if (uid!=null && uid.length()>0)
						curGroupMap.put(G_TEXT, name +"["+uid+"]");
					else
						curGroupMap.put(G_TEXT, name +"["+ ip + "]");
					sChanList.add(device.getChanTotal());					
				}
				else if (name.indexOf("<P")==0)
				{
					int pos = name.indexOf(">");
					if (pos!=-1)
						name = name.substring(pos+1);
					pNameList.add(name );
					String ip = device.getHost();
					Map<String, String> curGroupMap = new HashMap<String, String>();
					pgroupData.add(curGroupMap);
					String uid = device.getUID();
					if (uid!=null && uid.length()>0)
						curGroupMap.put(G_TEXT, name +"["+uid+"]");
					else
						curGroupMap.put(G_TEXT, name +"["+ ip + "]");
					pChanList.add(device.getChanTotal());					
				}
				else
				{
					dNameList.add(name );
					String ip = device.getHost();
					Map<String, String> curGroupMap = new HashMap<String, String>();
					dgroupData.add(curGroupMap);
					String uid = device.getUID();
					if (uid!=null && uid.length()>0)
						curGroupMap.put(G_TEXT, name +"["+uid+"]");
					else
						curGroupMap.put(G_TEXT, name +"["+ ip + "]");
					dChanList.add(device.getChanTotal());
				}
			}
			
			// Copies the collected lists into arrays. Each array keeps the order in which devices
			// were returned, matching the group data index for index.
			int nsize = dNameList.size();
			this.dname = new String[nsize];
			for (i=0;i<nsize;i++)
				this.dname[i] = dNameList.get(i);
			
			nsize = pNameList.size();
			this.pname = new String[nsize];
			for (i=0;i<nsize;i++)
				this.pname[i] = pNameList.get(i);
			
			nsize = sNameList.size();
			this.sname = new String[nsize];
			for (i=0;i<nsize;i++)
				this.sname[i] = sNameList.get(i);
			
			int csize = dChanList.size();
			dchan = new int[csize];
			for (i=0;i<csize;i++)
				dchan[i] = dChanList.get(i).intValue();
			
			csize = pChanList.size();
			pchan = new int[csize];
			for (i=0;i<csize;i++)
				pchan[i] = pChanList.get(i).intValue();
			
			csize = sChanList.size();
			schan = new int[csize];
			for (i=0;i<csize;i++)
				schan[i] = sChanList.get(i).intValue();
    	}
		
		dAdapter.notifyDataSetChanged();
		pAdapter.notifyDataSetChanged();
		sAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 2 from GooLinkAdd is acted on. Codes 0, 1 and others are ignored.
		switch (resultCode) {

		case 0: {
		}
			break;

		case 1: {
		}
			break;

		case 2: {
			// Reads the device name chosen downstream from the returned intent.
			String current = data.getStringExtra("current");
			
			Intent intent = new Intent(ListActivity.this,MainActivity2.class);
			intent.putExtra("current", current);
			
			// When opened from the load flow, MainActivity2 is started directly and marked as
			// coming from the list. Otherwise the intent goes back to the caller as result 2.
			// Either way this activity then finishes.
			if (comefrom == GlobalUtil.fromLoad)
			{
				intent.putExtra("comefrom", GlobalUtil.fromList);
				startActivity(intent);
				// not set data
			}
			else
				this.setResult(2, intent);
			finish(); 
		}
			break;

		default:

			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume(); 
		Log.i("List","onResume");
		// Runs on every resume, not only on create, so the lists stay current after adding or
		// editing devices.
		initList(); //对当前进行刷新
		
		if (this.addDialog != null)
			addDialog.notifyDataSetChanged();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("ListActivity", "onDestroy");
		GlobalUtilListener.removeListener(this);
	}

	public void updataFriendList(Notice notice) {

	}

	/**
	 * Posts message 0 instead of refreshing directly. The handler was created with the activity,
	 * so initList runs on the main thread.
	 */
	public void updataShareList(Notice notice) {
		handler.sendEmptyMessage(0);

	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		// The add button shows on the first page only, and never in the record picker (comefrom 5),
		// where it has no click handler.
		mPageNum = position;
		if(mPageNum == 0 && comefrom != 5){
			addButton.setVisibility(View.VISIBLE);
		}
		else{
			addButton.setVisibility(View.GONE);
		}
		setSelectNumber(mPageNum);
	}
	
	/**
	 * Resets all three indicators and then highlights one. number must be 0 to 2.
	 */
	private void setSelectNumber(int number){
		for (int i = 0; i < 3; i++) {
			radioButton[i].setBackgroundResource(R.drawable.select_sign_point_normal);
		}
		radioButton[number].setBackgroundResource(R.drawable.select_sign_point_checked2);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0: {
				initList();
			}

				break;

			default:
				break;
			}
		}
	};
	/**
	 * Called through the global listener; closes this screen.
	 */
	public void kickedOut() {
		finish();
	}
	public void netChange() {

	}
}
