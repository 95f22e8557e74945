/*
 * Tests each of the eight effect buttons end to end. Every test opens a two-colour photo through
 * the picker and taps an entry of EffectButtons.buttons. It then works the tool with taps and
 * drags at fractions of the screen size held in w and h. Finally it reads layer pixels with
 * Editor.at and the last undo record at UndoHistory.cursor, which holds 0 after every committed
 * effect here and 1 when only the opened photo was recorded. tearDown stops the drawing loop so
 * that no thread carries over into the next test.
 */
package strand.app.img_editer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {
	Editor editor;
	/**
	 * Screen size in pixels, set by photo() once the editor has started.
	 */
	int w, h;

	@After
	public void tearDown() throws Exception {
		editor.stop();
	}


	/**
	 * An opened picture as wide as the screen and half as high, in one colour with the left third
	 * in another. It leaves the tools' buttons at the bottom clear, as a tap there would also
	 * touch the picture.
	 */
	private Layer photo(int color, int left) throws Exception {
		editor = Editor.start();
		w = ImageEditUtil.screenWidth;
		h = ImageEditUtil.screenHeight;
		// Each test writes to the same fixed path, overwriting the previous file.
		String path = Environment.getExternalStorageDirectory() + "/DCIM/p.png";
		Editor.writeImage(path, w, h / 2, color);
		// The decoded bitmap is copied as mutable ARGB_8888 because setPixel needs a mutable
		// bitmap.
		Bitmap b = android.graphics.BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
		for (int y = 0; y < h / 2; y++) {
			// Example: with w = 480, columns 0 to 159 take the left colour.
			for (int x = 0; x < w / 3; x++) b.setPixel(x, y, left);
		}
		// Pixel (0, 0) also takes the left colour, replacing the blue marker that writeImage put
		// there.
		b.setPixel(0, 0, left);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Orientation 0 opens the picture unturned. Tests later treat its top as screen y h/4,
		// centred in the screen's height.
		editor.open(new java.io.File(path), 0);
		return Editor.selected();
	}


	/** Yes and No of the tools whose buttons sit at five sixths of the height. */
	private void yes() {
		// Example: on a 480x800 screen, Yes is tapped at (192, 666) and No at (288, 666).
		editor.tap(w * 4 / 10, h * 25 / 30);
	}

	private void no() {
		editor.tap(w * 6 / 10, h * 25 / 30);
	}

	@Test
	public void rangeSelectKeepsOrClearsTheRectangle() throws Exception {
		photo(Color.BLUE, Color.RED);
		// buttons[0] is range select.
		editor.tap(EffectButtons.buttons[0]);
		// Marks the rectangle from (200, 300) to (400, 500).
		editor.drag(200, 300, 400, 500);
		// Range-in stands where Yes stood.
		yes();
		yes();
		// What lies outside the rectangle is cut away.
		assertEquals(Color.BLUE, Editor.at(300, 400));
		assertEquals(Color.TRANSPARENT, Editor.at(450, 400));
		assertEquals(Color.TRANSPARENT, Editor.at(300, 250));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);

		editor.tap(EffectButtons.buttons[0]);
		// The second rectangle is 50 px square and lies wholly inside what remains of the picture.
		editor.drag(250, 350, 300, 400);
		// Range-out stands where No stood: the square is cleared, the rest stays.
		no();
		yes();
		assertEquals(Color.TRANSPARENT, Editor.at(275, 375));
		assertEquals(Color.BLUE, Editor.at(350, 450));
	}

	@Test
	public void rangeSelectNoLeavesTheLayer() throws Exception {
		Layer layer = photo(Color.BLUE, Color.RED);
		editor.tap(EffectButtons.buttons[0]);
		editor.drag(200, 200, 400, 400);
		yes();
		no();
		// After No the layer keeps its full width, so nothing was cropped.
		assertEquals(w, Editor.selected().bitmap.getWidth());
		assertEquals(Color.BLUE, Editor.at(300, 400));
		// Action type 1 is still the record from opening the photo, so No added nothing to the
		// history.
		assertEquals(1, UndoHistory.actionTypes[UndoHistory.cursor]);
	}

	@Test
	public void autoEraseClearsTheConnectedRegion() throws Exception {
		Layer layer = photo(Color.BLUE, Color.RED);
		// A green line cuts the top of the red third off from the rest.
		for (int x = 0; x < w / 3; x++) layer.bitmap.setPixel(x, 50, Color.GREEN);
		editor.tap(EffectButtons.buttons[1]);
		// Taps the middle of the red third.
		editor.tap(w / 6, h / 2);
		// The erase shows its progress; Yes waits until it is done.
		editor.until(() -> Editor.at(w / 6, h / 2) == 0);
		yes();
		// The red third is gone, the blue part and the cut-off red stay.
		assertEquals(Color.BLUE, Editor.at(w * 2 / 3, h / 2));
		// 0 is a fully transparent pixel.
		assertEquals(0, Editor.at(w / 6, h / 2));
		assertEquals(Color.RED, Editor.at(w / 6, h / 4 + 20));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
	}

	@Test
	public void autoErasesToleranceTakesNearColoursOnly() throws Exception {
		// The left third is near the tapped colour, a square island is far from it.
		Layer layer = photo(Color.rgb(250, 0, 0), Color.rgb(240, 10, 0));
		for (int y = 10; y < 30; y++) {
			for (int x = 400; x < 440; x++) layer.bitmap.setPixel(x, y, Color.BLUE);
		}
		editor.tap(EffectButtons.buttons[1]);
		editor.tap(w * 2 / 3, h / 2);
		editor.until(() -> Editor.at(w * 2 / 3, h / 2) == 0);
		yes();
		int top = h / 4;
		// Screen (420, h/4 + 20) is bitmap pixel (420, 20), inside the blue island.
		assertEquals(Color.BLUE, Editor.at(420, top + 20));
		assertEquals(0, Editor.at(w / 6, h / 2));
		assertEquals(0, Editor.at(w * 2 / 3, h / 2));
	}

	@Test
	public void colourEraseClearsEverySimilarPixel() throws Exception {
		Layer layer = photo(Color.GREEN, Color.YELLOW);
		// An island of a near green inside the yellow, cut off from the rest: within the tolerance.
		Bitmap b = layer.bitmap;
		for (int y = 10; y < 30; y++) {
			for (int x = 10; x < 30; x++) b.setPixel(x, y, Color.rgb(0, 245, 10));
		}
		int top = h / 4;
		// buttons[2] is colour erase.
		editor.tap(EffectButtons.buttons[2]);
		editor.tap(w * 2 / 3, h / 2);
		editor.until(() -> Editor.at(w * 2 / 3, h / 2) == 0);
		yes();
		// Screen (20, h/4 + 20) is inside the near-green island, which is erased although it is
		// not connected to the tapped area.
		assertEquals(0, Editor.at(20, top + 20));
		assertEquals(0, Editor.at(w * 2 / 3, h / 2));
		assertEquals(Color.YELLOW, Editor.at(w / 6, h / 2));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
	}

	@Test
	public void toolUndoPutsTheCornersBackAfterACrop() throws Exception {
		photo(Color.GREEN, Color.YELLOW);
		// Colour erase takes the yellow third away and crops the layer; its own undo brings it back.
		editor.tap(EffectButtons.buttons[2]);
		editor.tap(w / 6, h / 2);
		// Waits until the erase has cropped the layer narrower than the screen.
		editor.until(() -> Editor.selected().bitmap.getWidth() < w);
		// Taps the tool's own undo button at nine tenths of the width, on the Yes and No row.
		editor.tap(w * 9 / 10, h * 25 / 30);
		yes();
		// The top edge, mesh[2] minus mesh[0], is back to the full screen width within 1 px.
		assertEquals(w, Editor.selected().mesh[2] - Editor.selected().mesh[0], 1);
		assertEquals(Color.YELLOW, Editor.at(10, h / 2));
		// Range-out over the yellow third crops it the same way.
		editor.tap(EffectButtons.buttons[0]);
		// The rectangle spans the left third and reaches 10 px above and below the picture, which
		// covers h/4 to 3h/4.
		editor.drag(0, h / 4 - 10, w / 3, h * 3 / 4 + 10);
		// No here means range-out, as in the first test.
		no();
		assertTrue(Editor.selected().bitmap.getWidth() < w);
		editor.tap(w * 9 / 10, h * 25 / 30);
		yes();
		assertEquals(w, Editor.selected().mesh[2] - Editor.selected().mesh[0], 1);
		assertEquals(Color.YELLOW, Editor.at(10, h / 2));
	}

	@Test
	public void mixWithoutAKeyIsRefused() throws Exception {
		photo(Color.BLUE, Color.RED);
		Bitmap before = Editor.selected().bitmap;
		editor.tap(EffectButtons.buttons[3]);
		// A refused mix leaves the button disabled, and drawButtons then covers it with the close
		// icon.
		assertFalse(EffectButtons.buttons[3].enabled);
		// assertEquals compares the bitmap references, so the layer still holds the very same
		// bitmap object.
		assertEquals(before, Editor.selected().bitmap);
		assertEquals(1, UndoHistory.actionTypes[UndoHistory.cursor]);
	}

	@Test
	public void mixCompositesTheLayersIntoTheSelectedOne() throws Exception {
		photo(Color.BLUE, Color.RED);
		// Adds a blank layer in front of the photo and selects it.
		editor.tap(LayerButtons.layerButtons[1]);
		Editor.selected().bitmap.eraseColor(Color.TRANSPARENT);
		Editor.selected().bitmap.setPixel(10, 10, Color.GREEN);
		// Behind the key check: what the button runs once the key has answered 1.
		ImageEditTools.renderEditedBitmap();
		// The front layer's green pixel shows at (10, 10), and elsewhere the photo's colours come
		// through its transparency.
		assertEquals(Color.GREEN, Editor.at(10, 10));
		assertEquals(Color.BLUE, Editor.at(w * 2 / 3, h / 2));
		assertEquals(Color.RED, Editor.at(w / 6, h / 2));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
	}

	@Test
	public void freeTransformDragsACornerAndKeepsItOnYes() throws Exception {
		Layer layer = photo(Color.BLUE, Color.RED);
		editor.tap(EffectButtons.buttons[4]);
		// The right-bottom corner is picked with a tap, then a slide moves it in.
		editor.tap(w - 5, h * 3 / 4 - 5);
		// The drag vector (-100, -100) moves the picked corner by the same amount.
		editor.drag(200, 300, 100, 200);
		// offsetX + mesh[6] and offsetY + mesh[7] give the right-bottom corner in screen
		// coordinates.
		assertEquals(w - 100, layer.offsetX + layer.mesh[6], 2);
		assertEquals(h * 3 / 4 - 100, layer.offsetY + layer.mesh[7], 2);
		assertTrue(layer.isDistorted());
		// This tool's Yes sits lower, at fourteen fifteenths of the height.
		editor.tap(w * 4 / 10, h * 28 / 30);
		assertTrue(Editor.selected().isDistorted());
		// The spot the corner left shows rgb(128, 128, 128), the same grey the menu test finds
		// where a hidden panel stood.
		assertEquals(Color.rgb(128, 128, 128), editor.screen().getPixel(w - 20, h * 3 / 4 - 20));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
		// ToolButtons.buttons[4] is undo, which puts the corners back.
		editor.tap(ToolButtons.buttons[4]);
		assertFalse(Editor.selected().isDistorted());
	}

	@Test
	public void rotateTurnsByTheButtonAndKeepsOnYes() throws Exception {
		photo(Color.BLUE, Color.RED);
		// rotationDegrees is static, so it is reset to keep earlier tests from leaking into this
		// one.
		ImageEditTools.rotationDegrees = 0;
		editor.tap(EffectButtons.buttons[5]);
		// Taps the button at nine tenths of the width, which turns the layer by 90 degrees.
		editor.tap(w * 9 / 10, h * 25 / 30);
		yes();
		// A quarter turn swaps width and height.
		assertEquals(h / 2, Editor.selected().bitmap.getWidth(), 2);
		assertEquals(w, Editor.selected().bitmap.getHeight(), 2);
		assertEquals(90, ImageEditTools.rotationDegrees, 0.1);
		// The red left third now lies along the top.
		Bitmap b = Editor.selected().bitmap;
		// With a quarter turn clockwise the left columns become the top rows, so the middle of row
		// 5 is red.
		assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, 5));
	}

	@Test
	public void undoRightAfterRotatingTakesOneTap() throws Exception {
		photo(Color.BLUE, Color.RED);
		ImageEditTools.rotationDegrees = 0;
		editor.tap(EffectButtons.buttons[5]);
		// A drag above the layer's centre turns it.
		editor.drag(100, 200, 280, 200);
		yes();
		assertNotEquals(w, Editor.selected().bitmap.getWidth());
		editor.tap(ToolButtons.buttons[4]);
		// One undo tap brings back the unturned, full-width bitmap.
		assertEquals(w, Editor.selected().bitmap.getWidth());
	}

	@Test
	public void rotateSliderAndNo() throws Exception {
		photo(Color.BLUE, Color.RED);
		ImageEditTools.rotationDegrees = 0;
		editor.tap(EffectButtons.buttons[5]);
		// The slider's middle is half a turn.
		editor.tap(w * 3 / 20 + (w * 16 / 20) / 2, h * 57 / 60);
		assertEquals(180, ImageEditTools.rotationDegrees, 1);
		// The loop turns a fresh copy every frame; the posted screen shows the turned layer.
		assertEquals(Color.RED, editor.screen().getPixel(w - 20, h / 2));
		no();
		// No restores the unturned layer, with red back on the left.
		assertEquals(Color.RED, Editor.at(20, h / 2));
	}

	/**
	 * Rows sit at 49/60, 53/60 and 57/60 of the height; with h = 800 that is y 653, 706 and 759.
	 * Fractions outside 0 to 1 tap past the ends.
	 */
	private void slider(int row, float fraction) {
		int left = w * 3 / 20, right = w * 19 / 20;
		editor.tap(left + (right - left) * fraction, h * (24 + row * 2) / 30 + h / 60);
	}

	@Test
	public void brightnessAndContrastFollowTheirFormulas() throws Exception {
		photo(Color.rgb(100, 150, 200), Color.rgb(100, 150, 200));
		editor.tap(EffectButtons.buttons[6]);
		// Brightness +50 moves each channel halfway to 255.
		slider(0, 0.75f);
		assertEquals(Color.rgb(177, 202, 227), Editor.at(w / 2, h / 2));
		// Contrast -100 pulls every channel to 127, before the brightness.
		slider(1, 0f);
		// Every channel becomes 127 first, then brightness +50 gives 127 + 64 = 191.
		assertEquals(Color.rgb(191, 191, 191), Editor.at(w / 2, h / 2));
		// This tool's Yes sits at 21/30 of the height.
		editor.tap(w * 4 / 10, h * 21 / 30);
		assertEquals(Color.rgb(191, 191, 191), Editor.at(w / 2, h / 2));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
	}

	@Test
	public void brightnessRangeAndNo() throws Exception {
		photo(Color.rgb(100, 150, 200), Color.rgb(100, 150, 200));
		editor.tap(EffectButtons.buttons[6]);
		// Beyond the left end is -100: black. Contrast beyond the right end is +100: only 0 or 255.
		slider(0, -0.2f);
		assertEquals(Color.BLACK, Editor.at(w / 2, h / 2));
		slider(0, 0.5f);
		slider(1, 1.2f);
		// Brightness is 0 at the middle. At full contrast, 100 falls to 0 while 150 and 200 rise
		// to 255.
		assertEquals(Color.rgb(0, 255, 255), Editor.at(w / 2, h / 2));
		// No restores the original colour.
		editor.tap(w * 6 / 10, h * 21 / 30);
		assertEquals(Color.rgb(100, 150, 200), Editor.at(w / 2, h / 2));
	}

	@Test
	public void colourBalanceMovesEachChannel() throws Exception {
		photo(Color.rgb(100, 150, 200), Color.rgb(100, 150, 200));
		editor.tap(EffectButtons.buttons[7]);
		slider(0, 1f);
		slider(1, 0f);
		slider(2, 0.75f);
		// Red at full scale reaches 255, green at zero falls to 0, and blue at 0.75 moves halfway
		// to 255, from 200 to 227.
		assertEquals(Color.rgb(255, 0, 227), Editor.at(w / 2, h / 2));
		// Yes shows pressed while the finger rests on it.
		editor.touch(MotionEvent.ACTION_DOWN, w * 4 / 10, h * 21 / 30);
		// Samples 30 px above the touch and compares channels rather than an exact colour, since
		// the pressed image is redder than it is blue.
		int yes = editor.screen().getPixel(w * 4 / 10, h * 21 / 30 - 30);
		assertTrue(Color.red(yes) > Color.blue(yes));
		editor.touch(MotionEvent.ACTION_UP, w * 4 / 10, h * 21 / 30);
		// Releasing on Yes keeps the balanced colour.
		assertEquals(Color.rgb(255, 0, 227), Editor.at(w / 2, h / 2));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
	}
}
