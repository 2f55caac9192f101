/*
 * onClick reads and checks the time range. search then runs the request on a new thread: it signs
 * in to the camera, sends one replay request, and collects each REPLAY_RSP record until
 * REPLAY_END. show, on the main thread, keeps the first count records both as clips and as list
 * rows at matching positions. It shows the again button when more records were found. clips, rows
 * and stop are shared by these steps and by the item click.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.gooclinet.adapter.MyProgressDialog;
import com.gooclinet.adapter.RecordFile;
import com.goolink.comm.CameraLink;
import com.meldenix.hdivs.R;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Searches a camera ("current") for its recordings of a channel, a type and a time range,
 * lists "count" of them a page, and plays the one picked in RecordPlay.
 */
public class SearchPage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	// the record types of the type list: all, timed, alarm
	private static final int[] TYPES = { 0xff, 1, 2 };
	/**
	 * Start and stop are typed to the minute and parsed in the phone's time zone.
	 */
	private static final SimpleDateFormat INPUT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final SimpleDateFormat SHOWN = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private final Handler handler = new Handler();
	private String current;
	private Spinner channels, types;
	private EditText startText, stopText, countText;
	private View again;
	private final List<RecordFile> clips = new ArrayList<RecordFile>();
	private ArrayAdapter<String> rows;
	/**
	 * The stop time of the last search, in seconds. The again button reuses it with a later start.
	 */
	private int stop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchpage);
		current = getIntent().getStringExtra("current");
		EyeDeviceInfo device = EyeDeviceManager.getInstance().getDeviceInfo(current);
		// One row per camera channel, numbered from 1. There is always at least one row, even when
		// the camera is unknown or reports no channels.
		String[] channelNames = new String[Math.max(1, device == null ? 1 : device.getChanTotal())];
		for (int i = 0; i < channelNames.length; i++) {
			channelNames[i] = String.valueOf(i + 1);
		}
		channels = (Spinner) findViewById(R.id.channelMask2);
		channels.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, channelNames));
		types = (Spinner) findViewById(R.id.recordTypeMask2);
		types.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item,
				new String[] { getString(R.string.all), getString(R.string.videoall), getString(R.string.alarmtype) }));
		startText = (EditText) findViewById(R.id.startTime2);
		stopText = (EditText) findViewById(R.id.endTime2);
		countText = (EditText) findViewById(R.id.set_videoCount);
		Calendar day = Calendar.getInstance();
		stopText.setText(INPUT.format(day.getTime()));
		// The start defaults to today's midnight and the stop to now, both to the minute.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		startText.setText(INPUT.format(day.getTime()));
		again = findViewById(R.id.searchFliesagain);
		rows = new ArrayAdapter<String>(this, R.layout.simple_spinner_item);
		ListView list = (ListView) findViewById(R.id.index);
		list.setAdapter(rows);
		list.setOnItemClickListener(this);
		findViewById(R.id.searchFlies2).setOnClickListener(this);
		again.setOnClickListener(this);
		findViewById(R.id.home_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.home_back) {
			finish();
			return;
		}
		int from;
		try {
			// Milliseconds are divided by 1000, giving seconds, the unit the clip times use.
			from = (int) (INPUT.parse(startText.getText().toString()).getTime() / 1000);
			stop = (int) (INPUT.parse(stopText.getText().toString()).getTime() / 1000);
		} catch (ParseException e) {
			// An unreadable field sets both times to 0, which the check below turns into the date
			// error.
			from = stop = 0;
		}
		if (stop <= from) {
			Toast.makeText(this, R.string.daterror, Toast.LENGTH_SHORT).show();
			return;
		}
		if (v == again && !clips.isEmpty()) {
			// Again continues from the end of the last shown clip and keeps the same stop. If the
			// tenth clip ends at 10:40, the next search starts at 10:40.
			from = clips.get(clips.size() - 1).stopTime;
		}
		search(from);
	}

	/** Asks the camera for the recordings from a time on, off the main thread. */
	private void search(final int from) {
		final EyeDeviceInfo device = EyeDeviceManager.getInstance().getDeviceInfo(current);
		// Spinner positions are zero-based, so row "1" asks for channel 0.
		final byte channel = (byte) channels.getSelectedItemPosition();
		final int type = TYPES[types.getSelectedItemPosition()];
		// stop is copied now, on the main thread, because a later click can change it before the
		// thread sends.
		final int to = stop;
		MyProgressDialog.initMyProgressDialog(this, getString(R.string.wait), getString(R.string.searching), false, false, null, true);
		new Thread() {
			public void run() {
				List<RecordFile> found = null;
				try {
					CameraLink link = CameraLink.open(device);
					try {
						link.login(device.getUser(), device.getPassword());
						link.send(CameraLink.REPLAY_REQ, RCFG_REPLAY_REQ_t.serialize(1, type, channel, 0, from, to));
						found = new ArrayList<RecordFile>();
						// Reads until the camera sends REPLAY_END. Other message types are
						// skipped.
						for (CameraLink.Message m = link.read(); m.type != CameraLink.REPLAY_END; m = link.read()) {
							if (m.type == CameraLink.REPLAY_RSP) {
								RCFG_REPLAY_RSP_t rsp = RCFG_REPLAY_RSP_t.deserialize(m.payload, 0);
								RecordFile clip = new RecordFile();
								clip.channel = rsp.chn_index;
								clip.streamIndex = rsp.stream_index;
								clip.eventType = rsp.eventType;
								clip.startTime = rsp.start_time;
								clip.stopTime = rsp.stop_time;
								found.add(clip);
							}
						}
					} finally {
						// The link is closed whether the records arrived or a read failed.
						link.close();
					}
				} catch (IOException e) {
					// A failure drops any records collected so far, so show reports a failed
					// search rather than a partial list.
					found = null;
				}
				final List<RecordFile> result = found;
				handler.post(new Runnable() {
					public void run() {
						show(result);
					}
				});
			}
		}.start();
	}

	private void show(List<RecordFile> found) {
		MyProgressDialog.dismiss();
		if (found == null) {
			Toast.makeText(this, R.string.searchf, Toast.LENGTH_SHORT).show();
			return;
		}
		int count;
		try {
			// A blank or non-numeric count means 10, and 0 or less means 1.
			count = Math.max(1, Integer.parseInt(countText.getText().toString()));
		} catch (NumberFormatException e) {
			count = 10;
		}
		clips.clear();
		rows.clear();
		// Only the first count records are shown. With 25 found and count 10, rows 0 to 9 appear
		// along with the again button.
		for (RecordFile clip : found.subList(0, Math.min(count, found.size()))) {
			clips.add(clip);
			// substring(11) drops the "yyyy-MM-dd " part, so the stop shows only its time.
			rows.add("CH" + (clip.channel + 1) + "  " + SHOWN.format(new Date(clip.startTime * 1000L)) + " - "
					+ SHOWN.format(new Date(clip.stopTime * 1000L)).substring(11) + "  "
					+ getString(clip.eventType == 2 ? R.string.alarmtype : R.string.videoall));
		}
		again.setVisibility(found.size() > count ? View.VISIBLE : View.GONE);
		if (found.isEmpty()) {
			Toast.makeText(this, R.string.searchnul, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, RecordPlay.class);
		intent.putExtra("recordName", current);
		intent.putExtra("fileName", rows.getItem(position));
		// Position i in the list is clip i, since show fills both together.
		intent.putExtra("recordFile", clips.get(position));
		startActivity(intent);
	}
}
