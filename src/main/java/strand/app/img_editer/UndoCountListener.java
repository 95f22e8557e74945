/*
 * Applies the picked size: index 22 turns on measureMemory and hides the menu, plain numbers
 * resize the history with isExternal false, and '(SD)' entries resize with isExternal true.
 * Settings are then saved and labels refreshed.
 */
package strand.app.img_editer;

import android.content.DialogInterface;

class UndoCountListener implements DialogInterface.OnClickListener {
	final UndoCountDialog parent;
	private final String[] list;

	UndoCountListener(UndoCountDialog p, String[] list) {
		this.parent = p;
		this.list = list;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 'Auto' is matched by index first; e.g. index 3 ('4') fails it and resizes to 4.
		if (which == 22) {
			// オートメニュー表示
			AppSettings.measureMemory = true;
			AppSettings.setMenuVisible(false);
			dialog.cancel();
		} else if (ImageEditUtil.isInteger(list[which])) {
			// 通常
			UndoHistory.isExternal = false;
			// '(SD)' labels must fail isInteger to reach the fixed-size branches below.
			UndoHistory.resizeHistory(Integer.valueOf(list[which]));
		} else if (which == 15) {
			// (SD) 5
			UndoHistory.isExternal = true;
			UndoHistory.resizeHistory(5);
		} else if (which == 16) {
			// (SD) 10
			UndoHistory.isExternal = true;
			UndoHistory.resizeHistory(10);
		} else if (which == 17) {
			// (SD) 15
			UndoHistory.isExternal = true;
			UndoHistory.resizeHistory(15);
		} else if (which == 18) {
			// (SD) 20
			UndoHistory.isExternal = true;
			UndoHistory.resizeHistory(20);
		} else if (which == 19) {
			// (SD) 30
			UndoHistory.isExternal = true;
			UndoHistory.resizeHistory(30);
		} else if (which == 20) {
			// (SD) 40
			UndoHistory.isExternal = true;
			UndoHistory.resizeHistory(40);
		} else if (which == 21) {
			// (SD) 50
			UndoHistory.isExternal = true;
			UndoHistory.resizeHistory(50);
		}

		// Saved for every choice, including 'Auto'.
		ImageEditUtil.saveData();
		AppSettings.refreshLabels();
		dialog.cancel();
	}
}
