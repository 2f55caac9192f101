package com.meldenix.idocare;

import common.device.EyeDeviceManager;

// Deletes the current device in the background, then refreshes the list and goes back
class DeleteDeviceThread extends Thread {

	final DeleteConfirmListener listener;

	DeleteDeviceThread(DeleteConfirmListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs off the UI thread. The list is refreshed and Back called only when deleteDevice returns
	 * true.
	 */
	public void run() {
		EyeDeviceManager manager = EyeDeviceManager.getInstance();

		assert (manager.isLoaded());

		if (this.listener.add.deleteDevice(manager,
				this.listener.add.current1)) {
			manager.updataDeviceList();
			this.listener.add.Back();
		}
	}
}
