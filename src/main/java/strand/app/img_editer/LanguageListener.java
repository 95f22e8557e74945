/*
 * Stores the picked item as AppSettings.languageIndex, where 0 and 1 select the two label sets the
 * dialogs use, then saves and relabels.
 */
package strand.app.img_editer;

import android.content.DialogInterface;

class LanguageListener implements DialogInterface.OnClickListener {
	final LanguageClickListener parent;

	LanguageListener(LanguageClickListener listener) {
		parent = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppSettings.languageIndex = which;
		ImageEditUtil.saveData();
		AppSettings.refreshLabels();
		dialog.cancel();
	}
}
