/*
 * Shows one friend's account and display name, and lets the user rename or delete that friend
 * through HTTP posts. The friend is looked up by the "fuserid" extra in FriendManager's shared
 * list before the views are bound. The screen starts in view mode, and the edit button switches to
 * edit mode, which shows the save and delete buttons and unlocks the name field. Each post opens a
 * progress dialog, and its callback closes it and reads the "re" field. On failure the callback
 * shows an error dialog; on success it changes the shared Friend data and tells other listeners
 * through GlobalUtilListener.updataFriendList.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.LinkedList;

//好友信息
public class FriendInfoActivity extends Activity implements View.OnClickListener, GlobalUtilListener.GlobalUtilCallBack {

    TextView accountEdit; //用戶賬號
    EditText nameEdit;    //昵稱

    Button editButton;   //編輯按鈕
    Button sureButton;   //確定按鈕

    Button deleteButton; //刪除
    /**
     * The list entry whose id matched the extra, or null when none did. It is the object held in
     * the shared list, so setName and remove below change what other screens see.
     */
    Friend friend;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friendinfo);

        // The keyboard stays hidden at start, since the name field is disabled until edit mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String fuserid = getIntent().getStringExtra("fuserid");
        // The lookup runs before the views are bound, so friend is already settled when the null
        // check below runs.
        searchByID(fuserid);

        accountEdit = (TextView) findViewById(R.id.friend_account);
        nameEdit = (EditText) findViewById(R.id.friend_name);

        editButton = (Button) findViewById(R.id.edite_dele);
        sureButton = (Button) findViewById(R.id.save_dele);

        deleteButton = (Button) findViewById(R.id.settings_dele_btn);

        editButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        if (friend != null) {
            accountEdit.setText(friend.faccount());
            nameEdit.setText(friend.fname());
        } else {
            // A friend no longer in the list has nothing to edit or delete.
            finish();
        }

        // Start in view mode: only the edit button shows and the name is read-only.
        setViewMode(1);
        // Registered so kickedOut can close this screen; onDestroy removes the registration.
        GlobalUtilListener.addListener(this);
    }

    //在鏈表中查找
    private void searchByID(String fuserid) {

        FriendManager friendManager = FriendManager.getInstance();
        int size = friendManager.size();
        LinkedList<Friend> friendList = friendManager.getFriendList();

        for (int i = 0; i < size; i++) {
            // The first friend whose id equals the extra is taken, and the loop stops there.
            if (friendList.get(i).fuserid().equals(fuserid)) {
                friend = friendList.get(i);
                break;
            }
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        GlobalUtilListener.removeListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Saving posts the edited name; the screen goes back to view mode only after the
            // server reports success.
            case R.id.save_dele:     //保存修改
                editFriend();
                break;

            case R.id.edite_dele:    //編輯好友名稱
                setViewMode(2);
                break;

            case R.id.settings_dele_btn:  //刪除用戶
                // Deletion needs confirmation; the cancel button only closes the dialog.
                new AlertDialog.Builder(FriendInfoActivity.this).setTitle(R.string.delete_friend)
                        .setPositiveButton(R.string.IDS_Sure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removeFriend();
                            }
                        })
                        .setNegativeButton(R.string.IDS_Btn_Quit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
        }
    }

    //刪除好友
    private void removeFriend() {

        // One id only. The loop below joins ids with ";", so {"a"} gives "a" and {"a","b"} would
        // give "a;b".
        String[] idArr = new String[]{friend.fuserid()};

        String userID = MyHttp.encryption(EditorKey.USERID(this));
        String flist = "";

        for (int i = 0; i < idArr.length; i++) {
            if (i == 0) {
                flist += idArr[i];
            } else {
                flist += ";" + idArr[i];
            }
        }
        flist = MyHttp.encryption(flist);

        // The body sent has two keys, "ud" for the user and "flist" for the joined ids, each
        // passed through MyHttp.encryption.
        String postinfo = String.format("{\"ud\":\"%s\",\"flist\":\"%s\"}", userID, flist);

        MyHttp.MyHttpCallBack callBack = new MyHttp.MyHttpCallBack() {
            public void onGetHttpResult(String result) {

                String nodes[] = new String[]{"re"};
                // strArr[0] holds the value of the "re" node, the server's status code.
                String[] strArr = MyHttp.parseJSONDecryption(result, nodes);

                // Dismissed before branching, so the progress dialog closes on success and on
                // failure alike.
                MyProgressDialog.dismiss();

                // Only "1" counts as success. "-1" and "3" get their own messages, while null, "2"
                // and any other code fall back to delete_fail.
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

                    MyDialog.initMyDialogBy1Buttoon(FriendInfoActivity.this, "", errTip, false,
                            getResources().getString(R.string.IDS_Sure));
                } else {

                    Toast.makeText(FriendInfoActivity.this, R.string.delete_succ, Toast.LENGTH_SHORT).show();
                    // The same Friend object is dropped from the shared list and other listeners
                    // are told to refresh. The screen then closes, because the friend no longer
                    // exists.
                    FriendManager.getInstance().getFriendList().remove(friend);
                    GlobalUtilListener.updataFriendList(null);
                    FriendInfoActivity.this.finish();
                }
            }
        };
        MyHttp myHttp = new MyHttp(callBack, "/fridel.php", postinfo);

        MyProgressDialog.initMyProgressDialog(this, getResources().getString(R.string.wait),
                getResources().getString(R.string.comm_ing), false, false, null, true);
        myHttp.startPost();
    }

    //编辑好友备注
    private void editFriend() {
        String friend_id = MyHttp.encryption(friend.fuserid());
        String userID = MyHttp.encryption(EditorKey.USERID(this));
        String fname = nameEdit.getText().toString();
        // An empty name is rejected locally with a message built from three strings, and nothing
        // is posted. A name of spaces is not empty and is sent.
        if (fname.length() == 0) {
            String errTip = getResources().getString(R.string.input_err);

            errTip += getResources().getString(R.string.friendname);
            errTip += getResources().getString(R.string.cannotnull);

            Toast.makeText(this, errTip, Toast.LENGTH_SHORT).show();
        } else {
            // The name is encoded only after the emptiness check, so the check sees the raw text.
            fname = MyHttp.encryption(fname);
            String postinfo = String.format("{\"ud\":\"%s\",\"fuid\":\"%s\",\"fname\":\"%s\"}", userID,
                    friend_id, fname);
            MyHttp.MyHttpCallBack callBack = new MyHttp.MyHttpCallBack() {
                public void onGetHttpResult(String result) {

                    String nodes[] = new String[]{"re"};
                    String[] strArr = MyHttp.parseJSONDecryption(result, nodes);

                    MyProgressDialog.dismiss();

                    if (strArr[0] == null || !strArr[0].equals("1")) {
                        String errTip = getResources().getString(R.string.edit_friend_fail);

                        if (strArr[0] == null) {
                            errTip = getResources().getString(R.string.edit_friend_fail);
                        } else if (strArr[0].equals("-1")) {
                            errTip = getResources().getString(R.string.com_err);
                        } else if (strArr[0].equals("2")) {
                            errTip = getResources().getString(R.string.edit_friend_fail);
                        } else if (strArr[0].equals("3")) {
                            errTip = getResources().getString(R.string.par_err);
                        }

                        MyDialog.initMyDialogBy1Buttoon(FriendInfoActivity.this, "", errTip, false,
                                getResources().getString(R.string.IDS_Sure));
                    } else {

                        Toast.makeText(FriendInfoActivity.this, R.string.edit_friend_succ, Toast.LENGTH_SHORT).show();
                        // The shared Friend gets the raw text from the field, not the encoded
                        // value, and only after the server has confirmed the change.
                        friend.setName(nameEdit.getText().toString());
                        GlobalUtilListener.updataFriendList(null);
                        setViewMode(1);
                    }
                }
            };
            MyHttp myHttp = new MyHttp(callBack, "/friedit.php", postinfo);

            MyProgressDialog.initMyProgressDialog(this, getResources().getString(R.string.wait),
                    getResources().getString(R.string.comm_ing), false, false, null, true);
            myHttp.startPost();

        }
    }

    /**
     * edit -> 非編輯狀態
     *
     * @param mode //= 2表示進入編輯狀態，= 1表示退出編輯狀態
     */
    private void setViewMode(int mode) {
        // Mode 1 is view mode, and any other value is edit mode. The delete button is visible only
        // while editing.
        if (mode == 1) {
            editButton.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);

            nameEdit.setEnabled(false);
            nameEdit.setFocusableInTouchMode(false);
        } else {
            editButton.setVisibility(View.INVISIBLE);
            sureButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);

            nameEdit.setEnabled(true);
            nameEdit.setFocusableInTouchMode(true);
            // Focus is requested after the field is enabled, since a disabled view cannot take it.
            nameEdit.requestFocus();
        }
    }

    /**
     * The name and account were copied into the views in onCreate, so list and share notices need
     * no action here.
     */
    @Override
    public void updataFriendList(Notice notice) {

    }

    @Override
    public void updataShareList(Notice notice) {

    }

    @Override
    public void kickedOut() {
        // Being kicked out closes this screen.
        this.finish();
    }

    @Override
    public void netChange() {

    }
}
