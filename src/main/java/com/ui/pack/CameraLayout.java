/*
 * Builds a row of camera tiles, one per device channel, inside the container inflated from
 * camera_adapter, and keeps their status icons, thumbnails, highlight and order in step with
 * device events. loadCamera stores the device list and callback, then rebuilds the tiles through
 * setCameraMode, which filters devices by name prefix for the current mode. updataTumbanail,
 * onStatus, onPlayCamera and setTextColor only act on tiles that rebuild created. Tiles report
 * taps through CameraCallBack, and the last tapped name and channel are remembered so a rebuild
 * restores the highlight. Tiles of online devices are moved toward the front of the container and
 * offline ones to the end.
 */
package com.ui.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldenix.hdivs.R;

import common.device.EyeDeviceInfo;
import common.file.FileManager;
import common.file.FileValues;

import java.io.File;
import java.util.LinkedList;

public class CameraLayout extends LinearLayout {

	/**
	 * Folder under FileManager.getProjectPath() where setTumbanailPath looks for per-channel
	 * thumbnail PNGs.
	 */
	private final String savePath = FileValues.createFileUseFor[2];
	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout mCameraLayout;

	private CameraCallBack mListener;
	private LinkedList<Camera> mCameraList;
	private LinkedList<EyeDeviceInfo> mDeviceList;
	private final int bottomPad;
	/**
	 * Filter mode, 0 until changed; loadCamera rebuilds with whatever mode is current, and
	 * setCameraMode only stores the new mode after its rebuild.
	 */
	private int cameraMode;

	/**
	 * Device name and channel of the last tile tapped into the selected state, reset to "" and 0
	 * when a tap clears it; setCameraMode re-highlights the matching tile after each rebuild.
	 */
	private String selectName = "";
	private int selectChannel = 0;

	public CameraLayout(Context context) {
		super(context);
		this.mContext = context;
		bottomPad = dip2px(context,20);
		prepare();
	}

