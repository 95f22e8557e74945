package strand.app.img_editer;

import android.view.View;

class HelpClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Only sets AppSettings.helpRequested; the click does nothing else.
		AppSettings.helpRequested = true;
	}
;}
