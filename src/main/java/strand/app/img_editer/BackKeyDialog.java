/*
 * Shows a two-item dialog that chooses what the Back key does. The title and items come from
 * AppSettings.languageIndex, and the picked index goes to BackKeyListener.
 */
package strand.app.img_editer;

import android.app.AlertDialog;
import android.view.View;

class BackKeyDialog implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		String title = "";
		String[] list = new String[0];

		// Any languageIndex other than 0 or 1 leaves an empty title and no items.
		if (AppSettings.languageIndex == 0) {
			title = "Backキー";
			list = new String[] { "非表示", "終了" };
		} else if (AppSettings.languageIndex == 1) {
			title = "Back key";
			list = new String[] { "Invisible", "Exit" };
		}

		// 選択後の処理
		new AlertDialog.Builder(ImageEditUtil.context)
		.setTitle(title)
		.setCancelable(true)
		.setItems(list, new BackKeyListener(this))
		.show();
	}
}
