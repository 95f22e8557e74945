package strand.app.img_editer;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: starts Img_editerActivity as the host does, feeds it touches and keys, and waits
 * for the program's own drawing loop to take them in.
 */
class Editor {
	final ActivityController<Img_editerActivity> controller;
	final Img_editerActivity activity;

	private Editor() {
		// The program keeps its state in static fields; a new start begins from a clean editor.
		LayerStore.layers = new Layer[9];
		LayerStore.selectedIndex = -1;
		UndoHistory.cursor = -1;
		UndoHistory.count = 0;
		UndoHistory.lastApplied = -1;
		AppSettings.visible = false;
		BannerTask.bannerMode = false;
		ToolHelp.helpActive = false;
		TouchHandler.touching = false;
		TouchHandler.dragged = false;
		TouchHandler.drawingLine = false;
		controller = Robolectric.buildActivity(Img_editerActivity.class).setup();
		activity = controller.get();
		frames(3);
	}

	static Editor start() {
		return new Editor();
	}

	/** Waits until the loop has posted n more frames, running the main looper meanwhile. */
	void frames(int n) {
		int target = ShadowSurface.frames() + n;
		long end = System.currentTimeMillis() + 20000;
		while (ShadowSurface.frames() < target) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the drawing loop posted no frame");
			}
			ShadowLooper.idleMainLooper();
			SystemClock.sleep(2);
		}
	}

	void touch(int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		activity.onTouchEvent(e);
		e.recycle();
		frames(2);
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void tap(ImageSticker s) {
		tap((s.left + s.right) / 2f, (s.top + s.bottom) / 2f);
	}

	/** Press, a move in steps, and release. */
	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		ShadowLooper.idleMainLooper();
	}

	Bitmap screen() {
		return ShadowSurface.screen();
	}

	/** Ends the drawing loop, as the host does when the surface goes away. */
	void stop() throws InterruptedException {
		Thread t = activity.backgroundThread;
		activity.pendingTask = null;
		activity.backgroundThread = null;
		if (t != null) {
			t.join(5000);
		}
	}
}
