/*
 * Lists 23 undo sizes: 1 to 15, seven '(SD)' sizes from 5 to 50, then 'Auto'. The same array goes
 * to UndoCountListener so a picked index maps back to its label.
 */
package strand.app.img_editer;

import android.app.AlertDialog;
import android.view.View;

class UndoCountDialog implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		String title = "";

		if (AppSettings.languageIndex == 0) {
			title = "元に戻せる回数";
		} else if (AppSettings.languageIndex == 1) {
			title = "Undo cache";
		}

		final String[] list = {
			"1", "2", "3", "4", "5",
			"6", "7", "8", "9", "10",
			"11", "12", "13", "14", "15",
			"(SD) 5", "(SD) 10", "(SD) 15", "(SD) 20", "(SD) 30",
			"(SD) 40", "(SD) 50", "Auto"
		};

		// 選択後の処理
		new AlertDialog.Builder(ImageEditUtil.context)
		.setTitle(title)
		.setCancelable(true)
		.setItems(list, new UndoCountListener(this, list))
		.show();
	}
}
