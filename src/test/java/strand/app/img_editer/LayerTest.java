/*
 * Tests the layer panel, undo and redo, the panel toggles and drags, and help mode through the
 * Editor driver. Layers are read from LayerStore slots found by findLayerIndex, where position 0
 * is the front layer. The undo record at UndoHistory.cursor is then checked: 1 after an add, copy
 * or open, 2 after a delete and 3 after a reorder. Each test starts its own Editor, and tearDown
 * stops its loop.
 */
package strand.app.img_editer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LayerTest {
	Editor editor;

	@After
	public void tearDown() throws Exception {
		editor.stop();
	}



	/** Drags the front layer's cell one cell down, behind the next layer. */
	private void dragFrontCellDown() {
		// cellButtons[0] belongs to the front layer.
		ImageSticker cell = LayerButtons.cellButtons[0];
		float x = (cell.left + cell.right) / 2f, y = (cell.top + cell.bottom) / 2f;
		// Moves the finger one cellHeight down, in four quarter steps.
		editor.drag(x, y, x, y + LayerButtons.cellHeight);
	}

	@Test
	public void newLayerAddsABlankLayerInFrontUpToNine() throws Exception {
		editor = Editor.start();
		editor.tap(LayerButtons.layerButtons[1]);
		assertEquals(1, Editor.layerCount());
		// The new layer goes to position 0, the front, and is selected.
		assertEquals(0, LayerStore.selectedIndex);
		// Kind 1 marks a blank layer; an opened photo has kind 0.
		assertEquals(1, Editor.selected().kind);
		assertEquals(ImageEditUtil.screenWidth, Editor.selected().bitmap.getWidth());
		assertEquals(ImageEditUtil.screenHeight, Editor.selected().bitmap.getHeight());
		assertEquals(1, UndoHistory.actionTypes[UndoHistory.cursor]);
		// Nine more taps after the first: LayerStore.layers has nine slots, so the count stops at
		// 9.
		for (int i = 0; i < 9; i++) {
			editor.tap(LayerButtons.layerButtons[1]);
		}
		assertEquals(9, Editor.layerCount());
	}

	@Test
	public void openPhotoLoadsItScaledAndTurned() throws Exception {
		editor = Editor.start();
		String dir = Environment.getExternalStorageDirectory() + "/DCIM/";
		editor.open(Editor.writeImage(dir + "wide.png", 960, 400, Color.RED), 0);
		assertEquals(1, Editor.layerCount());
		assertEquals(0, Editor.selected().kind);
		// Scaled to the screen width, the shape kept.
		assertEquals(ImageEditUtil.screenWidth, Editor.selected().bitmap.getWidth());
		// 400 * width / 960 = 200 holds for a screen 480 px wide.
		assertEquals(200, Editor.selected().bitmap.getHeight());
		// A photo has an empty name until it is saved.
		assertEquals("", Editor.selected().name);
		assertEquals(1, UndoHistory.actionTypes[UndoHistory.cursor]);
		// The loop runs again after the picker.
		editor.tap(LayerButtons.layerButtons[1]);
		assertEquals(2, Editor.layerCount());

		editor.open(Editor.writeImage(dir + "tall.png", 100, 50, Color.RED), 90);
		assertEquals(3, Editor.layerCount());
		Bitmap turned = Editor.selected().bitmap;
		// Turned a quarter: 100x50 becomes 50x100, scaled to the screen width.
		assertEquals(ImageEditUtil.screenWidth * 2, turned.getHeight());
		// The top-left marker now stands at the top right.
		assertEquals(Color.BLUE, turned.getPixel(turned.getWidth() - 2, 2));
	}

	@Test
	public void copyAndDeleteLayerRecordUndo() throws Exception {
		editor = Editor.start();
		editor.tap(LayerButtons.layerButtons[1]);
		Editor.selected().bitmap.eraseColor(Color.GREEN);
		// layerButtons[3] copies the selected layer; the copy keeps its pixels.
		editor.tap(LayerButtons.layerButtons[3]);
		assertEquals(2, Editor.layerCount());
		assertEquals(Color.GREEN, LayerStore.layers[1].bitmap.getPixel(5, 5));
		assertEquals(1, UndoHistory.actionTypes[UndoHistory.cursor]);
		// layerButtons[4] deletes the selected layer.
		editor.tap(LayerButtons.layerButtons[4]);
		assertEquals(1, Editor.layerCount());
		assertEquals(2, UndoHistory.actionTypes[UndoHistory.cursor]);
	}

	@Test
	public void undoOfACopyRemovesTheCopyAndKeepsTheSavedSource() throws Exception {
		editor = Editor.start();
		editor.tap(LayerButtons.layerButtons[1]);
		// The name makes the layer look already saved.
		Editor.selected().name = "a.png";
		editor.tap(LayerButtons.layerButtons[3]);
		editor.tap(ToolButtons.buttons[4]);
		assertEquals(1, Editor.layerCount());
		assertEquals("a.png", LayerStore.layers[0].name);
		editor.tap(ToolButtons.buttons[5]);
		assertEquals(2, Editor.layerCount());
		assertEquals("a.png", LayerStore.layers[0].name);
		// After redo the copy has an empty name, while the source keeps its own.
		assertEquals("", LayerStore.layers[1].name);
	}

	@Test
	public void saveLayerWritesPngAndReopenedFileCountsAsSaved() throws Exception {
		editor = Editor.start();
		editor.tap(LayerButtons.layerButtons[1]);
		Editor.selected().bitmap.eraseColor(Color.YELLOW);
		editor.tap(LayerButtons.layerButtons[0]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A layer never saved offers two choices; a named one offers three, with item 1
		// overwriting.
		assertEquals(2, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(0);
		String name = Editor.selected().name;
		// Saves go under PhotoEditerData/PhotoEditerTmp on external storage.
		File tmp = new File(Environment.getExternalStorageDirectory(), "PhotoEditerData/PhotoEditerTmp");
		File saved = new File(tmp, name);
		assertTrue(name.endsWith("_1.png"));
		assertTrue(saved.exists());

		// Saved again under a new name, the next free "_N" name is taken.
		editor.tap(LayerButtons.layerButtons[0]);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(0);
		// A second save as new appends another "_1": x_1.png becomes x_1_1.png.
		assertEquals(name.replace(".png", "_1.png"), Editor.selected().name);

		// Overwrite keeps the name and rewrites the file.
		Editor.selected().bitmap.eraseColor(Color.CYAN);
		editor.tap(LayerButtons.layerButtons[0]);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(name.replace(".png", "_1.png"), Editor.selected().name);
		Bitmap back = android.graphics.BitmapFactory.decodeFile(new File(tmp, Editor.selected().name).getPath());
		assertEquals(Color.CYAN, back.getPixel(3, 3));

		// Reopening the first file restores its name, so the save menu offers three items again.
		editor.open(saved, 0);
		assertEquals(name, Editor.selected().name);
		editor.tap(LayerButtons.layerButtons[0]);
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void layerCellsSelectHideAndReorder() throws Exception {
		editor = Editor.start();
		editor.tap(LayerButtons.layerButtons[1]);
		editor.tap(LayerButtons.layerButtons[1]);
		// back is the array slot of the layer at position 1.
		int back = LayerStore.findLayerIndex(1);
		editor.tap(LayerButtons.cellButtons[1]);
		assertEquals(1, LayerStore.selectedIndex);
		// A tap on the cell of a layer that is already selected toggles its visibility instead.
		editor.tap(LayerButtons.cellButtons[1]);
		assertFalse(LayerStore.layers[back].visible);
		editor.tap(LayerButtons.cellButtons[1]);
		assertTrue(LayerStore.layers[back].visible);

		// Dragging the front cell one cell down puts that layer behind the other.
		int front = LayerStore.findLayerIndex(0);
		dragFrontCellDown();
		assertEquals(1, LayerStore.layers[front].zIndex);
		assertEquals(0, LayerStore.layers[back].zIndex);
		// Type 3 records the reorder.
		assertEquals(3, UndoHistory.actionTypes[UndoHistory.cursor]);
	}

	@Test
	public void hidingTheSelectedLayerByItsCellKeepsItSelected() throws Exception {
		editor = Editor.start();
		editor.tap(LayerButtons.layerButtons[1]);
		Editor.selected().bitmap.eraseColor(Color.GREEN);
		editor.tap(LayerButtons.layerButtons[1]);
		Editor.selected().bitmap.eraseColor(Color.RED);
		int front = LayerStore.findLayerIndex(0);
		// The green layer lies under the cell too: the tap must not select it.
		editor.tap(LayerButtons.cellButtons[0]);
		assertFalse(LayerStore.layers[front].visible);
		assertEquals(0, LayerStore.selectedIndex);
		editor.tap(LayerButtons.cellButtons[0]);
		assertTrue(LayerStore.layers[front].visible);
	}

	@Test
	public void moveToolMovesAndPinchScalesTheLayer() throws Exception {
		editor = Editor.start();
		editor.tap(LayerButtons.layerButtons[1]);
		// ToolButtons.buttons[0] is the move tool.
		editor.tap(ToolButtons.buttons[0]);
		Layer layer = Editor.selected();
		float x0 = layer.offsetX, y0 = layer.offsetY;
		// The drag shifts the layer by (60, 50).
		editor.drag(200, 400, 260, 450);
		assertEquals(x0 + 60, layer.offsetX, 1);
		assertEquals(y0 + 50, layer.offsetY, 1);
		// Moves stop one layer width off the screen.
		editor.drag(200, 400, 200 + 3000, 400);
		assertEquals(ImageEditUtil.screenWidth * 2, layer.offsetX, 1);

		// Two fingers spread apart make the layer bigger.
		editor.touch(MotionEvent.ACTION_DOWN, 200, 300);
		editor.pointer(MotionEvent.ACTION_POINTER_DOWN, 200, 300, 200, 500);
		editor.pointer(MotionEvent.ACTION_MOVE, 200, 250, 200, 500);
		editor.pointer(MotionEvent.ACTION_MOVE, 200, 200, 200, 500);
		editor.touch(MotionEvent.ACTION_UP, 200, 200);
		assertTrue(layer.scale > 1.1f);
		// Undistorted, mesh[2] is half the scaled width from the layer's centre.
		assertEquals(layer.width * layer.scale / 2, layer.mesh[2], 1);
		// A layer with a corner dragged out grows by the same factor as its scale.
		layer.mesh[6] += 20;
		float width = layer.mesh[2] - layer.mesh[0], scale = layer.scale;
		editor.spread(200, 300, 50);
		// The top edge grows by the new scale over the old, 250/200 = 1.25 for this spread.
		assertEquals(width * layer.scale / scale, layer.mesh[2] - layer.mesh[0], 1);
	}

	/**
	 * Shared by the in-memory and file history tests, so both stores run the same sequence.
	 */
	private void undoRedoEachKind() throws Exception {
		editor.tap(LayerButtons.layerButtons[1]);
		editor.tap(LayerButtons.layerButtons[1]);
		assertEquals(2, Editor.layerCount());
		// Undo and redo an added layer.
		editor.tap(ToolButtons.buttons[4]);
		assertEquals(1, Editor.layerCount());
		editor.tap(ToolButtons.buttons[5]);
		assertEquals(2, Editor.layerCount());
		// Delete, then undo brings it back.
		Editor.selected().bitmap.eraseColor(Color.MAGENTA);
		editor.tap(LayerButtons.layerButtons[4]);
		assertEquals(1, Editor.layerCount());
		editor.tap(ToolButtons.buttons[4]);
		assertEquals(2, Editor.layerCount());
		// Undoing the delete brings the layer back with its pixels.
		assertEquals(Color.MAGENTA, Editor.selected().bitmap.getPixel(1, 1));
		editor.tap(ToolButtons.buttons[5]);
		assertEquals(1, Editor.layerCount());
		// This undo restores two layers, so the reorder below has something behind the front.
		editor.tap(ToolButtons.buttons[4]);
		// Reorder, undo and redo.
		int front = LayerStore.findLayerIndex(0);
		dragFrontCellDown();
		assertEquals(1, LayerStore.layers[front].zIndex);
		editor.tap(ToolButtons.buttons[4]);
		assertEquals(0, LayerStore.layers[front].zIndex);
		editor.tap(ToolButtons.buttons[5]);
		assertEquals(1, LayerStore.layers[front].zIndex);
	}

	@Test
	public void undoAndRedoInMemory() throws Exception {
		editor = Editor.start();
		UndoHistory.isExternal = false;
		UndoHistory.resizeHistory(5);
		// With nothing to undo or redo, both buttons wear the close icon.
		int closeColor = LayerButtons.closeIcon.getPixel(LayerButtons.closeIcon.getWidth() / 8, LayerButtons.closeIcon.getHeight() / 2);
		ImageSticker undo = ToolButtons.buttons[4];
		ImageSticker redo = ToolButtons.buttons[5];
		assertEquals(closeColor, editor.screen().getPixel(undo.left + (undo.right - undo.left) / 8, (undo.top + undo.bottom) / 2));
		undoRedoEachKind();
		// After the final redo there is nothing left to redo, so redo wears the icon and undo does
		// not.
		assertEquals(closeColor, editor.screen().getPixel(redo.left + (redo.right - redo.left) / 8, (redo.top + redo.bottom) / 2));
		assertNotEquals(closeColor, editor.screen().getPixel(undo.left + (undo.right - undo.left) / 8, (undo.top + undo.bottom) / 2));
	}

	@Test
	public void undoAndRedoWithHistoryInFiles() throws Exception {
		editor = Editor.start();
		UndoHistory.isExternal = true;
		UndoHistory.resizeHistory(5);
		undoRedoEachKind();
		// The file store writes tmp_new_0.png under PhotoEditerData/PhotoEditerUndo.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoEditerData/PhotoEditerUndo/tmp_new_0.png").exists());
		UndoHistory.isExternal = false;
	}

	@Test
	public void menuButtonsToggleAndDragPanels() throws Exception {
		editor = Editor.start();
		// ToolButtons.buttons[1], [2] and [3] toggle the edit toolbar, the effect grid and the
		// layer panel; a second tap on each turns it back on.
		editor.tap(ToolButtons.buttons[1]);
		assertFalse(EditToolbar.enabled);
		editor.tap(ToolButtons.buttons[2]);
		assertFalse(EffectButtons.visible);
		editor.tap(ToolButtons.buttons[3]);
		assertFalse(LayerButtons.enabled);
		// Where the hidden layer panel stood, the screen shows the background grey.
		assertEquals(Color.rgb(128, 128, 128), editor.screen().getPixel(
				(LayerButtons.layerButtons[1].left + LayerButtons.layerButtons[1].right) / 2, LayerButtons.layerButtons[1].top + 3));
		editor.tap(ToolButtons.buttons[1]);
		editor.tap(ToolButtons.buttons[2]);
		editor.tap(ToolButtons.buttons[3]);
		assertTrue(EditToolbar.enabled && EffectButtons.visible && LayerButtons.enabled);

		int menuLeft = ToolButtons.buttons[0].left;
		// Dragging ToolButtons.buttons[6] moves the menu row, checked here by its 20 px horizontal
		// shift.
		editor.drag(ToolButtons.buttons[6].left + 5, 20, ToolButtons.buttons[6].left + 25, 60);
		assertEquals(menuLeft + 20, ToolButtons.buttons[0].left);
		int gridTop = EffectButtons.buttons[0].top;
		// Dragging one effect button moves the whole grid, so button 0's top drops by 100.
		editor.drag(EffectButtons.buttons[5].left + 5, EffectButtons.buttons[5].top + 5, EffectButtons.buttons[5].left + 5, EffectButtons.buttons[5].top + 105);
		assertEquals(gridTop + 100, EffectButtons.buttons[0].top);
		int panelLeft = LayerButtons.layerButtons[0].left;
		// The cells move with the layer panel's buttons.
		editor.drag(LayerButtons.layerButtons[2].left + 5, LayerButtons.layerButtons[2].top + 5, LayerButtons.layerButtons[2].left - 95, LayerButtons.layerButtons[2].top + 5);
		assertEquals(panelLeft - 100, LayerButtons.layerButtons[0].left);
		assertEquals(panelLeft - 100, LayerButtons.cellButtons[0].left);
		int toolsTop = EditToolbar.toolButtons[0].top;
		editor.drag(EditToolbar.toolButtons[2].left + 5, EditToolbar.toolButtons[2].top + 5, EditToolbar.toolButtons[2].left + 5, EditToolbar.toolButtons[2].top - 195);
		assertEquals(toolsTop - 200, EditToolbar.toolButtons[0].top);
		// The row stops with its last button at the right edge.
		editor.drag(EditToolbar.toolButtons[2].left + 5, EditToolbar.toolButtons[2].top + 5, EditToolbar.toolButtons[2].left + 205, EditToolbar.toolButtons[2].top + 5);
		assertEquals(ImageEditUtil.screenWidth, EditToolbar.toolButtons[6].right);
	}

	@Test
	public void helpModeShowsTheTappedControlsHelp() throws Exception {
		editor = Editor.start();
		// ToolButtons.buttons[6] also switches help mode on and off.
		editor.tap(ToolButtons.buttons[6]);
		assertTrue(ToolHelp.helpActive);
		// In help mode the tap opens that control's help dialog instead of adding a layer.
		editor.tap(LayerButtons.layerButtons[1]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("新規レイヤー", shadowOf(dialog).getTitle().toString());
		assertEquals(0, Editor.layerCount());
		dialog.dismiss();
		// With languageIndex 1, another help dialog with a non-empty message appears.
		AppSettings.languageIndex = 1;
		editor.tap(EditToolbar.toolButtons[0]);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
		assertNotEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		AppSettings.languageIndex = 0;
		editor.tap(ToolButtons.buttons[6]);
		assertFalse(ToolHelp.helpActive);
		// With help mode off, the same button adds a layer again.
		editor.tap(LayerButtons.layerButtons[1]);
		assertEquals(1, Editor.layerCount());
	}
}
