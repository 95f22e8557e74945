/*
 * Cancelling the file-name dialog does nothing here; the dialog just closes.
 */
package strand.app.img_editer;

import android.content.DialogInterface;

class SaveCancelListener implements DialogInterface.OnCancelListener {
	final SaveDialog parent;

	SaveCancelListener(SaveDialog p) {
		this.parent = p;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
