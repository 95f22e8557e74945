/*
 * Builds the activity and polls in real time, for up to 10 s, until three frames have been
 * counted. It then writes the current screen bitmap to target/screen.png. There are no assertions,
 * so the test passes unless building or writing fails, and it leaves the drawing thread running.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: builds Img_editerActivity under Robolectric with the surface stand-in, lets the
 * program's own loop draw, and writes the screen to target/screen.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(Img_editerActivity.class).setup();
		long end = System.currentTimeMillis() + 10000;
		// A timeout also ends the loop, so the file may show fewer than three frames' worth of
		// drawing.
		while (ShadowSurface.frames() < 3 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		Bitmap screen = ShadowSurface.screen();
		// FileOutputStream fails if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
	}
}
