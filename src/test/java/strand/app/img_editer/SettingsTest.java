/*
 * Tests the settings menu that the menu key toggles. It checks button visibility, the help page
 * launch, language, undo-history size and storage, back-key handling, save, new and exit. It also
 * checks that the choices persist in data.txt in the app's files directory. choose clicks a menu
 * button, picks a row in the list dialog it opens, and idles the main looper so the choice is
 * applied before asserting. data reads the file, so tests can check its key order, which is
 * LUNGUAGE, UNDO_SD_CARD, UNDO, BACK_KEY.
 */
package strand.app.img_editer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Editor editor;

	@After
	public void tearDown() throws Exception {
		editor.stop();
	}


	/** Clicks a menu button and the given row of the list dialog it opens. */
	private void choose(Button button, int row) {
		button.performClick();
		// Row indexes count from 0 in the list the button's dialog shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		ShadowLooper.idleMainLooper();
	}

	private String data() throws Exception {
		// Reads the whole settings file as UTF-8 text.
		return new String(Files.readAllBytes(editor.activity.getFileStreamPath("data.txt").toPath()), "UTF-8");
	}

	@Test
	public void menuKeyShowsAndHidesTheMenu() throws Exception {
		editor = Editor.start();
		editor.key(KeyEvent.KEYCODE_MENU);
		assertTrue(AppSettings.visible);
		// All eight menu buttons must be visible while the menu shows.
		for (Button b : new Button[] { AppSettings.helpButton, AppSettings.languageButton, AppSettings.undoButton,
				AppSettings.backKeyButton, AppSettings.saveButton, AppSettings.newButton, AppSettings.linkButton,
				AppSettings.exitButton }) {
			assertEquals(View.VISIBLE, b.getVisibility());
		}
		// The label the default language, index 0, gives to the new button.
		assertEquals("新規作成", AppSettings.newButton.getText().toString());
		// The ad banner is attached only while the menu shows and detached when it hides.
		assertNotNull(editor.activity.adBanner.getParent());
		// Touches don't reach the editor while the menu shows.
		editor.tap(LayerButtons.layerButtons[1]);
		assertEquals(0, Editor.layerCount());
		editor.key(KeyEvent.KEYCODE_MENU);
		assertFalse(AppSettings.visible);
		assertEquals(View.INVISIBLE, AppSettings.newButton.getVisibility());
		assertNull(editor.activity.adBanner.getParent());
		// Back also closes the menu, after which the same tap adds a layer.
		editor.key(KeyEvent.KEYCODE_MENU);
		editor.key(KeyEvent.KEYCODE_BACK);
		assertFalse(AppSettings.visible);
		editor.tap(LayerButtons.layerButtons[1]);
		assertEquals(1, Editor.layerCount());
	}

	@Test
	public void webHelpOpensThePageForTheLanguageAndTheLoopComesBack() throws Exception {
		editor = Editor.start();
		editor.key(KeyEvent.KEYCODE_MENU);
		// The help button ends the editor loop and opens the page. After the join,
		// backgroundThread is null, and the intent is ACTION_VIEW with helpUrlEn for index 0.
		AppSettings.helpButton.performClick();
		editor.activity.backgroundThread.join(5000);
		Intent page = shadowOf(editor.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(ImageEditUtil.helpUrlEn, page.getDataString());
		assertNull(editor.activity.backgroundThread);
		// The menu key starts the loop again.
		editor.key(KeyEvent.KEYCODE_MENU);
		assertTrue(editor.activity.backgroundThread.isAlive());
		editor.frames(2);

		// With index 1 the menu relabels help in English, and help then opens helpUrlJa.
		AppSettings.languageIndex = 1;
		editor.key(KeyEvent.KEYCODE_MENU);
		assertEquals("Web how to use", AppSettings.helpButton.getText().toString());
		AppSettings.helpButton.performClick();
		editor.activity.backgroundThread.join(5000);
		assertEquals(ImageEditUtil.helpUrlJa, shadowOf(editor.activity).getNextStartedActivity().getDataString());
		// A touch starts it too.
		editor.tap(10, 400);
		assertTrue(editor.activity.backgroundThread.isAlive());
	}

	@Test
	public void languageRelabelsAndIsSaved() throws Exception {
		editor = Editor.start();
		editor.key(KeyEvent.KEYCODE_MENU);
		// Row 1 sets index 1, relabels the buttons and saves. Row 0 switches back.
		choose(AppSettings.languageButton, 1);
		assertEquals(1, AppSettings.languageIndex);
		assertEquals("Exit", AppSettings.exitButton.getText().toString());
		assertEquals("言語：English", AppSettings.languageButton.getText().toString());
		assertTrue(data().startsWith("LUNGUAGE\n1\n"));
		choose(AppSettings.languageButton, 0);
		assertEquals("終了する", AppSettings.exitButton.getText().toString());
	}

	@Test
	public void undoCacheSetsTheHistorySizeInMemoryOrInFiles() throws Exception {
		editor = Editor.start();
		editor.key(KeyEvent.KEYCODE_MENU);
		// In memory, row r keeps r + 1 steps, so row 4 gives 5.
		choose(AppSettings.undoButton, 4);
		assertEquals(5, UndoHistory.capacity);
		assertFalse(UndoHistory.isExternal);
		assertEquals("元に戻せる回数：5", AppSettings.undoButton.getText().toString());
		// Row 16 switches to files on external storage with 10 steps; row 17 gives 15 later, so
		// these rows step by 5. The undo folder gets a .nomedia file.
		choose(AppSettings.undoButton, 16);
		assertEquals(10, UndoHistory.capacity);
		assertTrue(UndoHistory.isExternal);
		assertEquals("元に戻せる回数：(SD) 10", AppSettings.undoButton.getText().toString());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoEditerData/PhotoEditerUndo/.nomedia").exists());
		assertTrue(data().contains("UNDO_SD_CARD\ntrue\nUNDO\n10\n"));
	}

	@Test
	public void autoUndoCacheMeasuresMemoryAndSavesTheResult() throws Exception {
		editor = Editor.start();
		editor.key(KeyEvent.KEYCODE_MENU);
		// Row 22 makes the loop measure memory itself; the menu hides first.
		choose(AppSettings.undoButton, 22);
		assertFalse(AppSettings.visible);
		// The loop measures, shows the result and then waits for a touch to end the app: no touch
		// is given here.
		Thread loop = editor.activity.backgroundThread;
		// The test waits until the loop thread is parked in sleepWhileIdle, which means the
		// measurement has finished.
		editor.until(() -> {
			for (StackTraceElement e : loop.getStackTrace()) {
				if (e.getMethodName().equals("sleepWhileIdle")) return true;
			}
			return false;
		});
		int probes = ImageEditUtil.probeCount;
		assertTrue(probes > 0);
		// With 16 or more probes the history stays in memory at (probes - 14) / 2, for example 20
		// probes give 3. With fewer it goes to files with 5.
		if (probes >= 16) {
			assertFalse(UndoHistory.isExternal);
			assertEquals((probes - 14) / 2, UndoHistory.capacity);
		} else {
			assertTrue(UndoHistory.isExternal);
			assertEquals(5, UndoHistory.capacity);
		}
		// The measured capacity is saved under UNDO.
		assertTrue(data().contains("UNDO\n" + UndoHistory.capacity + "\n"));
	}

	@Test
	public void backKeyHidesTheButtonsWhileHeldAndLeavesTheMenu() throws Exception {
		editor = Editor.start();
		// Back while typing only hides the text field; the buttons stay as they are.
		EditToolbar.inputField.setVisibility(View.VISIBLE);
		editor.key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, EditToolbar.inputField.getVisibility());
		assertTrue(ToolButtons.visible && EditToolbar.enabled && LayerButtons.enabled);
		editor.key(KeyEvent.KEYCODE_MENU);
		// Row 1 sets backKeyState 1, which is saved last in the file and shown on the button.
		choose(AppSettings.backKeyButton, 1);
		assertEquals(1, AppSettings.backKeyState);
		assertTrue(data().endsWith("BACK_KEY\n1\n"));
		assertEquals("Backキー：終了", AppSettings.backKeyButton.getText().toString());
		choose(AppSettings.backKeyButton, 0);
		assertEquals(0, AppSettings.backKeyState);
		// Back leaves the menu.
		editor.key(KeyEvent.KEYCODE_BACK);
		assertFalse(AppSettings.visible);

		// Effect buttons are switched off first, so the check after release shows the release does
		// not turn them on.
		EffectButtons.visible = false;
		// Back held down, two ACTION_DOWN events, hides every button group, and ACTION_UP brings
		// back tools, edit toolbar and layers.
		editor.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(ToolButtons.visible || EffectButtons.visible || EditToolbar.enabled || LayerButtons.enabled);
		editor.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ToolButtons.visible && EditToolbar.enabled && LayerButtons.enabled);
		assertFalse(EffectButtons.visible);
	}

	/** A finger's press and release on a button, which a disabled button ignores. */
	private void press(Button button) {
		// Sends a down and then an up 50 ms later at (5, 5) inside the button, then idles the
		// looper so any click runs.
		long t = android.os.SystemClock.uptimeMillis();
		button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void saveStaysDisabledWithoutAKey() throws Exception {
		editor = Editor.start();
		editor.key(KeyEvent.KEYCODE_MENU);
		// No key is served, so save stays disabled.
		assertFalse(AppSettings.saveButton.isEnabled());
		// A finger on the disabled button opens nothing.
		press(AppSettings.saveButton);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The same touch on the enabled language button opens its dialog.
		press(AppSettings.languageButton);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private AlertDialog saveAs(String name) {
		// Behind the key check: what the enabled save button runs.
		new SaveDialog().onClick(AppSettings.saveButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		// Accepts the typed name and idles the looper so the save runs.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void saveCompositesThePictureIntoAJpeg() throws Exception {
		editor = Editor.start();
		AppSettings.languageIndex = 1;
		editor.tap(LayerButtons.layerButtons[1]);
		Bitmap b = LayerStore.layers[0].bitmap;
		// A red square at 100 to 139 and a blue one at 200 to 239 make the painted area 140 pixels
		// wide, from 100 to 240.
		for (int y = 100; y < 140; y++) {
			for (int x = 100; x < 140; x++) {
				b.setPixel(x, y, Color.RED);
				b.setPixel(x + 100, y + 100, Color.BLUE);
			}
		}
		saveAs("mine");
		File jpeg = new File(Environment.getExternalStorageDirectory(), "PhotoEditerData/mine.jpg");
		assertTrue(jpeg.exists());
		// Index 1 gives English toasts. The file is also registered under the display name
		// mine.jpg.
		assertEquals("Complete.", ShadowToast.getTextOfLatestToast());
		assertEquals("mine.jpg", Editor.Media.inserted.get(0).getAsString("_display_name"));
		// The saved image is cropped to that area. (20, 20) maps to layer (120, 120), which is
		// red. (120, 20) maps to (220, 120), which is empty and saves as white. (120, 120) maps to
		// blue. The checks use ranges because JPEG is lossy.
		Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
		assertEquals(140, saved.getWidth(), 2);
		int red = saved.getPixel(20, 20), white = saved.getPixel(120, 20), blue = saved.getPixel(120, 120);
		assertTrue(Color.red(red) > 200 && Color.green(red) < 60);
		assertTrue(Color.red(white) > 230 && Color.green(white) > 230 && Color.blue(white) > 230);
		assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 60);
		// The layer stays selected and unchanged.
		assertEquals(0, LayerStore.selectedIndex);
	}

	@Test
	public void saveWithNoNameSavesNothing() throws Exception {
		editor = Editor.start();
		AppSettings.languageIndex = 1;
		editor.tap(LayerButtons.layerButtons[1]);
		LayerStore.layers[0].bitmap.eraseColor(Color.RED);
		// An empty name shows a toast and writes no file and no media entry.
		saveAs("");
		assertEquals("Please enter the name of the file.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "PhotoEditerData/.jpg").exists());
		assertTrue(Editor.Media.inserted.isEmpty());
	}

	@Test
	public void newClearsLayersAndHistoryOnYesOnly() throws Exception {
		editor = Editor.start();
		editor.tap(LayerButtons.layerButtons[1]);
		editor.tap(LayerButtons.layerButtons[1]);
		editor.key(KeyEvent.KEYCODE_MENU);
		// Row 1 of the new dialog keeps both layers. Row 0 clears them, empties the history and
		// resets the cursor to -1.
		choose(AppSettings.newButton, 1);
		assertEquals(2, Editor.layerCount());
		choose(AppSettings.newButton, 0);
		assertEquals(0, Editor.layerCount());
		assertEquals(0, UndoHistory.count);
		assertEquals(-1, UndoHistory.cursor);
	}

	@Test
	public void exitNoLeavesTheAppRunning() throws Exception {
		editor = Editor.start();
		editor.key(KeyEvent.KEYCODE_MENU);
		AppSettings.exitButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("終了しますか？", shadowOf(dialog).getTitle().toString());
		// Row 1 of the exit dialog closes it, and the loop keeps taking touches.
		shadowOf(dialog).clickOnItem(1);
		assertFalse(dialog.isShowing());
		editor.key(KeyEvent.KEYCODE_MENU);
		editor.tap(LayerButtons.layerButtons[1]);
		assertEquals(1, Editor.layerCount());
	}

	@Test
	public void settingsAreReadBackWhenTheActivityIsCreatedAgain() throws Exception {
		editor = Editor.start();
		editor.key(KeyEvent.KEYCODE_MENU);
		choose(AppSettings.languageButton, 1);
		// Row 17 gives 15 steps on external storage. The file lists all four keys in a fixed
		// order.
		choose(AppSettings.undoButton, 17);
		choose(AppSettings.backKeyButton, 1);
		assertEquals("LUNGUAGE\n1\nUNDO_SD_CARD\ntrue\nUNDO\n15\nBACK_KEY\n1\n", data());
		editor.stop();
		// A new process starts from the defaults and reads the file.
		editor = Editor.start();
		assertEquals(1, AppSettings.languageIndex);
		assertTrue(UndoHistory.isExternal);
		assertEquals(15, UndoHistory.capacity);
		assertEquals(1, AppSettings.backKeyState);
	}
}
