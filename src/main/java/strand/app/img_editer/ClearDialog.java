/*
 * Asks in the current language whether to clear everything and passes item 0 (yes) or 1 (no) to
 * ClearListener. Other languageIndex values give an empty dialog.
 */
package strand.app.img_editer;

import android.app.AlertDialog;
import android.view.View;

class ClearDialog implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		String title = "";
		String[] list = new String[0];

		if (AppSettings.languageIndex == 0) {
			title = "全てクリアしますか？";
			list = new String[] { "はい", "いいえ" };
		} else if (AppSettings.languageIndex == 1) {
			title = "All clear?";
			list = new String[] { "Yes", "No" };
		}

		// 選択後の処理
		new AlertDialog.Builder(ImageEditUtil.context)
		.setTitle(title)
		.setCancelable(true)
		.setItems(list, new ClearListener(this))
		.show();
	}
}
