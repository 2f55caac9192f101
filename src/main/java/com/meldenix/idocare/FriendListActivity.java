/*
 * Lists the friends held by FriendManager in one of two modes, chosen by the "comeFrom" extra. In
 * normal mode, tapping a row opens FriendInfoActivity for that friend, a long press confirms and
 * posts a delete, and the add button prompts for an account and posts a friend request. When
 * opened from sharing, rows get check boxes that collect user ids into checkArray. In that mode,
 * friends already in the passed share list are greyed and cannot be picked, and the add button,
 * relabelled as confirm, returns the selection as the result. Rows read the shared friend list by
 * position, and list notices from GlobalUtilListener reach the adapter through a Handler.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.Friend;
import com.gooclinet.adapter.FriendManager;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.MyDialog;
import com.gooclinet.adapter.MyProgressDialog;
import com.gooclinet.adapter.Notice;
import com.goolink.comm.MyHttp;

import common.setting.EditorKey;

import java.util.ArrayList;

//好友列表
public class FriendListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, GlobalUtilListener.GlobalUtilCallBack {

    /**
     * True only when "comeFrom" is "share". It decides the add button's action, whether rows are
     * enabled, and how each row is drawn.
     */
    private boolean fromShare; //用于確定從那裏跳入的
    /**
     * Split on "," from the "shareList" extra. It stays null when that extra is missing or empty,
     * and isShare then answers false for every id.
     */
    private String[] shareArray; //判斷帳戶是否被共享
    private Button backButton; //返回鍵

    /**
     * Created only in share mode; it holds the user ids whose boxes are ticked and is read only in
     * that mode.
     */
    private ArrayList<String> checkArray; //選中列表

    Button addButton = null; //添加按鈕
    ListView list = null; //列表

    BaseAdapter adapter = null; //數據部分

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friendlist);

        addButton = (Button) findViewById(R.id.addButton);
        backButton = (Button) findViewById(R.id.home_back);

        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        list = (ListView) findViewById(R.id.lvDynamic);

        String comeFrom = getIntent().getStringExtra("comeFrom");
        if (comeFrom != null && comeFrom.equals("share")) { //從共享列表跳入
            String shareList = getIntent().getStringExtra("shareList");

            if ((shareList != null) && (shareList.length() > 0)) {
                shareArray = MyHttp.split(shareList, ",");
            }

            fromShare = true;

            TextView title = (TextView) findViewById(R.id.devlice);
            title.setText(R.string.check_friend);

            addButton.setText(R.string.IDS_Sure);

            checkArray = new ArrayList<String>();
        } else {
            // Item listeners are attached only in normal mode; in share mode isEnabled also
            // returns false, so rows take no clicks.
            list.setOnItemClickListener(this); //單個條目偵聽
            list.setOnItemLongClickListener(this);
        }

        int size = 0;
        FriendManager manager = FriendManager.getInstance();
        size = manager.size();

        // The adapter is made only when the list is non-empty. Otherwise it stays null until the
        // handler builds it on the first update notice.
        if (size > 0) {
            adapter = new myAdapter();
            list.setAdapter(adapter);
        }
        GlobalUtilListener.addListener(this);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        GlobalUtilListener.removeListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == addButton) {
            if (fromShare) {
                Intent intent = null;

                // The caller's name picks the intent's class. The selected ids go back through
                // setResult with code 1, and the screen closes.
                if (getIntent().getStringExtra("mActivityName").equals("GooLinkAdd")) {
                    intent = new Intent(FriendListActivity.this, GooLinkAdd.class);
                } else if (getIntent().getStringExtra("mActivityName").equals("MainActivity2")) {
                    intent = new Intent(FriendListActivity.this, MainActivity2.class);
                } else {
                    intent = new Intent(FriendListActivity.this, GooLinkAdd.class);
                }
                intent.putStringArrayListExtra("checkArray", checkArray);
                setResult(1, intent);
                finish();

            } else {
                showAddDialog("");
            }
        } else if (backButton == v) {
            finish();
        }
    }

    /**
     * str refills the field, so after a rejected entry the dialog reopens with what the user
     * typed.
     */
    private void showAddDialog(String str) {

        final EditText editText = new EditText(this);//动态创建一个EditText对象
        editText.setText(str);
        editText.setHint(R.string.account);

        // setCancelable(false) on the shown dialog means only its two buttons can close it.
        new AlertDialog.Builder(this).setView(editText)//为对话框设置一个视图对象
                .setTitle(getResources().getText(R.string.add_friend))
                .setPositiveButton(getResources().getText(R.string.IDS_Sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String account = editText.getText().toString();
                                addFriend(account);
                            }
                        })

                .setNegativeButton(getResources().getText(R.string.IDS_Btn_Quit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show().setCancelable(false);
    }

    private void addFriend(String account) {

        // Adding oneself is caught first by comparing with the stored account, and the dialog
        // reopens.
        if (account.equals(EditorKey.USERACCOUNT(this))) {
            Toast.makeText(this, R.string.cantaddself, Toast.LENGTH_SHORT).show();
            showAddDialog(account);
            return;
        }

        // 0 means valid. For example, -2 gives input_err + account + must_digital, while -1 adds
        // len_10 instead. Any other non-zero code gets only the first two parts.
        int result = MyHttp.accountVerification(account); //校驗帳號

        if (result != 0) {
            String errTip = getResources().getString(R.string.input_err);

            errTip += getResources().getString(R.string.account);

            if (result == -1) {
                errTip += getResources().getString(R.string.len_10);
            } else if (result == -2) {
                errTip += getResources().getString(R.string.must_digital);
            }

            Toast.makeText(this, errTip, Toast.LENGTH_SHORT).show();
            showAddDialog(account);
        } else {
            // Duplicates are caught from the local list before anything is posted.
            if (FriendManager.getInstance().isExist(account)) { //是否存在
                Toast.makeText(this, R.string.friend_exist, Toast.LENGTH_SHORT).show();
                showAddDialog(account);

                return;
            }

            String userID = MyHttp.encryption(EditorKey.USERID(this));
            // The body has the keys "ud" (this user) and "ui" (the account to add), both passed
            // through MyHttp.encryption.
            String postinfo = String.format("{\"ud\":\"%s\",\"ui\":\"%s\"}", userID,
                    MyHttp.encryption(account));

            MyHttp.MyHttpCallBack httpCallBack = new MyHttp.MyHttpCallBack() {
                public void onGetHttpResult(String result) {

                    // Dismissed first, so either branch closes the progress dialog.
                    MyProgressDialog.dismiss();

                    String nodes[] = new String[]{"re"};
                    String[] strArr = MyHttp.parseJSONDecryption(result, nodes);

                    // Success only reports that the request was sent; the friend list is not
                    // changed here.
                    if (strArr[0] != null && strArr[0].equals("1")) {

                        MyDialog.initMyDialogBy1Buttoon(FriendListActivity.this,
                                getResources().getString(R.string.send_succ), "", false,
                                getResources().getString(R.string.IDS_Sure));
                    } else {

                        // The error map is: "-1" gives com_err, "3" par_err, "4" friend_noexist
                        // and "5" friend_has_add. Null, "2" and any other code fall back to
                        // send_fail.
                        String errTip = getResources().getString(R.string.send_fail);

                        if (strArr[0] == null) {
                            errTip = getResources().getString(R.string.send_fail);
                        } else if (strArr[0].equals("-1")) {
                            errTip = getResources().getString(R.string.com_err);
                        } else if (strArr[0].equals("2")) {
                            errTip = getResources().getString(R.string.send_fail);
                        } else if (strArr[0].equals("3")) {
                            errTip = getResources().getString(R.string.par_err);
                        } else if (strArr[0].equals("4")) {
                            errTip = getResources().getString(R.string.friend_noexist);
                        } else if (strArr[0].equals("5")) {
                            errTip = getResources().getString(R.string.friend_has_add);
                        }

                        MyDialog.initMyDialogBy1Buttoon(FriendListActivity.this, "", errTip, false,
                                getResources().getString(R.string.IDS_Sure));
                    }
                }
            };
            MyHttp myHttp = new MyHttp(httpCallBack, "/fa_push.php", postinfo);

            MyProgressDialog.initMyProgressDialog(this, getResources().getString(R.string.wait),
                    getResources().getString(R.string.comm_ing), false, false, null, true);
            myHttp.startPost();
        }
    }

    /**
     * A linear scan for an exact match; with shareArray null it returns false.
     */
    private boolean isShare(String userID) {

        if (shareArray != null) {
            for (int i = 0; i < shareArray.length; i++) {
                if (userID.equals(shareArray[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * position is captured when the dialog opens, and the row at that index is removed on confirm.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        new AlertDialog.Builder(FriendListActivity.this).setTitle(R.string.delete_friend)
                .setPositiveButton(R.string.IDS_Sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeFriend(position);
                    }
                })
                .setNegativeButton(R.string.IDS_Btn_Quit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

        // The long press is consumed, so no item click follows it.
        return true;
    }

    /**
     * Row positions match the shared list's order, since the adapter reads it by index. Only the
     * id is passed on, and FriendInfoActivity looks the friend up again.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

        String id = FriendManager.getInstance().getFriendList().get(position).fuserid();

        Intent intent; //好友信息界面
        intent = new Intent(FriendListActivity.this, FriendInfoActivity.class);
        intent.putExtra("fuserid", id);
        startActivity(intent);
    }

    //刪除好友
    private void removeFriend(int position) {

        // The Friend is captured now, and on success it is removed as an object rather than by
        // index.
        final Friend friend = FriendManager.getInstance().getFriendList().get(position);

        String[] idArr = new String[]{friend.fuserid()};

        String userID = MyHttp.encryption(EditorKey.USERID(this));
        // Joined with ";" as in FriendInfoActivity; with one id, flist is just that id before
        // encoding.
        String flist = "";

        for (int i = 0; i < idArr.length; i++) {
            if (i == 0) {
                flist += idArr[i];
            } else {
                flist += ";" + idArr[i];
            }
        }
        flist = MyHttp.encryption(flist);

        String postinfo = String.format("{\"ud\":\"%s\",\"flist\":\"%s\"}", userID, flist);

        MyHttp.MyHttpCallBack callBack = new MyHttp.MyHttpCallBack() {

            public void onGetHttpResult(String result) {

                String nodes[] = new String[]{"re"};
                String[] strArr = MyHttp.parseJSONDecryption(result, nodes);

                MyProgressDialog.dismiss();

                // Only "1" is success. "-1" maps to com_err and "3" to par_err, while null, "2"
                // and other codes show delete_fail.
                if (strArr[0] == null || !strArr[0].equals("1")) {
                    String errTip = getResources().getString(R.string.delete_fail);

                    if (strArr[0] == null) {
                        errTip = getResources().getString(R.string.delete_fail);
                    } else if (strArr[0].equals("-1")) {
                        errTip = getResources().getString(R.string.com_err);
                    } else if (strArr[0].equals("2")) {
                        errTip = getResources().getString(R.string.delete_fail);
                    } else if (strArr[0].equals("3")) {
                        errTip = getResources().getString(R.string.par_err);
                    }
                    MyDialog.initMyDialogBy1Buttoon(FriendListActivity.this, "", errTip, false,
                            getResources().getString(R.string.IDS_Sure));
                } else {
                    Toast.makeText(FriendListActivity.this, R.string.delete_succ, Toast.LENGTH_SHORT)
                            .show();
                    FriendManager.getInstance().getFriendList().remove(friend);
                    // The adapter exists here, because a row had to be shown for the long press.
                    adapter.notifyDataSetChanged();
                }
            }
        };
        MyHttp myHttp = new MyHttp(callBack, "/fridel.php", postinfo);

        MyProgressDialog.initMyProgressDialog(this, getResources().getString(R.string.wait),
                getResources().getString(R.string.comm_ing), false, false, null, true);
        myHttp.startPost();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there whatever thread
     * calls updataFriendList.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // Message 0 refreshes the rows, or builds the adapter if the list was empty in
                // onCreate.
                case 0:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new myAdapter();
                        list.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    @Override
    public void updataFriendList(Notice notice) {

        // Routed through the handler so the adapter is only touched on the UI thread.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void updataShareList(Notice notice) {

    }

    @Override
    public void kickedOut() {
        this.finish();
    }

    @Override
    public void netChange() {

    }

    class myAdapter extends BaseAdapter {

        /**
         * Reads the size live, so the row count follows the shared list; it is 0 when the list is
         * null.
         */
        public int getCount() {

            if (FriendManager.getInstance().getFriendList() != null) {
                return FriendManager.getInstance().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {

            // Rows are looked up by position in the shared list, so getItem and getItemId are not
            // used for lookups.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public boolean isEnabled(int position) {

            // In share mode rows cannot be clicked, and selection happens only through the check
            // boxes.
            if (fromShare) {
                return false;
            }

            return true;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // Views are recycled, so the text, colour and check box state are set again on every
            // call.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.friend_listview, null);
            }

            String title = FriendManager.getInstance().getFriendList().get(position).fname();

            TextView titleText = (TextView) v.findViewById(R.id.titleText);
            ImageView image = (ImageView) v.findViewById(R.id.fuckallButton);

            image.setBackgroundResource(R.drawable.moreinfo3);

            if (fromShare) {
                // The arrow image is hidden in share mode, where rows do not open details.
                image.setVisibility(View.INVISIBLE);

                CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkButton);

                boolean share = isShare(FriendManager.getInstance().getFriendList().get(position).fuserid());

                // A friend already shared is shown grey as "(shared)name" and has no check box, so
                // it cannot be picked again.
                if (share) {
                    titleText.setTextColor(Color.GRAY);
                    titleText.setText("(" + getResources().getString(R.string.shared) + ")" + title);

                    checkBox.setVisibility(View.GONE);

                } else {

                    titleText.setTextColor(Color.BLACK);
                    titleText.setText(title);

                    checkBox.setVisibility(View.VISIBLE);
                    // A recycled row shows this friend's own tick, set before the new listener.
                    checkBox.setOnCheckedChangeListener(null);
                    // The tick is restored from checkArray with the listener detached, so setting
                    // it adds or removes no ids.
                    checkBox.setChecked(checkArray.contains(FriendManager.getInstance().getFriendList().get(position).fuserid()));
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // The id is read from the shared list when the box changes, using this
                            // row's position.
                            String id = FriendManager.getInstance().getFriendList().get(position).fuserid();
                            if (isChecked) {
                                checkArray.add(id);
                            } else {
                                // remove(Object) drops one matching id; add does not check for
                                // duplicates.
                                checkArray.remove(id);
                            }
                        }
                    });
                }
            } else {
                titleText.setText(title);
            }
            return v;
        }
    }
}
