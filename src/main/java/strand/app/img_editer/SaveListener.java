/*
 * Saves the edited image as a JPEG under the typed name and reports the outcome in a toast in the
 * current language.
 */
package strand.app.img_editer;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

class SaveListener implements DialogInterface.OnClickListener {
	final SaveDialog parent;
	private final EditText dialogEdit;

	SaveListener(SaveDialog p, EditText dialogEdit) {
		this.parent = p;
		this.dialogEdit = dialogEdit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String tmpText = dialogEdit.getText().toString();
		// An empty name saves nothing and only shows a prompt.
		if (tmpText != null && !tmpText.equals("")) {
			// JPEGで保存
			int origIndex = LayerStore.selectedIndex;
			// selectedIndex is set to -1 only for the render and put back at once, so the
			// selection itself is unchanged.
			LayerStore.selectedIndex = -1;
			Bitmap jpegBitmap = ImageEditTools.renderEditedBitmap();
			// Called with Color.TRANSPARENT and opaque white, since JPEG stores no alpha.
			jpegBitmap = ImageEditTools.fillTransparentPixels(jpegBitmap, Color.TRANSPARENT,
					Color.argb(255, 255, 255, 255));
			LayerStore.selectedIndex = origIndex;

			if (jpegBitmap == null) {
				// エラーメッセージ
				if (AppSettings.languageIndex == 0) {
					Toast.makeText(ImageEditUtil.context, "画像が無効です。",
							2000).show();
				} else if (AppSettings.languageIndex == 1) {
					Toast.makeText(ImageEditUtil.context, "Image is invalid.",
							2000).show();
				}
			} else {
				// '.jpg' is appended, e.g. 'photo' becomes 'photo.jpg' in PhotoEditerData; a null
				// Uri is reported as a bad file name.
				Uri jpegFile = AppSettings.saveJpeg(ImageEditUtil.context.
						getContentResolver(),
						jpegBitmap, "PhotoEditerData",
						tmpText + ".jpg");

				if (jpegFile != null) {
					// 「保存しました。」メッセージ
					if (AppSettings.languageIndex == 0) {
						Toast.makeText(ImageEditUtil.context, "保存しました。",
								2000).show();
					} else if (AppSettings.languageIndex == 1) {
						Toast.makeText(ImageEditUtil.context, "Complete.",
								2000).show();
					}
				} else {
					// エラーメッセージ
					if (AppSettings.languageIndex == 0) {
						Toast.makeText(ImageEditUtil.context, "ファイル名が不正です。",
								2000).show();
					} else if (AppSettings.languageIndex == 1) {
						Toast.makeText(ImageEditUtil.context, "Filename is invalid.",
								2000).show();
					}
				}
			}
		} else {
			// エラーメッセージ
			if (AppSettings.languageIndex == 0) {
				Toast.makeText(ImageEditUtil.context,
						"ファイル名を入力してください。", 2000)
						.show();
			} else if (AppSettings.languageIndex == 1) {
				Toast.makeText(ImageEditUtil.context,
						"Please enter the name of the file.", 2000)
						.show();
			}
		}
	}
}
