/*
 * Switches to the banner screen and hides the settings menu, so touches go to banner links.
 */
package strand.app.img_editer;

import android.view.View;

// バナー表示ボタンの処理
class BannerToggleListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		BannerTask.bannerMode = true;
		AppSettings.setMenuVisible(false);
	}
}
