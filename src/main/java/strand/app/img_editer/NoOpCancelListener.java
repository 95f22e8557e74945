/*
 * Dialog cancel listener whose handler ignores the cancel event.
 */
package strand.app.img_editer;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		// No Operation
		;
	}
}