	public CameraLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.bottomPad = dip2px(context, 20);
		prepare();
	}

	/**
	 * Inflating with a null parent drops the root's XML layout params, so the view is added with
	 * explicit wrap_content params; mCameraLayout is the inner container that receives every tile
	 * view.
	 */
	private void prepare() {
		mInflater = LayoutInflater.from(mContext);
		View v = mInflater.inflate(R.layout.camera_adapter, null);
		LinearLayout.LayoutParams params_cal = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCameraLayout = (LinearLayout) v.findViewById(R.id.camera_layout);
		addView(v, params_cal);
	}

	/**
	 * The list is kept by reference, so later changes to it appear only after another rebuild
	 * through loadCamera or setCameraMode.
	 */
	public void loadCamera(LinkedList<EyeDeviceInfo> deviceList, CameraCallBack listener) {
		this.mDeviceList = deviceList;
		this.mListener = listener;
		setCameraMode(cameraMode);
	}

	/**
	 * Reloads the thumbnail of every tile whose device name and channel match; does nothing with a
	 * null name or before any rebuild that found devices.
	 */
	public void updataTumbanail(String cameraName, int chanenl) {
		if (this.mCameraList == null || cameraName == null) {
			return;
		}
		int size = mCameraList.size();
		for (int i = 0; i < size; i++) {
			Camera camera = mCameraList.get(i);
			if (camera.getDevice().getDeviceName().equals(cameraName) && camera.getChannel() == chanenl) {
				mCameraList.get(i).setTumbanailPath();
			}
		}
	}

	/**
	 * A status of -1 is treated as 0, so an unknown state counts as offline. The value is written
	 * into the shared EyeDeviceInfo, so a repeated report with the same status neither re-sorts
	 * nor redraws.
	 */
	public void onStatus(EyeDeviceInfo eyedevices, int status) {
		if (status == -1) {
			status = 0;
		}
		if (status != eyedevices.getStatus()) {
			eyedevices.setStatus(status);
			if (mCameraList != null) {
				sortCamera(eyedevices, status);
			}
		}
	}

	// Online cameras move to the front, offline ones to the end
	private void sortCamera(EyeDeviceInfo device, int status) {
		// sortNumber counts this device's tiles already moved to the front, keeping its channels
		// in order: three online channels land at indexes 0, 1 and 2. Offline tiles are appended
		// one after another, also in channel order; any other status value only reaches the tile's
		// icon.
		int sortNumber = 0;
		int size = mCameraList.size();
		for (int i = 0; i < size; i++) {
			Camera camera = mCameraList.get(i);
			if (camera.getDevice().equals(device)) {
				camera.onStatus(status);
				if (status == 1) {
					View view = camera.getView();
					mCameraLayout.removeView(view);
					mCameraLayout.addView(view, sortNumber);
					sortNumber++;
				} else if (status == 0) {
					View view = camera.getView();
					mCameraLayout.removeView(view);
					mCameraLayout.addView(view, mCameraLayout.getChildCount());
				}
			}
		}
	}

	/**
	 * Highlights only the given tile and clears every other; it neither calls the listener nor
	 * updates selectName, and needs mCameraList to exist.
	 */
	public void onSelectCamera(Camera camera) {
		int size = mCameraList.size();
		for (int i = 0; i < size; i++) {
			if (camera.equals(mCameraList.get(i))) {
				mCameraList.get(i).setSelect(true);
			} else {
				mCameraList.get(i).setSelect(false);
			}

		}
	}

	/**
	 * Acts on the first tile matching name and channel: the listener is told it is checked, then
	 * it becomes the only highlighted tile.
	 */
	public void onPlayCamera(String cameraName, int channel) {
		if (this.mCameraList == null || cameraName == null) {
			return;
		}
		int size = mCameraList.size();
		for (int i = 0; i < size; i++) {
			Camera camera = mCameraList.get(i);
			EyeDeviceInfo device = camera.getDevice();
			if (device.getDeviceName().equals(cameraName)
					&& channel == camera.getChannel()) {
				mListener.onSelectCamera(device, channel, true);
				onSelectCamera(camera);
				return;
			}
		}
	}

	public int getCameraMode() {
		return cameraMode;
	}

	/**
	 * Discards all tiles and rebuilds them from mDeviceList for the given mode; with no devices an
	 * invisible placeholder on a dummy device fills the container and is kept out of mCameraList,
	 * so status and selection calls never reach it.
	 */
	public void setCameraMode(int mode) {
		mCameraLayout.removeAllViews();
		if (mCameraList != null)
			mCameraList.clear();
		if (mDeviceList == null || mDeviceList.size() <= 0) {
			Camera camera = new Camera(mContext, mInflater);
			EyeDeviceInfo deviceInfo = new EyeDeviceInfo("test");
			camera.setDevice(deviceInfo, 0);
			camera.getView().setVisibility(View.INVISIBLE);
			mCameraLayout.addView(camera.getView());
		} else {
			int size = mDeviceList.size();
			mCameraList = new LinkedList<CameraLayout.Camera>();
			for (int i = 0; i < size; i++) {
				EyeDeviceInfo device = mDeviceList.get(i);
				String deviceName = device.getDeviceName();
				// Names starting with "<S" appear only in mode 2, those starting with "<P" only in
				// mode 1, and mode 0 keeps the rest. Modes 1 and 2 also drop names that contain
				// neither tag anywhere. For example "<S>Cam1" shows only in mode 2, labelled
				// "Cam1".
				if (mode != 2 && deviceName.indexOf("<S") == 0) {
					continue;
				}
				if (mode != 1 && deviceName.indexOf("<P") == 0) {
					continue;
				}
				if (mode != 0 && deviceName.indexOf("<S") == -1 && deviceName.indexOf("<P") == -1) {
					continue;
				}

				// A device reporting zero or fewer channels still gets one tile, for channel 0.
				int channelCount = device.getChanTotal();
				if (channelCount <= 0){
					channelCount = 1;
				}
				for (int chann= 0;chann< channelCount; chann++){
					Camera camera = new Camera(mContext, mInflater);
					camera.setDevice(device, chann);
					mCameraList.add(camera);
					mCameraLayout.addView(camera.getView());
					if (deviceName.equals(selectName) && chann == selectChannel){
						camera.setSelect(true);
					}
				}
				// Positions this device's new tiles by its current status, so online devices end
				// up ahead of offline ones.
				sortCamera(device,device.getStatus());
			}
			// When filtering leaves no tiles, the same invisible placeholder as for an empty
			// device list is added.
			if (mCameraList.size() == 0) {
				Camera camera = new Camera(mContext, mInflater);
				EyeDeviceInfo deviceInfo = new EyeDeviceInfo("test");
				camera.setDevice(deviceInfo, 0);
				camera.getView().setVisibility(View.INVISIBLE);
				mCameraLayout.addView(camera.getView());
			}
			
		}
		cameraMode = mode;
	}
	/**
	 * Mode 0 paints labels black and any other mode white; only existing tiles change, so tiles
	 * from a later rebuild are not recolored.
	 */
	public void setTextColor(int mode){
		if (mCameraList != null){
			int size = mCameraList.size();
			int color;
			if (mode == 0){
				color = Color.BLACK;
			}
			else{
				color = Color.WHITE;
			}
			for (int i = 0; i<size; i++){
				mCameraList.get(i).setTextColor(color);
			}
		}
	}

	/**
	 * One tile bound to a device channel; the container holds the view inflated from layout
	 * camera, returned by getView, not this object.
	 */
	class Camera extends LinearLayout {

		class mOnClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// The listener gets the toggled state first. A selected tile is then cleared
				// together with the remembered selection; otherwise it becomes the only
				// highlighted tile and its name and channel are remembered.
				mListener.onSelectCamera(mEyeDevice,channel, !mSelect);
				if (mSelect) {
					setSelect(false);
					selectName = "";
					selectChannel = 0;
				} else {
					onSelectCamera(Camera.this);
					selectName = mEyeDevice.getDeviceName();
					selectChannel = channel;
				}
			}
		}

		private EyeDeviceInfo mEyeDevice;
		private int channel;
		private View mCamera;
		private ImageView cameraImage;
		private ImageView stateImage;
		private ImageView focusView;
		private TextView cameraName;
		private TextView cameraChan;
		private int status;
		private boolean mSelect;

		public Camera(Context context, LayoutInflater mInflater) {
			super(context);
			CameraLayout.this.mContext = context;
			mCamera = mInflater.inflate(R.layout.camera, null);
			cameraImage = (ImageView) mCamera
					.findViewById(R.id.camera_tumbanail_image);
			stateImage = (ImageView) mCamera.findViewById(R.id.state_image);
			cameraName = (TextView) mCamera.findViewById(R.id.camera_name_text);
			cameraChan = (TextView) mCamera.findViewById(R.id.camera_chan_text);
			focusView = (ImageView) mCamera.findViewById(R.id.focus_view);
			focusView.setVisibility(INVISIBLE);
			RelativeLayout editLayout1 = (RelativeLayout) mCamera.findViewById(R.id.camera);
			editLayout1.setOnClickListener(new mOnClickListener());
			// Stays -1 until setDevice copies the device's status.
			status = -1;
		}
		public int getStatus() {
			return status;
		}

		public View getView() {
			return mCamera;
		}

		public EyeDeviceInfo getDevice() {
			return mEyeDevice;
		}

		public int getChannel(){
			return channel;
		}

		/**
		 * The label is the text after the first '>', so "<P>Door" shows "Door"; the channel text
		 * is 1-based, so channel 0 shows "-1". Thumbnail and status icon are then loaded from the
		 * device.
		 */
		public void setDevice(EyeDeviceInfo deviceInfo,int channel) {
			this.mEyeDevice = deviceInfo;
			this.channel = channel;
			String deviceName = mEyeDevice.getDeviceName();
			int pos = deviceName.indexOf(">");
			if (pos != -1) {
				deviceName = deviceName.substring(pos + 1);
			}
			cameraName.setText(deviceName);
			cameraChan.setText("-" + (channel + 1));
			setTumbanailPath();
			this.onStatus(mEyeDevice.getStatus());
		}

		/**
		 * Uses the UID, or the device name when the UID is empty, plus a 1-based channel: UID
		 * "ABC" on channel 0 gives "ABC(CH1).png" in savePath. If the file is missing or cannot be
		 * decoded, the tile keeps its current image.
		 */
		public void setTumbanailPath(){
			String uniqueName = mEyeDevice.getUID();
			if(uniqueName.equals("")){
				uniqueName = mEyeDevice.getDeviceName();
			}
			String filename = uniqueName + "(CH" + (channel + 1) + ")"+ ".png";
			String filePath = FileManager.getProjectPath() + File.separator + savePath +  File.separator + filename;
			Bitmap tumBitmap = BitmapFactory.decodeFile(filePath);
			if (tumBitmap != null){
				cameraImage.setImageBitmap(tumBitmap);
			}
		}

		/**
		 * 1, 0 and -1 pick the icon_state_g, icon_state_r and icon_state_y backgrounds; any other
		 * value keeps the old icon but is still stored.
		 */
		public void onStatus(int status) {
			if (status == 1) {
				stateImage.setBackgroundResource(R.drawable.icon_state_g);
			} else if (status == 0) {
				stateImage.setBackgroundResource(R.drawable.icon_state_r);
			} else if (status == -1) {
				stateImage.setBackgroundResource(R.drawable.icon_state_y);
			}
			this.status = status;
		}

		/**
		 * Only a real change toggles the focus overlay, so repeated calls with the same value do
		 * nothing.
		 */
		public void setSelect(boolean select) {
			if (mSelect != select) {
				if (select) {
					focusView.setVisibility(VISIBLE);
				} else {
					focusView.setVisibility(INVISIBLE);
				}
				mSelect = select;
			}
		}
		public void setTextColor(int color){
			cameraName.setTextColor(color);
			cameraChan.setTextColor(color);
		}
	}

	/**
	 * Adding 0.5 before truncation rounds to nearest: 20 dp at density 1.5 gives 30.5, stored as
	 * 30.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding: 45 px at density 1.5 gives 30.5, returned as 30.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * isChecked is true when a tile becomes selected, including through onPlayCamera, and false
	 * when a tap clears it.
	 */
	public interface CameraCallBack {

		public void onSelectCamera(EyeDeviceInfo cameraDevice, int channel, boolean isChecked);

	}

}
