/*
 * Drives Img_editerActivity under Robolectric as the host and a user would, and keeps pace with
 * the activity's background drawing thread by watching the frame count from ShadowSurface. start()
 * resets the program's static state, builds the activity and waits for backgroundThread. Every
 * input helper sends a MotionEvent, waits in taken() for the loop to read it, then calls frames(3)
 * so the screen is redrawn before assertions. open() plays the gallery side through Media. stop()
 * must run after each test to end the thread and clear stopRequested.
 */
package strand.app.img_editer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts Img_editerActivity as the host does, feeds it touches and keys, and waits
 * for the program's own drawing loop to take them in.
 */
class Editor {
	/**
	 * The host's MediaStore: it takes the program's inserts and answers the picked image's Uri
	 * with its file path (DATA) and ORIENTATION, as the gallery does.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Used both as the DATA column answer and as the file that openFile opens. open() sets it
		 * before delivering the picker result.
		 */
		static String path;
		/**
		 * Returned for any query whose first projected column is not DATA.
		 */
		static int orientation;
		/**
		 * Collects every insert in call order. The Editor constructor clears it so each test
		 * starts empty.
		 */
		static final List<ContentValues> inserted = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only projection[0] is read and each row holds one value, so every query is answered
			// with a single column; selection, args and order are ignored.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { projection[0].equals(MediaStore.Images.Media.DATA) ? path : (Object) orientation });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the file at path read-only whatever Uri is asked for.
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			// Ids follow the insert count: the first insert returns uri/1, the second uri/2.
			return ContentUris.withAppendedId(uri, inserted.size());
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			// Reports that no rows were changed; nothing is stored.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	final Img_editerActivity activity;

	private Editor() {
		// The program keeps its state in static fields; a new start begins from a clean editor.
		LayerStore.layers = new Layer[9];
		LayerStore.selectedIndex = -1;
		UndoHistory.isExternal = false;
		Media.inserted.clear();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		AppSettings.visible = false;
		AppSettings.measureMemory = false;
		AppSettings.helpRequested = false;
		AppSettings.languageIndex = 0;
		AppSettings.backKeyState = 0;
		// Also empties the history.
		UndoHistory.resizeHistory(1);
		BannerTask.bannerMode = false;
		BannerTask.lastResult = "";
		BannerTask.materialBanners = new Bitmap[2];
		BannerTask.materialIndex = new int[] {-1, -1};
		ToolHelp.helpActive = false;
		TouchHandler.touching = false;
		TouchHandler.dragged = false;
		TouchHandler.pinching = false;
		LayerButtons.selectedIndex = -1;
		LayerButtons.pressedIndex = -1;
		LayerButtons.layerTouched = false;
		EditToolbar.touchHit = false;
		ToolButtons.selected = false;
		EffectButtons.selected = false;
		PenPanel.drawing = false;
		StrokeToolPanel.isPressed = false;
		PenWidthPicker.drawing = false;
		WidthPanel.drawing = false;
		StampToolbar.touching = false;
		// setup() carries the activity through create, start and resume before get() returns it.
		activity = Robolectric.buildActivity(Img_editerActivity.class).setup().get();
		// The host creates the surface once the view is attached; the loop then draws.
		long end = System.currentTimeMillis() + 20000;
		while (activity.backgroundThread == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			sleep();
		}
		// Lets the first screens be drawn before any test reads pixels or button positions.
		frames(3);
	}

	static Editor start() {
		return new Editor();
	}

