/*
 * Opens a dialog with one text field for a file name and a single confirm button labelled in the
 * current language. SaveListener reads the field on confirm, and cancelling goes to
 * SaveCancelListener.
 */
package strand.app.img_editer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

// JPEG保存ダイアログ
class SaveDialog implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		String title = "";
		String buttonText = "";

		if (AppSettings.languageIndex == 0) {
			title = "ファイル名";
			buttonText = "保存";
		} else if (AppSettings.languageIndex == 1) {
			title = "Filename";
			buttonText = "OK";
		}

		// 選択後の処理
		final EditText dialogEdit = new EditText(ImageEditUtil.context);
		AlertDialog.Builder ad = new AlertDialog.Builder(ImageEditUtil.context);
		ad.setTitle(title);
		ad.setView(dialogEdit);
		ad.setPositiveButton(buttonText,
				new SaveListener(this, dialogEdit));
		ad.setOnCancelListener(new SaveCancelListener(this));
		ad.show();
	}
}
