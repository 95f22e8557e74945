/*
 * Dialog click listener that ignores every click, whatever button was pressed.
 */
package strand.app.img_editer;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No Operation
		;
	}
}
