// Stand-in for the device's display surface, a Robolectric shadow of SurfaceView (registered in
// robolectric.properties). On a device the system hands the view a surface and calls surfaceCreated
// once it is attached; this does the same, and its holder draws into a back buffer that
// unlockCanvasAndPost copies into the screen bitmap that tests and Launch read.
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

@Implements(SurfaceView.class)
public class ShadowSurface extends ShadowView {
	private static final Object frameLock = new Object();
	private static Bitmap screen;
	private static int frames;

	private final Holder holder = new Holder();

	/** A copy of the last posted frame, or null before the first one. */
	public static Bitmap screen() {
		synchronized (frameLock) {
			return screen == null ? null : screen.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/** How many frames have been posted so far. */
	public static int frames() {
		synchronized (frameLock) {
			return frames;
		}
	}

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		// The device creates the surface after the view is attached, on the main thread.
		realView.post(() -> {
			// Only surfaceCreated is sent here; Android follows it with surfaceChanged, which this
			// stub never calls.
			for (SurfaceHolder.Callback c : new ArrayList<>(holder.callbacks)) {
				c.surfaceCreated(holder);
			}
		});
	}

	private class Holder implements SurfaceHolder {
		final List<Callback> callbacks = new ArrayList<>();
		int width = 1;
		int height = 1;
		Bitmap back;

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			// Always false in this stub, unlike Android, which gives true while the creation
			// callbacks run.
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int w, int h) {
			width = Math.max(w, 1);
			height = Math.max(h, 1);
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public synchronized Canvas lockCanvas() {
			if (back == null || back.getWidth() != width || back.getHeight() != height) {
				back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(back);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			synchronized (frameLock) {
				screen = back.copy(Bitmap.Config.ARGB_8888, false);
				frames++;
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, width, height);
		}

		@Override
		public Surface getSurface() {
			// Null in this stub, unlike Android, which returns the holder's Surface.
			return null;
		}
	}
}
