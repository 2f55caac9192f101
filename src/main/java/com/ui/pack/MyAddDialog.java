/*
 * Dialog with a title, a progress bar, a list and one button: button taps go to
 * DialogCallBack.OnStopClick and list row taps to OnClickItem with the row position. Views are
 * looked up in onCreate, which Dialog runs on first show, so setTitle1, setAdapter,
 * setBarVisibility and setButtonText need the dialog created first. setList only swaps the field:
 * the new list gets no item-click listener and is not placed in the dialog.
 */
package com.ui.pack;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldenix.hdivs.R;

public class MyAddDialog extends Dialog implements android.view.View.OnClickListener {

	DialogCallBack listener;
    Context context;// 上下文

    ListView listView;// 列表
	ProgressBar proBar;
	TextView titleText;
    Button button1;

	public MyAddDialog(Context context, DialogCallBack mListener) { // 调用父类Dialog的构造方法
		super(context);
		this.context = context; // 为上下文赋值,以便其他方法使用
		this.listener = mListener;
	}

	public MyAddDialog(Context context, int theme, DialogCallBack mListener) {
		super(context, theme);
		this.context = context;
		this.listener = mListener;
	}

	public interface DialogCallBack {
		public void OnStopClick();
		public void OnClickItem(int position);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog);
		titleText = (TextView) findViewById(R.id.title_text);

		button1 = (Button) findViewById(R.id.dialog_button_cancel);
		button1.setOnClickListener(this);
		proBar = (ProgressBar) findViewById(R.id.progressBar1);
        listView = (ListView) findViewById(R.id.listView1);
    	listView.setOnItemClickListener(new popItemClick());

		DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public void setTitle1(String title) {
		titleText.setText(title);
	}

	public void setList(ListView list){
    	listView = list;
    }

    public void setAdapter(ListAdapter adapter){
    	listView.setAdapter(adapter);
    }
    public void setBarVisibility(int number) {
		proBar.setVisibility(number);

	}

	public void setButtonText(String text) {
        button1.setText(text);
    }

	@Override
	public void onClick(View v) {
		// The dialog registers itself only on button1, so only taps on that button reach
		// OnStopClick.
		if (v == button1) {
			listener.OnStopClick();
		}
	}

    class popItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The row position is passed as-is and the row id is ignored.
        	listener.OnClickItem(position);
        }

    }

}
