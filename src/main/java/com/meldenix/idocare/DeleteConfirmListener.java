/*
 * Handles a click from the delete-confirmation dialog by starting a background thread that deletes
 * the given GooLinkAdd's device.
 */
package com.meldenix.idocare;

import android.content.DialogInterface;

class DeleteConfirmListener implements
		DialogInterface.OnClickListener {
	final GooLinkAdd add;

	DeleteConfirmListener(GooLinkAdd gooLinkAdd) {
		this.add = gooLinkAdd;
	}

	public void onClick(DialogInterface dialog, int which) {
		new DeleteDeviceThread(this).start();
	}
}
