/*
 * Stores the picked index as AppSettings.backKeyState, where 1 makes Back exit the activity and 0
 * makes it hide the buttons, then saves and relabels.
 */
package strand.app.img_editer;

import android.content.DialogInterface;

class BackKeyListener implements DialogInterface.OnClickListener {
	final BackKeyDialog parent;

	BackKeyListener(BackKeyDialog p) {
		this.parent = p;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppSettings.backKeyState = which;
		ImageEditUtil.saveData();
		AppSettings.refreshLabels();
		dialog.cancel();
	}
}
