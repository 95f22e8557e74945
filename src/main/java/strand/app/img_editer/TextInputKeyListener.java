/*
 * Key listener for the text input field. On Enter key-down, it hides the soft keyboard, stores the
 * field's text in EditToolbar.inputText and hides the field; on Back key-down, it hides the field
 * and clears inputText.
 */
package strand.app.img_editer;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TextInputKeyListener implements View.OnKeyListener {
	TextInputKeyListener(Img_editerActivity a) {
		activity = a;
	}
	final Img_editerActivity activity;
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if(keyCode == KeyEvent.KEYCODE_ENTER) {
				//IMEの隠す要求
				InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				EditToolbar.inputText = EditToolbar.inputField.getText().toString();
				EditToolbar.inputField.setVisibility(View.INVISIBLE);
				return true;
			}
			else if(keyCode == KeyEvent.KEYCODE_BACK) {
				EditToolbar.inputField.setVisibility(View.INVISIBLE);
				EditToolbar.inputText = null;
			}
		}
		return false;
	}
}
