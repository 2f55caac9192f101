/*
 * Holds IsEditingCallBack, which adapters ask whether delete markers should show.
 */
package com.ui.pack;

public class FileManageCallback {

	public interface IsEditingCallBack {
		public boolean getIsEditing();
	}
}