	/**
	 * Waits until the loop has posted n more frames, running the main looper meanwhile. A tool
	 * loop that sleeps until the next touch posts none: a loop thread asleep (or ended, or none)
	 * with no new frame for a while counts as done too.
	 */
	void frames(int n) {
		// The target is relative, so earlier frames never count toward this wait.
		int target = ShadowSurface.frames() + n;
		int last = ShadowSurface.frames();
		long end = System.currentTimeMillis() + 20000;
		// Starts at now, which gives an idle loop its 150 ms grace before the early return below.
		long lastFrame = System.currentTimeMillis();
		while (ShadowSurface.frames() < target) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the drawing loop posted no frame");
			}
			ShadowLooper.idleMainLooper();
			sleep();
			if (ShadowSurface.frames() != last) {
				last = ShadowSurface.frames();
				lastFrame = System.currentTimeMillis();
			}
			// A null activity is treated the same as having no loop.
			Thread loop = activity == null ? null : activity.backgroundThread;
			// No loop at all: it was stopped, as it is while a started page covers the editor.
			Thread.State state = loop == null ? Thread.State.TERMINATED : loop.getState();
			// Example: a thread in TIMED_WAITING whose frame count has not changed for more than
			// 150 ms ends the wait early, even below the target. A RUNNABLE thread only ever ends
			// it by reaching the target or by the 20 s error.
			if ((state == Thread.State.TIMED_WAITING || state == Thread.State.TERMINATED)
					&& System.currentTimeMillis() - lastFrame > 150) {
				return;
			}
		}
	}

	/**
	 * Waits until the loop has taken the last touch in. The editor loop clears moved when it reads
	 * a touch; a tool loop that owns the screen doesn't, so a few posted frames do there. With no
	 * loop running there is nothing to wait for.
	 */
	void taken() {
		// Caps the wait at three new frames for tool loops that never clear moved.
		int target = ShadowSurface.frames() + 3;
		long end = System.currentTimeMillis() + 20000;
		// Returns as soon as moved is false or the cap is reached; it never waits on a thread that
		// is dead or missing.
		while (TouchHandler.moved && ShadowSurface.frames() < target) {
			Thread loop = activity.backgroundThread;
			if (loop == null || !loop.isAlive()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the loop never took the touch in");
			}
			ShadowLooper.idleMainLooper();
			sleep();
		}
	}

	/** Sleeps in real time: on Robolectric's paused clock SystemClock.sleep returns at once. */
	private static void sleep() {
		try {
			// A short 2 ms real-time pause between looper runs keeps the polling from spinning.
			Thread.sleep(2);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/** Lets the loop draw until the condition holds, as a person waits for a long step to end. */
	void until(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before each frame. A single frames(1) call can itself take up
		// to 20 s, so the total may pass the deadline.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the loop never got there");
			}
			frames(1);
		}
		// Three more frames let the screen catch up with the state the condition saw.
		frames(3);
	}

	void touch(int action, float x, float y) {
		// taken() runs before frames(3), so the counted frames come after the loop has read this
		// touch.
		send(action, x, y);
		taken();
		frames(3);
	}

	void send(int action, float x, float y) {
		// Down time and event time are both the current Robolectric uptime, and metaState is 0.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		activity.onTouchEvent(e);
		e.recycle();
	}

	/** A two-finger event: pointer 0 at (x0, y0), pointer 1 at (x1, y1). */
	void pointer(int action, float x0, float y0, float x1, float y1) {
		// Pointer 0 keeps the default id 0, and pointer 1 gets id 1.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		long t = SystemClock.uptimeMillis();
		// The arguments are pointerCount 2, no buttons, x and y precision 1, and zero for device,
		// edge flags, source and flags; the action value is passed through unchanged.
		MotionEvent e = MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		activity.onTouchEvent(e);
		e.recycle();
		taken();
		frames(3);
	}

	/** Two fingers spread apart: pointer 1 rests 200 below (x, y) while pointer 0 moves up by d. */
	void spread(float x, float y, float d) {
		// Example: spread(200, 300, 50) starts the fingers 200 apart and ends them 250 apart, a
		// factor of 1.25.
		touch(MotionEvent.ACTION_DOWN, x, y);
		pointer(MotionEvent.ACTION_POINTER_DOWN, x, y, x, y + 200);
		pointer(MotionEvent.ACTION_MOVE, x, y - d, x, y + 200);
		touch(MotionEvent.ACTION_UP, x, y - d);
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void tap(ImageSticker s) {
		// Taps the sticker's centre; dividing by 2f keeps the half pixel when the edges sum to an
		// odd number.
		tap((s.left + s.right) / 2f, (s.top + s.bottom) / 2f);
	}

	/** Press, a move in steps, and release. */
	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Moves in quarter steps: drag(0, 0, 100, 0) sends moves at 25, 50, 75 and 100, so the
		// last move equals the release point.
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	void key(int code) {
		// Sends a key down and up, then runs the main looper once; unlike touch(), it does not
		// wait for frames.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		ShadowLooper.idleMainLooper();
	}

	/** The host takes the surface away (another activity covers the editor). */
	void surfaceDestroyed() {
		// The surface view must be the first child of rootLayout, or the cast fails.
		EditorSurfaceView view = (EditorSurfaceView) activity.rootLayout.getChildAt(0);
		view.surfaceDestroyed(view.getHolder());
	}

	/** The host gives the surface back. */
	void surfaceCreated() {
		EditorSurfaceView view = (EditorSurfaceView) activity.rootLayout.getChildAt(0);
		view.surfaceCreated(view.getHolder());
		// Two frames show that the loop is drawing again.
		frames(2);
	}

	Bitmap screen() {
		return ShadowSurface.screen();
	}

	static int layerCount() {
		int n = 0;
		for (Layer l : LayerStore.layers) {
			// Null slots and layers without a bitmap are not counted.
			if (l != null && l.bitmap != null) n++;
		}
		return n;
	}

	static Layer selected() {
		// selectedIndex is mapped to an array slot through findLayerIndex before the array is
		// indexed.
		return LayerStore.layers[LayerStore.findLayerIndex(LayerStore.selectedIndex)];
	}

	/** The colour of the selected layer at a screen point. */
	static int at(float x, float y) {
		// Passes the slot index from findLayerIndex and the screen coordinates on to pixelAtLocal.
		return LayerStore.pixelAtLocal(LayerStore.findLayerIndex(LayerStore.selectedIndex), x, y);
	}

	static File writeImage(String path, int w, int h, int color) throws Exception {
		File f = new File(path);
		// Any missing directories are created; ones that already exist are left as they are.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// A marker pixel at the top left tells how the picture was turned.
		b.setPixel(0, 0, Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so every colour reads back exactly; the quality argument has no
			// effect for PNG.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Taps "open a photo" and answers the picker with the file, as the gallery does. */
	void open(File f, int orientation) throws Exception {
		// layerButtons[2] is the button that opens the picker.
		ImageSticker b = LayerButtons.layerButtons[2];
		// Presses 5 px inside the button's top-left corner.
		touch(MotionEvent.ACTION_DOWN, b.left + 5, b.top + 5);
		// The loop opens the picker and ends there.
		send(MotionEvent.ACTION_UP, b.left + 5, b.top + 5);
		// Waits up to 10 s for the loop thread to end, and goes on even if it has not.
		activity.backgroundThread.join(10000);
		// Takes the started intent off Robolectric's queue, so a later call will not see it again.
		Intent picked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picked.getAction());
		// The picker covers the editor: the surface goes away and comes back with the result.
		surfaceDestroyed();
		Media.path = f.getAbsolutePath();
		Media.orientation = orientation;
		// Request code 0 is used; the data Uri is under the media authority, so the program's DATA
		// and ORIENTATION queries are answered by Media.
		activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		surfaceCreated();
	}

	/** Ends the drawing loop, as the host does when the surface goes away, and any tool loop in it. */
	@SuppressWarnings("deprecation")
	void stop() throws InterruptedException {
		Thread t = activity.backgroundThread;
		// Clearing pendingTask and backgroundThread first means that nothing left queued is picked
		// up again while the old thread ends.
		activity.pendingTask = null;
		activity.backgroundThread = null;
		ImageEditUtil.stopRequested = true;
		if (t != null) {
			// Waits up to 3 s for the thread to notice stopRequested.
			t.join(3000);
			// A tool loop with no way out (one a failed test left open) is ended here.
			if (t.isAlive()) {
				t.stop();
				t.join(3000);
			}
		}
		// Cleared again so the next Editor.start() begins without a pending stop.
		ImageEditUtil.stopRequested = false;
	}
}
