/*
 * Hosts the editor. onCreate sets up a fullscreen, orientation-locked window, fills the shared
 * ImageEditUtil globals from the display, initialises toolbars and loads saved settings. It then
 * starts the key-file and banner-list fetches and stacks the drawing surface, a hidden text field
 * and the menu buttons in one FrameLayout. Key events switch between the settings menu, the banner
 * screen, text entry and a hidden-buttons state, and touches either open a banner link or go to
 * TouchHandler. Picked images return through onActivityResult and become a new layer with an undo
 * entry, and since state lives in other classes' static fields, onCreate must run before any
 * handler.
 */
package strand.app.img_editer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.InputStream;

// 画像エディタのメインアクティビティ
public class Img_editerActivity extends Activity {
	
	boolean active = true;

	// 待機中の処理を実行するスレッド
	Thread backgroundThread = null;
	/**
	 * backgroundThread is built from pendingTask on the first key-up or touch that finds
	 * pendingTask set and no thread yet.
	 */
	Runnable pendingTask = null;

	// 画面向きの固定
	private void lockOrientation(boolean enable) {
		// Locks to whichever of landscape or portrait is current; false releases the lock.
		if (enable) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Asks the system for any image; the result returns to onActivityResult with request code 0.
	 */
	public void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 0);
	}

	// レイアウト保持用
	FrameLayout rootLayout;

	// 下部バナー
	a.a.a.a.c adBanner;

	// キーイベントの処理
	private Boolean[] savedFlags = new Boolean[4];
	/**
	 * savedFlags keeps the four flags from before Back hid the buttons; flagsSaved stops a
	 * repeated key-down from overwriting them with the already-hidden values.
	 */
	private Boolean flagsSaved = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// On Back key-down the first matching case wins: nothing while menu or banners show, close
		// text entry, exit if backKeyState is 1, else hide the buttons once; Back is always
		// consumed.
		if (e.getAction() == KeyEvent.ACTION_DOWN) {
			switch (e.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// メニュー・バナー表示中は処理しない
				if (AppSettings.visible || BannerTask.bannerMode) {
				// 文字入力中の場合
				} else if (EditToolbar.inputField.getVisibility() == View.VISIBLE) {
					EditToolbar.inputField.setVisibility(View.INVISIBLE);
					EditToolbar.inputText = null;
				} else if (AppSettings.backKeyState == 1) {
					// アプリ終了
					System.exit(0);
					// ボタンを非表示にする
				} else if (!flagsSaved) {
					flagsSaved = true;
					savedFlags[0] = ToolButtons.visible;
					savedFlags[1] = EffectButtons.visible;
					savedFlags[2] = EditToolbar.enabled;
					savedFlags[3] = LayerButtons.enabled;

					ToolButtons.visible = false;
					EffectButtons.visible = false;
					EditToolbar.enabled = false;
					LayerButtons.enabled = false;
				}
				return true;
			}
		}

		if (e.getAction() == KeyEvent.ACTION_UP) {
			// 待機中の処理をスレッドで開始
			if (backgroundThread == null && pendingTask != null) {
				backgroundThread = new Thread(pendingTask);
				backgroundThread.start();
			}

			switch (e.getKeyCode()) {
			// Back key-up closes the menu and detaches adBanner, or turns the banner screen back
			// into the menu, or restores the saved flags.
			case KeyEvent.KEYCODE_BACK:
				// 文字入力中は処理しない
				if (EditToolbar.inputField.getVisibility() == View.VISIBLE) {

				} else if (AppSettings.visible) {
					rootLayout.removeView(adBanner);
					AppSettings.setMenuVisible(false);
				} else if (BannerTask.bannerMode) {
					BannerTask.bannerMode = false;
					AppSettings.setMenuVisible(true);
				} else if (flagsSaved) {
					// Only a key-down that hid the buttons filled savedFlags; a Back that only
					// closed the text field restores nothing.
					flagsSaved = false;

					ToolButtons.visible = savedFlags[0];
					EffectButtons.visible = savedFlags[1];
					EditToolbar.enabled = savedFlags[2];
					LayerButtons.enabled = savedFlags[3];
				}
				return true;
			// Menu from the menu or banner screen detaches adBanner and returns to the editor;
			// from the editor it attaches adBanner along the bottom and opens the menu.
			case KeyEvent.KEYCODE_MENU:
				// メニュー表示中
				if (AppSettings.visible) {
					rootLayout.removeView(adBanner);
					AppSettings.setMenuVisible(false);
					// バナー表示
				} else if (BannerTask.bannerMode) {
					rootLayout.removeView(adBanner);
					BannerTask.bannerMode = false;
				} else {
					// The bottom strip is one twelfth of the screen high, e.g. 800 gives 66 after
					// integer division.
					FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(
							ImageEditUtil.screenWidth, ImageEditUtil.screenHeight / 12);
					p1.gravity = Gravity.BOTTOM;

					// 下部バナー
					rootLayout.addView(adBanner, p1);
					AppSettings.setMenuVisible(true);
				}
				return true;
			}
		}

		// Other keys and actions fall through to normal dispatch.
		return super.dispatchKeyEvent(e);
	}

	// 写真を選択した場合の処理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception along the way, e.g. from a null cursor, is swallowed and the pick is
		// ignored.
		try {
			if (requestCode == 0 && resultCode == RESULT_OK) {
				ContentResolver cr = getContentResolver();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cu = cr.query(data.getData(), proj, null, null, null);
				cu.moveToFirst();

				// 画像の向きの情報を取得する
				Cursor orientCursor = MediaStore.Images.Media.query(cr,
						data.getData(),
						new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
						null, null);
				orientCursor.moveToFirst();
				int orientation = orientCursor.getInt(0);

				// 大きさ・向きを調整してビットマップを読み込む
				Bitmap loadedBitmap = ImageEditTools.loadScaledBitmap(cu.getString(0),
						orientation);
				String[] dirs = cu.getString(0).split("/");

				// 選択中のレイヤの上にレイヤを追加
				InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
				// The new layer goes above the selected one; a negative result means none was
				// added, so no name or undo entry is set.
				int layer = LayerStore.addLayer(loadedBitmap, LayerStore.selectedIndex, -1);

				inputStream.close();

				if (layer >= 0) {
					// Undoの設定
					String fileName = dirs[dirs.length - 1];
					// Drops the last four characters, a dot and three-letter extension; only files
					// under PhotoEditerData/PhotoEditerTmp keep the name, so 'a1.jpg' there
					// becomes 'a1.png', and other files get an empty name.
					fileName = fileName.substring(0, fileName.length() - 4);
					if (cu.getString(0).indexOf("PhotoEditerData/PhotoEditerTmp") > 0)
						LayerStore.layers[layer].name = fileName + ".png";
					else
						LayerStore.layers[layer].name = "";
					// Pushes an undo entry of kind 1 for the new layer.
					UndoHistory.pushState(1, layer, 0, null,
							0, 0, 0, 255, null);
				}
				cu.close();
				orientCursor.close();
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	// Activityが生成されると呼ばれる
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window wnd = getWindow();

		// フルスクリーン
		wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestFeature has to come before setContentView below, or the platform throws.
		wnd.requestFeature(Window.FEATURE_NO_TITLE);

		// ディスプレイを消灯しない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 設定: 縦横の画面に固定する
		lockOrientation(true);

		// ソフトキーボード制御
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(
				InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);

		// 初期化
		WindowManager wm;

		Display disp;
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		disp = wm.getDefaultDisplay();

		// buttonSize is 7% of screen height in integer math, e.g. 800 gives 56; memoryProbeCols is
		// the screen's pixel count.
		ImageEditUtil.context = this;
		ImageEditUtil.screenWidth = disp.getWidth();
		ImageEditUtil.screenHeight = disp.getHeight();
		ImageEditUtil.baseWidth = ImageEditUtil.screenWidth;
		ImageEditUtil.baseHeight = ImageEditUtil.screenHeight;
		ImageEditUtil.memoryProbeCols = ImageEditUtil.screenWidth * ImageEditUtil.screenHeight;
		ImageEditUtil.resources = getResources();
		ImageEditUtil.buttonSize = 7 * ImageEditUtil.screenHeight / 100;

		// メニューの初期化
		ToolButtons.initButtons();
		LayerStore.initStrokePaint();
		EffectButtons.initButtons();
		EditToolbar.initToolbar();

		// フレーム
		FrameOverlay.reset();

		// データ読込
		ImageEditUtil.loadData();

		// キーファイルの取得開始
		ImageEditUtil.keyTask = new KeyFetchTask(ImageEditUtil.context);
		ImageEditUtil.keyTask.execute(new String[] { "http://files.example/app/img_editer_key.txt", "UTF-8" });

		// バナー管理
		ImageEditUtil.bannerTask = new BannerTask();
		// initBanners builds the bitmaps and positions that drawBanners and findBannerUrl index
		// into; the execute arguments are ignored by parseBannerList.
		ImageEditUtil.bannerTask.initBanners();

		// バナーリストをロード
		ImageEditUtil.bannerTask.execute(new String[] { "http://files.example/app/banner_list.txt", "UTF-8" });

		// ビューの登録
		rootLayout = new FrameLayout(this);
		setContentView(rootLayout);

		// Added first, so the text field and buttons added later sit above it in the frame.
		rootLayout.addView(new EditorSurfaceView(this, this), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// エディットタグ
		EditToolbar.inputField = new EditText(this);
		EditToolbar.inputField.setText("");
		EditToolbar.inputField.setVisibility(View.INVISIBLE);
		EditToolbar.inputField.setOnKeyListener(new TextInputKeyListener(this));

		// The text field is two thirds of the screen wide and one tenth high, centred a third of
		// the way down; 480x800 gives 320x80 at top 266.
		FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(
				ImageEditUtil.screenWidth * 2 / 3, ImageEditUtil.screenHeight / 10);
		p2.gravity = Gravity.CENTER_HORIZONTAL;
		p2.leftMargin = 0;
		p2.topMargin = ImageEditUtil.screenHeight / 3;

		rootLayout.addView(EditToolbar.inputField, p2);

		// ボタン登録
		AppSettings.addButtons(rootLayout);

		// 下部バナー
		adBanner = a.a.a.a.c.a(this, 0, 0);
		// adBanner is built here but attached to rootLayout only by the Menu key.
		adBanner.a();
	}

	// ボタン以外の部分のタッチ処理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 待機中の処理をスレッドで開始
		if (backgroundThread == null && pendingTask != null) {
			backgroundThread = new Thread(pendingTask);
			backgroundThread.start();
		}

		// メニュー表示中は処理しない
		if (AppSettings.visible) {
			// Returning false while the menu is up leaves the touch unconsumed.
			return false;
		}

		// バナー表示モードの場合
		if (BannerTask.bannerMode) {
			// クリック
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Only a finger lift counts as a click; a null or empty URL opens nothing.
				String url = BannerTask.findBannerUrl(event.getX(), event.getY());
				if (url != null && !url.equals("")) {
					// URLを開く
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					// After the link opens, backgroundThread is cleared, so the next key-up or
					// touch starts pendingTask in a fresh thread.
					startActivity(i);

					// スレッドの参照を外す
					backgroundThread = null;
				}
			}

			// ステータス返却
			return true;
		}

		// メインの処理
		return TouchHandler.handleTouch(event);
	}
}
