/*
 * On "yes" empties layer slots 0 to 8 and resets the undo history to empty; any other choice only
 * closes the dialog.
 */
package strand.app.img_editer;

import android.content.DialogInterface;

class ClearListener implements DialogInterface.OnClickListener {
	final ClearDialog parent;

	ClearListener(ClearDialog p) {
		this.parent = p;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			for (int i = 0; i < 9; i++) {
				LayerStore.layers[i] = null;
			}

			UndoHistory.cursor = -1;
			UndoHistory.count = 0;
			UndoHistory.lastApplied = -1;
		}
		dialog.cancel();
	}
}
