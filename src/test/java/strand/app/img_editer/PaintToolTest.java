/*
 * Tests the painting tools by driving the editor with taps, drags and spreads, then reading pixels
 * back with Editor.at. newLayer starts on a blank layer, where pen and stamp land under the
 * finger. photo starts on a full-screen one-colour picture, where touch tools paint lift pixels
 * above the finger. After each stroke, the newest UndoHistory action type is 0, and
 * ToolButtons.buttons[4] undoes it. The later tests cover the text dialog's accept and cancel
 * paths and the frame tool's crop rectangle in FrameOverlay.
 */
package strand.app.img_editer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PaintToolTest {
	Editor editor;
	/** Touch-driven tools paint an eighth of the screen above the finger, so it stays in view. */
	int lift;

	/**
	 * Each test calls exactly one of newLayer, photo or cropFrame, which assign the editor stopped
	 * here.
	 */
	@After
	public void tearDown() throws Exception {
		editor.stop();
	}


	/** A new blank layer (kind 1). */
	private Layer newLayer() {
		editor = Editor.start();
		lift = ImageEditUtil.screenHeight / 8;
		// Layer button 1 adds a blank layer and selects it.
		editor.tap(LayerButtons.layerButtons[1]);
		return Editor.selected();
	}

	/** An opened picture (kind 0) that fills the screen width, in one colour. */
	private Layer photo(int color) throws Exception {
		editor = Editor.start();
		lift = ImageEditUtil.screenHeight / 8;
		// The picture is screen-sized and opened as kind 0, so the whole screen shows its colour.
		editor.open(Editor.writeImage(Environment.getExternalStorageDirectory() + "/DCIM/p.png",
				ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, color), 0);
		return Editor.selected();
	}

	@Test
	public void penPaintsAStrokeOnANewLayerOnRelease() throws Exception {
		newLayer();
		// Tool 0, width 7 and sub-button 1 give the widest red pen, as the asserts show.
		editor.tap(EditToolbar.toolButtons[0]);
		editor.tap(EditToolbar.penWidthButtons[7]);
		editor.tap(EditToolbar.subButtons[1]);
		// On a blank layer the stroke lands on the finger's row, 400, with no lift. Red at 410 but
		// nothing at 440 bounds the half-width between 10 and 40.
		editor.drag(100, 400, 300, 400);
		assertEquals(Color.RED, Editor.at(200, 400));
		assertEquals(Color.RED, Editor.at(200, 410));
		assertEquals(0, Editor.at(200, 440));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
		// Undo removes the stroke, so the pixel under it is transparent again.
		editor.tap(ToolButtons.buttons[4]);
		assertEquals(0, Editor.at(200, 400));
		// A one-pixel line along the left edge is kept, one pixel wide.
		editor.tap(EditToolbar.toolButtons[0]);
		editor.tap(EditToolbar.penWidthButtons[0]);
		// A vertical stroke at x 0 with the thinnest pen; the layer bitmap is then exactly 1 pixel
		// wide.
		editor.drag(0, 250, 0, 500);
		assertEquals(1, Editor.selected().bitmap.getWidth());
	}

	@Test
	public void penAndStampLandWhereDrawnOnAScaledLayer() throws Exception {
		newLayer();
		// The move tool and a spread scale the blank layer up; a stroke near the left edge then
		// stays under the finger.
		editor.tap(ToolButtons.buttons[0]);
		// With the move tool, a spread of 100 around (200, 300) scales the layer to 1.25.
		editor.spread(200, 300, 100);
		assertEquals(1.25f, Editor.selected().scale, 0.01f);
		editor.tap(EditToolbar.toolButtons[0]);
		editor.tap(EditToolbar.penWidthButtons[7]);
		editor.tap(EditToolbar.subButtons[1]);
		// A stroke from 20 to 120: red shows at 125, within the pen's reach past the end, but not
		// at 140. The stroke stays where drawn despite the scale.
		editor.drag(20, 400, 120, 400);
		assertEquals(Color.RED, Editor.at(125, 400));
		assertEquals(0, Editor.at(140, 400));
		// Scaled up again, a stamp lands at the release point and the stroke stays put.
		editor.tap(ToolButtons.buttons[0]);
		editor.spread(200, 300, 100);
		Bitmap stamp = heartStamp();
		int heart = stamp.getPixel(stamp.getWidth() / 2, stamp.getHeight() / 2);
		// A drag from 150 to 100 puts the stamp at the release point (100, 300). It is still
		// heart-coloured 0.7 widths to the right.
		editor.drag(150, 300, 100, 300);
		assertEquals(heart, Editor.at(100, 300));
		assertEquals(heart, Editor.at(100 + stamp.getWidth() * 0.7f, 300));
		// The second spread does not move the pen stroke already drawn.
		assertEquals(Color.RED, Editor.at(125, 400));
	}

	@Test
	public void penPaintsAsTheFingerMovesOnAPhoto() throws Exception {
		photo(Color.WHITE);
		editor.tap(EditToolbar.toolButtons[0]);
		editor.tap(EditToolbar.penWidthButtons[2]);
		// Sub-button 5 is blue, and width 2 is narrower. The stroke centres lift pixels above the
		// finger, is still blue 6 below that and white 8 below, and leaves the finger's own row
		// white.
		editor.tap(EditToolbar.subButtons[5]);
		editor.drag(100, 500, 300, 500);
		assertEquals(Color.BLUE, Editor.at(200, 500 - lift));
		assertEquals(Color.BLUE, Editor.at(200, 500 - lift + 6));
		assertEquals(Color.WHITE, Editor.at(200, 500 - lift + 8));
		assertEquals(Color.WHITE, Editor.at(200, 500));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
		// Undo gives the picture back.
		editor.tap(ToolButtons.buttons[4]);
		assertEquals(Color.WHITE, Editor.at(200, 500 - lift));
	}

	@Test
	public void dropperPicksAColourAndPaintsWithIt() throws Exception {
		photo(Color.rgb(10, 200, 30));
		// Tool 1 with sub-button 0 is the dropper. A tap copies the picture's colour into
		// recentColors[1].
		editor.tap(EditToolbar.toolButtons[1]);
		editor.tap(EditToolbar.subButtons[0]);
		editor.tap(200, 300);
		assertEquals(Color.rgb(10, 200, 30), StrokeToolPanel.recentColors[1]);
		// A second picture layer in another colour, then the picked colour painted on it.
		editor.open(Editor.writeImage(Environment.getExternalStorageDirectory() + "/DCIM/q.png",
				ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, Color.WHITE), 0);
		editor.tap(EditToolbar.toolButtons[1]);
		editor.tap(EditToolbar.penWidthButtons[3]);
		editor.tap(EditToolbar.subButtons[1]);
		editor.drag(100, 500, 300, 500);
		assertEquals(Color.rgb(10, 200, 30), Editor.at(200, 500 - lift));
		assertEquals(Color.WHITE, Editor.at(200, 500));
		// With no layer left, a stroke paints nothing and the editor goes on.
		editor.tap(LayerButtons.layerButtons[4]);
		editor.tap(LayerButtons.layerButtons[4]);
		editor.drag(100, 500, 300, 500);
		editor.tap(LayerButtons.layerButtons[1]);
		assertEquals(1, Editor.layerCount());
	}

	@Test
	public void eraserClearsPixelsAlongThePath() throws Exception {
		photo(Color.YELLOW);
		// Tool 2 is the eraser: the lifted path becomes transparent, while 10 pixels below it
		// stays yellow.
		editor.tap(EditToolbar.toolButtons[2]);
		editor.tap(EditToolbar.penWidthButtons[2]);
		editor.drag(100, 500, 300, 500);
		assertEquals(Color.TRANSPARENT, Editor.at(200, 500 - lift));
		assertEquals(Color.YELLOW, Editor.at(200, 500 - lift + 10));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
	}

	@Test
	public void blurSmudgesPixelsAlongThePath() throws Exception {
		Layer layer = photo(Color.BLACK);
		// A white half below a line, to smear.
		Bitmap b = layer.bitmap;
		// Rows from 350 down become white, so the black-white edge lies at y 350.
		for (int y = 350; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) b.setPixel(x, y, Color.WHITE);
		}
		editor.tap(EditToolbar.toolButtons[3]);
		editor.tap(EditToolbar.penWidthButtons[4]);
		// The finger is lift below the edge so the tool works right on row 350. There the smear
		// must mix the colours, while row 300 stays pure black.
		editor.drag(100, 350 + lift, 300, 350 + lift);
		int smeared = Editor.at(200, 350);
		assertNotEquals(Color.WHITE, smeared);
		assertNotEquals(Color.BLACK, smeared);
		assertEquals(Color.BLACK, Editor.at(200, 300));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
	}

	/**
	 * Counts exact colour matches, so anti-aliased edge pixels are not counted.
	 */
	private int count(Bitmap b, int color) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) if (b.getPixel(x, y) == color) n++;
		}
		return n;
	}

	/** The stamp tool with the second category (hearts), its third variant, the largest size. */
	private Bitmap heartStamp() {
		// Tool 4 is the stamp tool. Frame button 2 picks the category, sub-button 2 the variant
		// and width 7 the largest size.
		editor.tap(EditToolbar.toolButtons[4]);
		editor.tap(EditToolbar.frameButtons[2]);
		editor.tap(EditToolbar.subButtons[2]);
		editor.tap(EditToolbar.penWidthButtons[7]);
		return StampToolbar.currentStamp;
	}

	@Test
	public void stampPutsTheChosenStampAtTheReleasePoint() throws Exception {
		newLayer();
		Bitmap stamp = heartStamp();
		// The stamp's centre pixel serves as its colour for the checks.
		int heart = stamp.getPixel(stamp.getWidth() / 2, stamp.getHeight() / 2);
		// Drag from (200, 300) to (240, 420): the stamp is placed only at the release point. At
		// 0.9 widths from its centre and above the start point nothing is drawn.
		editor.drag(200, 300, 240, 420);
		assertEquals(heart, Editor.at(240, 420));
		// At size 1.6 the stamp reaches 0.8 of its width either side of the centre.
		assertEquals(heart, Editor.at(240 + stamp.getWidth() * 0.7f, 420));
		assertEquals(0, Editor.at(240 + stamp.getWidth() * 0.9f, 420));
		assertEquals(0, Editor.at(200, 300 - stamp.getWidth()));
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
		// The right arrow scrolls the categories: the third one is chosen, in another colour.
		editor.tap(EditToolbar.toolButtons[4]);
		// Frame button 7 is the right arrow. The new category's stamp has a different centre
		// colour.
		editor.tap(EditToolbar.frameButtons[7]);
		assertNotEquals(heart, StampToolbar.currentStamp.getPixel(stamp.getWidth() / 2, stamp.getHeight() / 2));
	}

	/** Taps the text button and answers its dialog; null cancels it. */
	private void text(String typed) {
		// Tool button 5 opens the text dialog on release; its top-left plus 5 is inside the
		// button.
		ImageSticker b = EditToolbar.toolButtons[5];
		editor.touch(MotionEvent.ACTION_DOWN, b.left + 5, b.top + 5);
		// The loop waits for the dialog's answer and draws nothing meanwhile.
		editor.send(MotionEvent.ACTION_UP, b.left + 5, b.top + 5);
		// The dialog's title is checked so that a different dialog is not answered by mistake.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ABC", shadowOf(dialog).getTitle().toString());
		if (typed == null) {
			dialog.cancel();
		} else {
			((EditText) shadowOf(dialog).getView()).setText(typed);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Runs the dialog's pending callbacks on the main looper, then gives the editor loop three
		// frames to resume.
		ShadowLooper.idleMainLooper();
		editor.frames(3);
	}

	@Test
	public void textIsPlacedColouredSizedAndKeptOnYes() throws Exception {
		Layer layer = newLayer();
		text("Hello");
		int w = ImageEditUtil.screenWidth, h = ImageEditUtil.screenHeight;
		// The red slider all the way left: the text turns cyan.
		editor.tap(w * 3 / 20 - 20, h * 49 / 60);
		float size = ImageEditTools.textSize;
		// Two fingers spread apart make the text bigger.
		editor.spread(200, 300, 20);
		assertEquals(size + 10, ImageEditTools.textSize, 0.5f);
		// Dragged down by 100.
		editor.drag(200, 200, 200, 300);
		// The button at w*4/10, h*21/30 accepts. The layer then holds cyan text pixels and no
		// white, and its offsetY lies more than h/2 + 80 down.
		editor.tap(w * 4 / 10, h * 21 / 30);
		assertTrue(count(Editor.selected().bitmap, Color.CYAN) > 20);
		assertEquals(0, count(Editor.selected().bitmap, Color.WHITE));
		assertTrue(Editor.selected().offsetY > h / 2 + 80);
		assertEquals(0, UndoHistory.actionTypes[UndoHistory.cursor]);
	}

	@Test
	public void textIsDroppedOnNoAndOnCancel() throws Exception {
		Layer layer = newLayer();
		Bitmap before = layer.bitmap;
		// The layer is scaled to 1.25 first, so that rejecting can be shown to keep both its
		// bitmap width and its scale.
		editor.tap(ToolButtons.buttons[0]);
		editor.spread(200, 300, 100);
		text("Hello");
		// The button at w*6/10, h*21/30 rejects the text: no white text reaches the layer.
		editor.tap(ImageEditUtil.screenWidth * 6 / 10, ImageEditUtil.screenHeight * 21 / 30);
		assertEquals(0, count(Editor.selected().bitmap, Color.WHITE));
		assertEquals(before.getWidth(), Editor.selected().bitmap.getWidth());
		assertEquals(1.25f, Editor.selected().scale, 0.01f);
		// Cancelling the dialog also leaves the layer unchanged.
		text(null);
		assertEquals(0, count(Editor.selected().bitmap, Color.WHITE));
		// The loop is back in the editor: a new layer can be added.
		editor.tap(LayerButtons.layerButtons[1]);
		assertEquals(2, Editor.layerCount());
	}

	/** A new editor with frame 1 chosen and its crop rectangle open for editing. */
	private void cropFrame() {
		editor = Editor.start();
		// Tool 6 is the frame tool. Sub-button 1 picks frame 1; tapping the tool again and width
		// button 3 open the crop rectangle for editing.
		editor.tap(EditToolbar.toolButtons[6]);
		editor.tap(EditToolbar.subButtons[1]);
		editor.tap(EditToolbar.toolButtons[6]);
		editor.tap(EditToolbar.penWidthButtons[3]);
	}

	@Test
	public void spreadingAFrameAtItsSmallestKeepsRoomBetweenItsCorners() throws Exception {
		cropFrame();
		// The left-top corner slid far right leaves the rectangle at its smallest width.
		editor.tap(20, 20);
		editor.drag(40, 400, 460, 400);
		assertEquals(2 * FrameOverlay.cornerDrawWidth, FrameOverlay.cropRect[2] - FrameOverlay.cropRect[0], 0.5f);
		// A small spread makes the corners bigger; the rectangle grows with them.
		float corner = FrameOverlay.cornerDrawWidth;
		// A spread of 8 enlarges the corners, and the minimum width grows with them.
		editor.spread(100, 200, 8);
		assertTrue(FrameOverlay.cornerDrawWidth > corner);
		assertEquals(2 * FrameOverlay.cornerDrawWidth, FrameOverlay.cropRect[2] - FrameOverlay.cropRect[0], 0.5f);
		// A tap at the centre ends cropping.
		editor.tap(ImageEditUtil.screenWidth / 2, ImageEditUtil.screenHeight / 2);
		assertFalse(FrameOverlay.cropping);
	}

	@Test
	public void frameAndShadeShowOnScreenAndInTheComposite() throws Exception {
		cropFrame();
		assertTrue(FrameOverlay.cropping);
		// The left-top corner is picked with a tap, then a slide moves it.
		editor.tap(20, 20);
		// The corner starts at (0, 0); a slide by (40, 60) moves it to (40, 60).
		editor.drag(200, 400, 240, 460);
		assertEquals(40, FrameOverlay.cropRect[0], 1);
		assertEquals(60, FrameOverlay.cropRect[1], 1);
		editor.tap(ImageEditUtil.screenWidth / 2, ImageEditUtil.screenHeight / 2);
		assertFalse(FrameOverlay.cropping);
		// Pixel (1, 1) of the first corner image must appear near the moved corner on screen and
		// at (2, 2) in the composite.
		int piece = FrameOverlay.cornerBitmaps[0].getPixel(1, 1);
		Bitmap screen = editor.screen();
		assertEquals(piece, screen.getPixel(43, 63));
		assertEquals(Color.RED, screen.getPixel(ImageEditUtil.screenWidth / 2, ImageEditUtil.screenHeight / 2));
		// The composite is cropped to the rectangle: the left edge moved 40 right, so the width is
		// screenWidth - 40.
		Bitmap composite = ImageEditTools.renderEditedBitmap();
		assertEquals(ImageEditUtil.screenWidth - 40, composite.getWidth(), 2);
		assertEquals(piece, composite.getPixel(2, 2));
		assertEquals(Color.RED, composite.getPixel(composite.getWidth() / 2, composite.getHeight() / 2));
		// Frame 0 takes the frame and shade away.
		editor.tap(EditToolbar.toolButtons[6]);
		// Width button 0 selects frame 0, which unloads the frame. The screen centre then shows
		// the grey background instead of red.
		editor.tap(EditToolbar.penWidthButtons[0]);
		assertFalse(FrameOverlay.frameLoaded);
		assertEquals(Color.rgb(128, 128, 128), editor.screen().getPixel(ImageEditUtil.screenWidth / 2, ImageEditUtil.screenHeight / 2));
	}
}
