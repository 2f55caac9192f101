/*
 * Shows the push notices stored by ALARMDBHelper in a list, turns alarm entries into localized
 * sentences, and lets the user open, answer, mark read or delete them. The adapter reads only
 * indexArray, which is reloaded from a fresh helper whenever rows change, and each such helper is
 * released with cleanup right after use. Each change to stored rows (single delete, delete-all,
 * batch delete, mark-read) is followed by PushService.onGetNewNotice. Incoming notices arrive at
 * onGetNewNotice, which posts to the handler so the reload and adapter refresh run on the
 * handler's thread. Edit mode, toggled by the edit button, shows checkboxes whose selected row
 * keys collect in chcekList for a batch delete, and the back key leaves edit mode before it closes
 * the screen.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.MyDialog;
import com.gooclinet.adapter.MyProgressDialog;
import com.gooclinet.adapter.Notice;
import com.goolink.comm.MyHttp;

import common.db.ALARMDBHelper;
import common.util.Log;

import java.util.ArrayList;

/**
 * Registers itself with PushService and GlobalUtilListener in onCreate and unregisters in
 * onDestroy, and it also handles list clicks and all three buttons itself.
 */
public class NoticeListActivity extends Activity implements AdapterView.OnItemClickListener, PushService.NoticeCallBack, AdapterView.OnItemLongClickListener,View.OnClickListener,GlobalUtilListener.GlobalUtilCallBack{

