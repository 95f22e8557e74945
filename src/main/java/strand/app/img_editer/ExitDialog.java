/*
 * Asks in the current language whether to exit and passes the picked index to ExitOnClickListener.
 * The dialog can also be dismissed without a choice.
 */
package strand.app.img_editer;

import android.app.AlertDialog;
import android.view.View;

// 終了ダイアログの処理
class ExitDialog implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		String title = "";
		String[] list = new String[0];

		if (AppSettings.languageIndex == 0) {
			title = "終了しますか？";
			list = new String[] { "はい", "いいえ" };
		} else if (AppSettings.languageIndex == 1) {
			title = "Exit?";
			list = new String[] { "Yes", "No" };
		}

		// 選択後の処理
		new AlertDialog.Builder(ImageEditUtil.context)
		.setTitle(title)
		.setCancelable(true) // 「戻るキー」でダイアログを閉じられるか
		.setItems(list, new ExitOnClickListener(this))
		.show();
	}
}
