/*
 * Starts the editor under Robolectric and checks its first frame: the background thread is
 * running, the screen is as wide as ImageEditUtil.screenWidth, its centre is mid gray, and every
 * button in the four rows shows its expected picture at its place.
 */
package strand.app.img_editer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Editor editor;

	@After
	public void tearDown() throws Exception {
		// JUnit runs this after each test even when an assertion fails, so the editor the test
		// started is stopped.
		editor.stop();
	}

	private static void assertDrawn(Bitmap screen, ImageSticker s, Bitmap image) {
		// A point an eighth in from the left edge lies on the button's plain ground, beside its word.
		int expected = image.getPixel(image.getWidth() / 8, image.getHeight() / 2);
		// Maps the same relative point onto the button's box: with left 100, right 180, top 20 and
		// bottom 60 it reads the screen at (110, 40).
		assertEquals(expected, screen.getPixel(s.left + (s.right - s.left) / 8, (s.top + s.bottom) / 2));
	}

	@Test
	public void startShowsTheEditorScreen() throws Exception {
		editor = Editor.start();
		assertTrue(editor.activity.backgroundThread.isAlive());
		Bitmap screen = editor.screen();
		assertEquals(ImageEditUtil.screenWidth, screen.getWidth());
		assertEquals(Color.rgb(128, 128, 128), screen.getPixel(ImageEditUtil.screenWidth / 2, ImageEditUtil.screenHeight / 2));
		for (ImageSticker[] row : new ImageSticker[][] { ToolButtons.buttons, LayerButtons.layerButtons,
				EditToolbar.toolButtons, EffectButtons.buttons }) {
			for (ImageSticker s : row) {
				// A pressed or selected button is expected to show its pressed picture when it has
				// one, and its plain picture otherwise.
				Bitmap image = (s.pressed || s.selected) && s.pressedImage != null ? s.pressedImage : s.image;
				// With nothing to undo or redo, those two buttons wear the close icon.
				if (s == ToolButtons.buttons[4] || s == ToolButtons.buttons[5]) image = LayerButtons.closeIcon;
				assertDrawn(screen, s, image);
			}
		}
	}
}
