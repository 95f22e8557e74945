/*
 * Opens a cancelable list dialog titled Language that offers Japanese and English, and passes the
 * chosen item to a LanguageListener built with this listener.
 */
package strand.app.img_editer;

import android.app.AlertDialog;
import android.view.View;

class LanguageClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		String[] choices = {"日本語", "English"};
		new AlertDialog.Builder(ImageEditUtil.context)
	        .setTitle("Language")
	        .setCancelable(true)
	        .setItems(choices, new LanguageListener(this))
	        .show();
	}
;}
