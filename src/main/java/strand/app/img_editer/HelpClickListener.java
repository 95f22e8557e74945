package strand.app.img_editer;

import android.view.View;

class HelpClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Only sets AppSettings.saveRequested; the click does nothing else.
		AppSettings.saveRequested = true;
	}
;}