		ALARMDBHelper alarmHelper;
		ListView alarmList;
		MyAdapter adapter;
		private Button backButton;
		private Button cleanupButton;
		private Button editButton;
		/**
		 * Rows from queryAllInfo: [0] message text, [1] read flag ("0" drawn black with icon, "1"
		 * drawn gray), [2] row key used for delete and lookup; it starts empty so the adapter
		 * reports zero items until loaded.
		 */
		String[][] indexArray = {};
		/**
		 * True while checkboxes are shown; onClick, onKeyDown and the cleanup confirm flip it, and
		 * getView reads it on every redraw.
		 */
		private boolean isEdit;
		// 记录要删除的项目
		private ArrayList<String> chcekList = new ArrayList<String>();
		/**
		 * Wires the buttons and list, loads all rows once, then registers for notice callbacks;
		 * the cleanup button starts hidden because it is only offered in edit mode.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.noticelist);
			backButton = (Button) findViewById(R.id.home_back);
			editButton = (Button) findViewById(R.id.editButton);
			cleanupButton = (Button) findViewById(R.id.Button_cleanup);
			cleanupButton.setVisibility(View.GONE);
			backButton.setOnClickListener(this);
			editButton.setOnClickListener(this);
			cleanupButton.setOnClickListener(this);
			alarmList = (ListView) findViewById(R.id.alarm_list);
			alarmHelper = new ALARMDBHelper(this);
			indexArray = alarmHelper.queryAllInfo();
			// The helper is released right after the load; later steps create a new helper instead
			// of keeping this one open.
			alarmHelper.cleanup();

			adapter = new MyAdapter();
			alarmList.setAdapter(adapter);
			alarmList.setOnItemClickListener(this);
			alarmList.setOnItemLongClickListener(this);
			PushService.addListener(this);
			GlobalUtilListener.addListener(this);
		}

		/**
		 * Returns null for any text containing "mtype=", which callers treat as "not an alarm";
		 * otherwise it builds a sentence from the bracketed fields, or an empty string when
		 * push_language is not "1", "2" or "3".
		 */
		private String getAlarmMessge(String text){
			// 内容格式:设备标识号(d),通道号(c),类型(type),时间(t);
			if (text.indexOf("mtype=") == -1) {
				// Each piece from MyHttp.split on "]" that contains "[" contributes its text after
				// "[", in order; if split yields the pieces between "]" characters,
				// "[cam7][0][motion][08:15]" gives cam7, 0, motion, 08:15.
				String[] stringArr = MyHttp.split(text, "]");
				String[] alarmInfo = new String[4];
				int pos = 0;
				for (int i = 0; i < stringArr.length; i++) {
					int index = stringArr[i].indexOf("[");
					if (index >= 0) {
						alarmInfo[pos] = stringArr[i].substring(index + 1);
						pos++;
					}
				}
				String language = NoticeListActivity.this.getResources().getString(R.string.push_language);
				if(language.equals("1")){
					String format = "设备%s通道%d在%s时间点发生%s报警";
					// The channel is shown one-based, so a stored "0" prints as 1; the two Chinese
					// formats put time before type, hence arguments 3 and 2 are swapped compared
					// with the English one.
					return String.format(format, alarmInfo[0], (Integer.parseInt(alarmInfo[1]) + 1),alarmInfo[3], alarmInfo[2]);
				}else if(language.equals("2")){
					String format = "The device %s channel %d occur an alarm of %s in %s";
					return String.format(format, alarmInfo[0], (Integer.parseInt(alarmInfo[1]) + 1),alarmInfo[2], alarmInfo[3]);
				}else if(language.equals("3")){
					String format = "設備%s通道%d在%s時間點發生%s報警";
					return String.format(format, alarmInfo[0], (Integer.parseInt(alarmInfo[1]) + 1),alarmInfo[3], alarmInfo[2]);
				}
				return "";
			}
			return null;
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			PushService.removeListener(this);
			GlobalUtilListener.removeListener(this);
		}
		@Override
		protected void onResume() {
			super.onResume();
			// Opening the list cancels every notification this app has posted, since the notices
			// are now visible here.
			NotificationManager notificationManager =(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Read rows ignore taps; only a row whose flag is not "1" opens the detail dialog.
			if (!indexArray[position][1].equals("1")) {
				showMessageDialog(position);
			}
		}

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.delete_message)
					.setPositiveButton(R.string.IDS_Sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									alarmHelper = new ALARMDBHelper(NoticeListActivity.this);
									// delete returns -1 on failure, in which case the list is left
									// as it was.
									long value = alarmHelper.delete(indexArray[position][2]);
									if (value != -1) {
										indexArray = alarmHelper.queryAllInfo();
										adapter.notifyDataSetChanged();
									}
									alarmHelper.cleanup();
									PushService.onGetNewNotice();
								}
							})
					.setNegativeButton(R.string.IDS_Btn_Quit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
			// The long press is consumed, so no item click follows it.
			return true;
		}

		/**
		 * May be called from PushService on any thread; posting to the handler, created with the
		 * activity on the main thread, moves the reload onto that thread.
		 */
		public void onGetNewNotice() {
			handler.sendEmptyMessage(0x00);
		}

		class MyAdapter extends BaseAdapter {
			public int getCount() {
				return indexArray.length;
			}

			public Object getItem(int position) { // 获取选项
				// Returns the raw stored text, not the rendered sentence.
				return indexArray[position][0];
			}

			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = convertView;
				// A recycled row keeps the previous row's state, so text, color, icon and checkbox
				// are set again below.
				if (view == null) {
					LayoutInflater li = (LayoutInflater) NoticeListActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = li.inflate(R.layout.notice_listitem, null);
				}
				TextView text1 = (TextView) view.findViewById(R.id.ItemTitle);
				ImageView image = (ImageView) view.findViewById(R.id.notice_image);
				// 判断是否属于报警消息
				String alarmString = getAlarmMessge(indexArray[position][0]);
				if (alarmString != null) {
					text1.setText(alarmString);
				} else {
					// Non-alarm text shows the first piece MyHttp.split returns for "|", or the
					// whole text when split returns null.
					String[] info = MyHttp.split(indexArray[position][0], "|");
					if(info != null){
						text1.setText(info[0]);
					}else{
						text1.setText(indexArray[position][0]);
					}
				}
				if (indexArray[position][1].equals("0")) {
					text1.setTextColor(Color.BLACK);
					image.setVisibility(View.VISIBLE);
				} else if (indexArray[position][1].equals("1")) {
					text1.setTextColor(Color.GRAY);
					image.setVisibility(View.INVISIBLE);
				}

				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkButton);
				if (isEdit == true) {
					checkBox.setVisibility(View.VISIBLE);
					final String index = indexArray[position][2];
					// The new listener is attached before setChecked below, so restoring the box
					// state talks to this row's key rather than to a listener left from the row
					// this view showed before; because the restored state matches chcekList, that
					// call leaves the list unchanged.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							if (isChecked == true) {
								// The indexOf guards keep each key in chcekList at most once, and
								// remove takes the key by value.
								if (chcekList.indexOf(index) == -1) {
									chcekList.add(index);
								}
							} else {
								if (chcekList.indexOf(index) != -1) {
									chcekList.remove(index);
								}
							}
						}
					});
					if (chcekList.indexOf(index) != -1) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				} else {
					checkBox.setVisibility(View.GONE);
				}

				return view;
			}
		}

		@Override
		public void onClick(View v) {
			if (backButton == v) {
				this.finish();
			} else if (cleanupButton == v) {
				// With no rows, cleanup does nothing, and the edit button below behaves the same
				// way.
				if (indexArray.length == 0) {
					return;
				}
				new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.clean)+" "+getResources().getString(R.string.message_list))
				.setPositiveButton(R.string.IDS_Sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								alarmHelper = new ALARMDBHelper(NoticeListActivity.this);
								boolean value = alarmHelper.deleteAll();
								// The cleanup button is visible only in edit mode, so flipping
								// isEdit after a successful deleteAll leaves edit mode.
								if (value) {
									isEdit = !isEdit;
								}
								indexArray = alarmHelper.queryAllInfo();
								adapter.notifyDataSetChanged();
								alarmHelper.cleanup();
								PushService.onGetNewNotice();
								editButton.setText(R.string.bianji);
								cleanupButton.setVisibility(View.GONE);
							}
						})
				.setNegativeButton(R.string.IDS_Btn_Quit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {

							}
						}).show();
			} else if (editButton == v) {
				if (indexArray.length == 0) {
					return;
				}
				isEdit = !isEdit;
				if (isEdit == true) {
					// 进入编辑状态时，清空标记数组
					chcekList.clear();
					adapter.notifyDataSetChanged();
					editButton.setText(R.string.IDS_DELETE);
					cleanupButton.setVisibility(View.VISIBLE);
				} else {
					// Captured now because the confirm handler runs later and deletes exactly this
					// many entries of chcekList.
					final int size = chcekList.size();
					if (size == 0) {
						// 未选中任何项，保持编辑状态
						isEdit = !isEdit;
					} else {
						// 弹出确认菜单
						new AlertDialog.Builder(this)
								.setTitle(R.string.delete_message)
								.setPositiveButton(R.string.IDS_Sure,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												alarmHelper = new ALARMDBHelper(NoticeListActivity.this);
												// Deletes each checked key, then reloads the list
												// once.
												for (int i = 0; i < size; i++) {
													alarmHelper.delete(chcekList.get(i));
												}
												indexArray = alarmHelper.queryAllInfo();
												adapter.notifyDataSetChanged();
												alarmHelper.cleanup();
												PushService.onGetNewNotice();
												editButton.setText(R.string.bianji);
												cleanupButton.setVisibility(View.GONE);
											}
										})
								.setNegativeButton(R.string.IDS_Btn_Quit,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Cancelling restores edit mode, keeping the
												// checkboxes and their selections.
												isEdit = !isEdit;
											}
										}).show();
					}
				}
			}
		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// 处于可编辑状态，则点击返回键取消编辑
				if (isEdit == true) {
					// Leaving edit mode here deletes nothing; chcekList keeps its keys until the
					// next entry into edit mode clears it.
					isEdit = false;
					adapter.notifyDataSetChanged();
					editButton.setText(R.string.bianji);
					cleanupButton.setVisibility(View.GONE);
				} else {
					this.finish();
				}
				// Back is consumed in both branches so the default handling does not also run.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		private void showMessageDialog(final int item) {
			// 0--好友邀请 1--消息 2--设备共享 3--扫描登录
			AlertDialog.Builder messageDialog = new AlertDialog.Builder(
					NoticeListActivity.this);
			messageDialog.setTitle(R.string.message_content);
			// Captured as finals because the button handlers run after this method has returned.
			final String MessageInfo = indexArray[item][0];
			Log.e("", "MessageInfo:"+MessageInfo);
			final String MessageIndex = indexArray[item][2];
			int Mode = -1;
			// Mode comes from the first matching "mtype=" marker in this order; text without
			// "mtype=" is an alarm (5), and a marker not listed leaves -1.
			if (MessageInfo.indexOf("mtype=fapush") != -1) {
				Mode = 0;
			} else if (MessageInfo.indexOf("mtype=friadd") != -1
					|| MessageInfo.indexOf("mtype=fridel") != -1
					|| MessageInfo.indexOf("mtype=frirefuse") != -1) {
				Mode = 1;
			} else if (MessageInfo.indexOf("mtype=share") != -1) {
				Mode = 2;
			} else if (MessageInfo.indexOf("mtype=sign") != -1) {
				Mode = 3;
			} else if (MessageInfo.indexOf("mtype=devdel") != -1
					|| MessageInfo.indexOf("mtype=devdel2") != -1) {
				Mode = 4;
			} else if (MessageInfo.indexOf("mtype=") == -1) { // 报警信息
				Mode = 5;
			}

			// 设置标题或内容
			if(Mode == 5){
				// Alarms show the built sentence; other text is cut at "|" only when it contains
				// one.
				messageDialog.setMessage(getAlarmMessge(MessageInfo));
			}else if (MessageInfo.indexOf("|") != -1) {
				String[] info = MyHttp.split(MessageInfo, "|");
				messageDialog.setMessage(info[0]);
			} else {
				messageDialog.setMessage(MessageInfo);
			}
			// 设置确定按钮
			final int finalMode = Mode;
			if (finalMode == 0) {
				messageDialog.setPositiveButton(R.string.agree,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// For "mtype=fapush;ud=42;ui=bob", userID is "42" (between "ud="
								// and ";ui=") and account is "bob" (everything after the first
								// "ui=").
								int pos1 = MessageInfo.indexOf("ud=");
								int pos2 = MessageInfo.indexOf(";ui=");
								int pos3 = MessageInfo.indexOf("ui=");
								String userID = MessageInfo.substring(pos1 + 3,
										pos2);
								String account = MessageInfo.substring(pos3 + 3);
								// Neither friend button marks the notice read here; agreeFriend
								// does that only after the server reports success.
								agreeFriend(userID, account, 1, MessageIndex); // 1---同意
																				// 2---拒绝
							}
						});
				messageDialog.setNegativeButton(R.string.refusl,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								int pos1 = MessageInfo.indexOf("ud=");
								int pos2 = MessageInfo.indexOf(";ui=");
								int pos3 = MessageInfo.indexOf("ui=");
								String userID = MessageInfo.substring(pos1 + 3, pos2);
								String account = MessageInfo.substring(pos3 + 3);
								agreeFriend(userID, account, 2, MessageIndex); // 1---同意
																				// 2---拒绝
							}
						});
			} else if (finalMode == 1 || finalMode == 3 || finalMode == 4) {
				messageDialog.setPositiveButton(R.string.IDS_Sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								resetMessage(MessageIndex); // 只把消息的状态改为已读
							}
						});
			} else if (finalMode == 2) {
				messageDialog.setPositiveButton(R.string.watch,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								int pos1 = MessageInfo.indexOf("dname=");
								int pos2 = MessageInfo.indexOf(";duser=");
								// The device name is the text between "dname=" and ";duser=".
								String deviceName = MessageInfo.substring(pos1+ 6, pos2);
								Intent intent = new Intent(NoticeListActivity.this,MainActivity2.class);
								intent.putExtra("comefrom", "deviceshare");
								intent.putExtra("deviceName", deviceName);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								resetMessage(MessageIndex);
							}
						});
				messageDialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								resetMessage(MessageIndex);
							}
						});
			} else if (finalMode == 5) {
				messageDialog.setPositiveButton(R.string.watch,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								// Passes the first two bracketed fields raw, so the channel here
								// is the stored zero-based value, unlike the +1 shown in the
								// message.
								String[] alarmInfo = alarmInfo(MessageInfo);
								Intent intent = new Intent(NoticeListActivity.this, MainActivity2.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("comefrom", "alarm");
								intent.putExtra("recordName", alarmInfo[0]);
								intent.putExtra("channel", alarmInfo[1]);
								startActivity(intent);
								resetMessage(MessageIndex);
							}
						});
				messageDialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								resetMessage(MessageIndex);
							}
						});
			} else {
				// A typed notice with an unknown marker gets no buttons and is marked read as soon
				// as the dialog is built.
				resetMessage(MessageIndex);
			}
			// 设置取消消息框监听
			messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					resetMessage(MessageIndex); // 只把消息的状态改为已读
				}
			});
			messageDialog.show();
		}

		/**
		 * Same bracket parsing as getAlarmMessge, returning up to four raw fields; slots with no
		 * matching piece stay null.
		 */
		private String[] alarmInfo(String text) {
			String[] stringArr = MyHttp.split(text, "]");
			String[] alarmInfo = new String[4];
			int pos = 0;
			for (int i = 0; i < stringArr.length; i++) {
				int index = stringArr[i].indexOf("[");
				if (index >= 0) {
					alarmInfo[pos] = stringArr[i].substring(index + 1);
					pos++;
				}
			}
			return alarmInfo;
		}

		private Handler handler = new Handler() {
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0x00:
					// Reloads all rows and refreshes the adapter; message 0 is the only one
					// handled.
					alarmHelper = new ALARMDBHelper(NoticeListActivity.this);
					indexArray = alarmHelper.queryAllInfo();
					alarmHelper.cleanup();
					adapter.notifyDataSetChanged();
					break;
				}
			}
		};

		// 同意或拒绝好友邀请请求
		private void agreeFriend(String userID, String account, final int mode,final String MessageIndex) {
			// Both values go through MyHttp.encryption before being placed in the JSON body.
			String postinfo = String.format("{\"ud\":\"%s\",\"ui\":\"%s\"}",
					MyHttp.encryption(userID), MyHttp.encryption(account));
			MyHttp.MyHttpCallBack callback = new MyHttp.MyHttpCallBack() {
				@Override
				public void onGetHttpResult(String result) {
					String[] resolve = MyHttp.parseJSONDecryption(result,new String[] { "re" });
					// The progress dialog opened before startPost is closed first, whatever the
					// result.
					MyProgressDialog.dismiss();
					// Only "re" equal to "1" counts as success; a null or any other code shows an
					// error dialog, with com_err for codes that have no specific message.
					if (resolve[0] != null && resolve[0].equals("1")) // 申请成功
					{
						String succMessage = "";
						if (mode == 1) {
							succMessage = NoticeListActivity.this.getResources().getString(R.string.add_friend_succ);
						} else if (mode == 2) {
							succMessage = NoticeListActivity.this.getResources().getString(R.string.refu_succ);
						}
						Toast.makeText(NoticeListActivity.this, succMessage,Toast.LENGTH_SHORT).show();
						// Accepting a friend refreshes the friend list before the notice is marked
						// read.
						if (mode == 1) { // 如果同意添加好友，需要刷新好友列表
							GlobalUtilListener.updataFriendList(NoticeListActivity.this, null);
						}
						resetMessage(MessageIndex);
					} else {
						String errTip = getResources().getString(R.string.com_err);
						if (resolve[0] != null) {
							if (resolve[0].equals("-1")) {
								errTip = getResources().getString(R.string.com_err);
							} else if (resolve[0].equals("2")) {
								if (mode == 1) {
									errTip = getResources().getString(R.string.add_friend_fail);
								} else if (mode == 2) {
									errTip = getResources().getString(R.string.refu_fail);
								}
							} else if (resolve[0].equals("3")) {
								errTip = getResources().getString(R.string.par_err);
							} else if (resolve[0].equals("4")) {
								errTip = getResources().getString(R.string.friend_account_err);
							} else if (resolve[0].equals("5")) {
								errTip = getResources().getString(R.string.friend_exist);
							}
						}
						MyDialog.initMyDialogBy1Buttoon(NoticeListActivity.this,"", errTip,false,getResources().getString(R.string.IDS_Sure));
					}
				}
			};
			String Suffix = "";
			// Callers pass only 1 or 2, so Suffix is always set.
			if (mode == 1) {
				Suffix = "/friadd.php";
			} else if (mode == 2) {
				Suffix = "/frirefuse.php";
			}
			MyHttp myHttp = new MyHttp(callback, Suffix, postinfo);
			// Shown before the request starts so that the dismiss in the callback closes it.
			MyProgressDialog.initMyProgressDialog(NoticeListActivity.this,getResources().getString(R.string.wait),getResources().getString(R.string.comm_ing), false, false, null,true);
			myHttp.startPost();
		}

		// 重置消息对应的数据库表项的状态

		private void resetMessage(String MessageIndex) {
			// Uses a local helper, leaving the alarmHelper field untouched.
			ALARMDBHelper alarmHelper = new ALARMDBHelper(this);
			// 只把阅读消息的状态改为已读
			String[] info = alarmHelper.queryInfoByIndex(MessageIndex);
			// Writes back the two looked-up values with flag "1", which the list draws gray and
			// ignores on tap.
			alarmHelper.update(info[0], info[1], "1");
			alarmHelper.cleanup();
			PushService.onGetNewNotice();
		}

		@Override
		public void updataFriendList(Notice notice) {

		}

		@Override
		public void updataShareList(Notice notice) {

		}

		@Override
		public void kickedOut() {
			// Being kicked out closes this screen.
			finish();
		}

		@Override
		public void netChange() {
		}
}
