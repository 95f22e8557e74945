/*
 * Keeps up to nine layers in a static slot array and renders, selects, reorders and hit-tests
 * them. A layer has two numbers: its slot in layers and its zIndex, which is both its drawing
 * depth and its button cell; findLayerIndex maps zIndex to slot, and each method takes one or the
 * other. drawLayers paints zIndex 9 down to 0, so lower values end up in front, and findLayerAt
 * searches from 0 upward in that same front-to-back sense. Adding, duplicating and removing shift
 * the other layers' zIndex to open or close a gap, and selectedIndex holds the selected layer's
 * zIndex.
 */
package strand.app.img_editer;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class LayerStore {
	public static int selectedIndex = -1;
	public static Layer[] layers = new Layer[9];
	// 選択中のレイヤーを描画する際の枠線
	static Paint strokePaint = new Paint();

	public static void initStrokePaint() {
		strokePaint.setARGB(128, 255, 0, 128);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		LayerButtons.initLayers();
	}

	/**
	 * Recomposites every visible layer onto a new screen-sized bitmap for each call. Layers are
	 * drawn with a null paint, so their paint alpha is not applied. Points off the screen return
	 * 0, the same value as a fully transparent pixel.
	 */
	public static int sampleColor(float x, float y) {

		// 端末画面サイズの Bitmap を生成
		Bitmap bitmap = Bitmap
				.createBitmap(ImageEditUtil.screenWidth,
						ImageEditUtil.screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// z-index の数値が大きい順（奥のレイヤー）に描画
		for (int k = 9; k >= 0; k--) {
			for (int n = 0; n < 9; n++) {
				if (layers[n] == null)
					continue;
				// z-index に数値が設定されている場合は、その値のレイヤーを取得
				else if (layers[n].zIndex != k)
					continue;
				// レイヤーがない場合もスキップ
				else if (layers[n].bitmap == null)
					continue;
				else if (!layers[n].visible)
					continue;

				canvas.drawBitmapMesh(layers[n].bitmap, 1, 1, new float[] {
						layers[n].mesh[0] + layers[n].offsetX,
						layers[n].mesh[1] + layers[n].offsetY,
						layers[n].mesh[2] + layers[n].offsetX,
						layers[n].mesh[3] + layers[n].offsetY,
						layers[n].mesh[4] + layers[n].offsetX,
						layers[n].mesh[5] + layers[n].offsetY,
						layers[n].mesh[6] + layers[n].offsetX,
						layers[n].mesh[7] + layers[n].offsetY }, 0, null, 0,
						null);
			}
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return 0;
		} else {
			return bitmap.getPixel((int) x, (int) y);
		}
	}

	/**
	 * srcId is a zIndex. The copy goes into the first slot that is null or has no bitmap, and that
	 * slot is returned, or -1 when none is free or no layer has srcId. Name and visibility are not
	 * copied, and selectedIndex is left alone.
	 */
	public static int duplicateLayer(int srcId) {
		int idx = 0;
		while (idx < 9) {
			if (layers[idx] == null || layers[idx].bitmap == null) {
				// 未使用のレイヤーが見つかったらループを抜ける
				break;
			} else {
				idx++;
			}
		}
		if (idx >= 9) {
			idx = -1;
		}
		if (idx >= 0) {
			// 新規レイヤーの設定を行う
			int srcIdx = findLayerIndex(srcId);
			if (srcIdx >= 0) {
				layers[idx] = new Layer();
				layers[idx].setBitmap(layers[srcIdx].bitmap.copy(
						Bitmap.Config.ARGB_8888, true));
				layers[idx].scale = layers[srcIdx].scale;
				layers[idx].offsetX = layers[srcIdx].offsetX;
				layers[idx].offsetY = layers[srcIdx].offsetY;
				layers[idx].kind = layers[srcIdx].kind;
				layers[idx].paint.setAlpha(layers[srcIdx].paint.getAlpha());
				layers[idx].setMesh(layers[srcIdx].getMesh());
				// 既存レイヤーの z-index 入れ替え
				for (int i = 9 - 1; i >= srcId; i--) {
					for (int j = 0; j < 9; j++) {
						if (layers[j] != null && layers[j].bitmap != null
								&& i == layers[j].zIndex) {
							layers[j].zIndex = layers[j].zIndex + 1;
						}
					}
				}
				layers[idx].zIndex = srcId;
			} else {
				idx = -1;
			}
		}
		return idx;
	}

	/**
	 * A null bitmap gives a blank screen-sized layer; otherwise the pixels are copied into a new
	 * bitmap, so the caller keeps the one passed in. targetIdx 0 or more overwrites that slot; a
	 * negative value takes the first free slot, returning -1 when there is none. The new layer is
	 * centred and becomes selected.
	 */
	public static int addLayer(Bitmap bitmap, int newId, int targetIdx) {
		int idx = -1;
		if (targetIdx >= 0) {
			idx = targetIdx;
		} else {
			idx = 0;
			while (idx < 9) {
				if (layers[idx] == null || layers[idx].bitmap == null) {
					// 未使用のレイヤーが見つかったらループを抜ける
					break;
				} else {
					idx++;
				}
			}
			if (idx >= 9) {
				idx = -1;
				return idx;
			}
		}
		// 新規レイヤーの設定を行う
		layers[idx] = new Layer();
		// bitmap が指定されていない場合は新たなレイヤー
		if (bitmap == null) {
			layers[idx].bitmap = Bitmap.createBitmap(
					ImageEditUtil.screenWidth,
					ImageEditUtil.screenHeight, Bitmap.Config.ARGB_8888);
			layers[idx].scale = 1.0f;
			layers[idx].kind = 1;
		} else {
			// 画像インポートはピクセル配列経由でコピーして設定
			int h = bitmap.getHeight();
			int w = bitmap.getWidth();
			int pixels[] = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			layers[idx].bitmap = Bitmap.createBitmap(w, h,
					Bitmap.Config.ARGB_8888);
			layers[idx].bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			// 画像読込時は表示サイズを半分に
			layers[idx].scale = 0.5f;
			// The later assignment wins, so imported layers also start at scale 1.
			layers[idx].scale = 1.0f;
			layers[idx].kind = 0;
		}
		// 画面中央に配置
		layers[idx].offsetX = ImageEditUtil.screenWidth / 2;
		layers[idx].offsetY = ImageEditUtil.screenHeight / 2;
		layers[idx].width = layers[idx].bitmap.getWidth();
		layers[idx].height = layers[idx].bitmap.getHeight();
		// アンチエイリアスを有効化
		layers[idx].paint.setAntiAlias(true);
		// ドラッグ用の角で使用する座標群
		layers[idx].mesh = new float[] { -layers[idx].width / 2,
				-layers[idx].height / 2, layers[idx].width / 2,
				-layers[idx].height / 2, -layers[idx].width / 2,
				layers[idx].height / 2, layers[idx].width / 2,
				layers[idx].height / 2, };

		// 追加レイヤーのID(=z-index)をセット
		selectedIndex = newId;
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
		// Moves every layer at or behind selectedIndex one step back, except those already at 8;
		// each slot is visited once, so none moves twice. Example: layers at 0 and 1 with newId 1
		// end at 0 and 2, and the new layer takes 1.
		for (int i = 0; i < 9; i++) {
			if (layers[i] != null && layers[i].bitmap != null) {
				if (selectedIndex <= layers[i].zIndex
						&& layers[i].zIndex < 8) {
					layers[i].zIndex = layers[i].zIndex + 1;
				}
			}
		}
		layers[idx].zIndex = selectedIndex;
		return idx;
	}

	/**
	 * delta is a drag distance, not a factor. With screen height 1000, delta 100 and scale 1, the
	 * result is 1 + 0.1 * 2 = 1.2, then clamped to 0.01..5. Returns false when zIdx has no layer
	 * or the layer is hidden.
	 */
	public static Boolean scaleLayer(int zIdx, float delta) {
		Boolean fl = false;
		int idx = findLayerIndex(zIdx);
		if (idx >= 0 && layers[idx] != null && layers[idx].visible) {
			float prevScale = layers[idx].scale;
			layers[idx].scale += (delta / ImageEditUtil.screenHeight)
					* (layers[idx].scale + 1);
			if (layers[idx].scale < 0.01) {
				layers[idx].scale = 0.01f;
			}
			if (layers[idx].scale > 5.0f) {
				layers[idx].scale = 5.0f;
			}
			// scale2 is the change after clamping, so at the 0.01 or 5 limit the corners move only
			// as far as the scale really changed.
			float scale2 = layers[idx].scale - prevScale;
			if (layers[idx].isDistorted()) {
				// The corners grow by the same factor as the clamped scale.
				for (int i = 0; i < 8; i++) {
					layers[idx].mesh[i] = layers[idx].mesh[i]
							+ (layers[idx].mesh[i] * scale2 / prevScale);
				}
			} else {
				// An undistorted layer is rebuilt from its pixel size: width 400 at scale 1.2
				// gives x corners at -240 and 240.
				float adjHalfWidth = (layers[idx].width * layers[idx].scale) / 2;
				float adjHalfheight = (layers[idx].height * layers[idx].scale) / 2;
				layers[idx].mesh[0] = -adjHalfWidth;
				layers[idx].mesh[1] = -adjHalfheight;
				layers[idx].mesh[2] = adjHalfWidth;
				layers[idx].mesh[3] = -adjHalfheight;
				layers[idx].mesh[4] = -adjHalfWidth;
				layers[idx].mesh[5] = adjHalfheight;
				layers[idx].mesh[6] = adjHalfWidth;
				layers[idx].mesh[7] = adjHalfheight;
			}
			fl = true;
		}
		return fl;
	}

	/**
	 * zIdx is a zIndex. The centre is clamped to at most the scaled width or height beyond either
	 * screen edge, taken from width*scale rather than the corners: width 200 at scale 0.5 keeps
	 * offsetX within -100 to screenWidth + 100. Missing or hidden layers return false unmoved.
	 */
	public static Boolean moveLayer(int zIdx, float dx, float dy) {
		Boolean fl = false;
		int idx = findLayerIndex(zIdx);
		if (idx >= 0 && layers[idx] != null && layers[idx].visible) {
			layers[idx].offsetX += dx;
			layers[idx].offsetY += dy;

			int adjW = (int) (layers[idx].width * layers[idx].scale);
			if (layers[idx].offsetX < -adjW) {
				layers[idx].offsetX = -adjW;
			} else if (layers[idx].offsetX > ImageEditUtil.screenWidth + adjW) {
				layers[idx].offsetX = ImageEditUtil.screenWidth + adjW;
			}
			int adjH = (int) (layers[idx].height * layers[idx].scale);
			if (layers[idx].offsetY < -adjH) {
				layers[idx].offsetY = -adjH;
			} else if (layers[idx].offsetY > ImageEditUtil.screenHeight + adjH) {
				layers[idx].offsetY = ImageEditUtil.screenHeight + adjH;
			}
			fl = true;
		}
		return fl;
	}

	public static void drawLayers(Canvas canvas) {
		float halfSize = 0;
		// z-index の数値が大きい順（奥のレイヤー）に描画
		for (int k = 9; k >= 0; k--) {
			for (int n = 0; n < 9; n++) {
				if (layers[n] == null)
					continue;
				// z-index に数値が設定されている場合は、その値のレイヤーを取得
				else if (layers[n].zIndex != k)
					continue;
				// レイヤーがない場合もスキップ
				else if (layers[n].bitmap == null)
					continue;
				else if (!layers[n].visible)
					continue;

				int adjW = (int) (layers[n].width * layers[n].scale);
				int adjH = (int) (layers[n].height * layers[n].scale);
				int adjX = (int) (layers[n].offsetX - (adjW / 2));
				int adjY = (int) (layers[n].offsetY - (adjH / 2));

				canvas.drawBitmapMesh(layers[n].bitmap, 1, 1, new float[] {
						layers[n].mesh[0] + layers[n].offsetX,
						layers[n].mesh[1] + layers[n].offsetY,
						layers[n].mesh[2] + layers[n].offsetX,
						layers[n].mesh[3] + layers[n].offsetY,
						layers[n].mesh[4] + layers[n].offsetX,
						layers[n].mesh[5] + layers[n].offsetY,
						layers[n].mesh[6] + layers[n].offsetX,
						layers[n].mesh[7] + layers[n].offsetY }, 0, null, 0,
						layers[n].paint);

				// Previews are drawn right after the selected layer, so layers in front of it
				// cover them as they will cover the result; only the first active tool in this
				// chain gets one.
				if (layers[n].zIndex == selectedIndex) {
					if (PenPanel.drawing && TouchHandler.strokePath != null) {
						if (PenPanel.savedBitmap == null) {
							canvas.drawPath(TouchHandler.strokePath,
									PenPanel.paint);
						} else {
							// The square's half side is stroke width times layer scale: width 10
							// at scale 0.5 gives a 10-pixel square.
							halfSize = PenPanel.strokeWidth
									* layers[n].scale;
							canvas.drawRect(PenPanel.brushX - halfSize,
									PenPanel.brushY - halfSize,
									PenPanel.brushX + halfSize,
									PenPanel.brushY + halfSize,
									strokePaint);
						}
					} else if (StrokeToolPanel.isPressed
							&& StrokeToolPanel.colorIndex > 0
							&& TouchHandler.strokePath != null) {
						if (StrokeToolPanel.savedBitmap == null) {
							canvas.drawPath(TouchHandler.strokePath,
									StrokeToolPanel.paint);
						} else {
							halfSize = StrokeToolPanel.strokeWidth
									* layers[n].scale;
							canvas.drawRect(StrokeToolPanel.savedScale - halfSize,
									StrokeToolPanel.brushY - halfSize,
									StrokeToolPanel.savedScale + halfSize,
									StrokeToolPanel.brushY + halfSize,
									strokePaint);
						}
					} else if (PenWidthPicker.drawing
							&& TouchHandler.strokePath != null) {
						halfSize = PenWidthPicker.strokeWidth
								* layers[n].scale;
						canvas.drawRect(PenWidthPicker.brushX - halfSize,
								PenWidthPicker.brushY - halfSize,
								PenWidthPicker.brushX + halfSize,
								PenWidthPicker.brushY + halfSize,
								strokePaint);
					} else if (WidthPanel.drawing
							&& TouchHandler.strokePath != null) {
						halfSize = WidthPanel.strokeWidth;
						canvas.drawRect(WidthPanel.brushX - halfSize,
								WidthPanel.brushY - halfSize,
								WidthPanel.brushX + halfSize,
								WidthPanel.brushY + halfSize,
								strokePaint);
					} else if (StampToolbar.touching) {
						adjW = (int) (StampToolbar.currentStamp.getWidth() * StampToolbar.penScale);
						adjH = (int) (StampToolbar.currentStamp.getHeight() * StampToolbar.penScale);
						adjX = (int) (StampToolbar.stampX - (adjW / 2));
						adjY = (int) (StampToolbar.stampY - (adjH / 2));
						canvas.drawBitmap(
								StampToolbar.currentStamp,
								new Rect(0, 0, StampToolbar.currentStamp
										.getWidth(), StampToolbar.currentStamp
										.getHeight()), new Rect(adjX, adjY,
										adjX + adjW, adjY + adjH), null);
					}
				}
			}
		}
		// タッチ操作での色サンプリングモード時はハンドル部を表示
		if (StrokeToolPanel.isPressed && StrokeToolPanel.colorIndex == 0
				&& TouchHandler.touching) {
			// Runs a full recomposite on every redraw while touching; a result of 0, off screen or
			// transparent, hides the handle.
			StrokeToolPanel.sampledColor = sampleColor(TouchHandler.currentX,
					TouchHandler.currentY);
			if (StrokeToolPanel.sampledColor != 0) {
				ImageEditTools.drawColorHandle(canvas,
						StrokeToolPanel.sampledColor, TouchHandler.currentX,
						TouchHandler.currentY);
			}
		}
	}

	/**
	 * Cell n stands for zIndex n. Tapping another layer's cell selects it and returns its zIndex.
	 * Tapping the selected layer's cell toggles its visibility and returns its zIndex too. A tap
	 * outside every cell, or on a cell with no layer, returns -1.
	 */
	public static int selectLayerAt(float x, float y) {
		// 座標からレイヤーを選択
		int n, k;
		int selectedCell = -1;
		for (n = 0; n < LayerButtons.cellButtons.length; n++) {
			if (LayerButtons.cellButtons[n].contains(x, y)) {
				selectedCell = n;
				break;
			}
		}
		// n equals the cell count only when no cell contains the point.
		if (n >= LayerButtons.cellButtons.length) {
			return -1;
		} else {
			for (k = 0; k < 9; k++) {
				if (layers[k] != null && layers[k].zIndex == selectedCell) {
					if (selectedIndex != layers[k].zIndex) {
						// 選択レイヤーIDをセットして抜ける
						selectedIndex = layers[k].zIndex;
						return selectedIndex;
					} else {
						if (layers[k].visible) {
							layers[k].visible = false;
						} else {
							layers[k].visible = true;
						}
					}
					// Only the visibility toggle reaches this reset; selecting another layer
					// returns before it.
					LayerButtons.selectedIndex = -1;
					LayerButtons.scrollRemainder = 0f;
					return selectedIndex;
				}
			}
		}
		return -1;
	}

	// layers[]からレイヤーを削除
	public static int removeLayer(int zIdx) {
		// zIdx is a zIndex. One pass recycles and removes the layer at zIdx and moves each layer
		// behind it one step forward; each slot is visited once, so a layer just moved to zIdx is
		// not removed too.
		int idx = zIdx;
		if (idx < 0 || idx >= 9) {
			return -1;
		}
		int n = 0;
		while (n < 9) {
			if (layers[n] != null && layers[n].bitmap != null) {
				if (layers[n].zIndex > idx) {
					layers[n].zIndex -= 1;
				} else if (layers[n].zIndex == idx) {
					layers[n].bitmap.recycle();
					layers[n] = null;
				}
			}
			n++;
		}
		// Returns the zIndex to select next: with layers 0, 1, 2, removing 2 or 1 returns 1, and
		// removing the only layer returns -1.
		n = 0;
		while (n < 9) {
			if (layers[n] != null && layers[n].bitmap != null
					&& layers[n].zIndex == idx) {
				break;
			} else {
				n++;
			}
		}
		if (n >= 9) {
			idx -= 1;
		}
		return idx;
	}

	// レイヤー上の座標のピクセル値を返す
	public static int pixelAtLocal(int id, float x, float y) {
		// id is a slot index and layers[id] must not be null; points outside width and height give
		// 0, like a transparent pixel.
		int pixel = 0;
		if (layers[id].bitmap != null) {
			int[] pos = toLocalCoords(id, x, y);
			if (pos[0] >= 0 && pos[1] >= 0 && pos[0] < layers[id].width
					&& pos[1] < layers[id].height) {
				pixel = layers[id].bitmap.getPixel(pos[0], pos[1]);
			}
		}
		return pixel;
	}

	public static Boolean hasFreeSlot() {
		// Counts only null slots, while addLayer also reuses slots whose bitmap is null.
		for (int i = 0; i < 9; i++) {
			if (layers[i] == null) {
				return true;
			}
		}
		return false;
	}

	public static int findHandleAt(float x, float y) {
		// 座標からレイヤーのタッチ部を検索
		for (int i = 0; i < LayerButtons.cellButtons.length; i++) {
			if (LayerButtons.cellButtons[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	public static int findLayerIndex(int zIdx) {
		int idx = -1;
		// Returns the first slot with this zIndex, with or without a bitmap, or -1 outside 0..8 or
		// when none matches.
		if (zIdx < 0 || zIdx >= 9) {
			return -1;
		} else {
			int n = 0;
			while (n < 9) {
				if (layers[n] != null && layers[n].zIndex == zIdx) {
					idx = n;
					break;
				} else {
					n++;
				}
			}
		}
		return idx;
	}

	public static void showSaveDialog() {
		// 選択中のレイヤーの保存方法を選ぶダイアログを表示
		int idx = findLayerIndex(LayerStore.selectedIndex);
		String name;
		if (idx >= 0) {
			name = layers[idx].name;
		} else {
			return;
		}
		String[] list = new String[] {};
		String title = "";
		// Only languageIndex 0 and 1 fill the dialog. Cancel is last in each list, which
		// SaveClickListener relies on, and an unnamed layer gets no overwrite choice.
		if (AppSettings.languageIndex == 0) {
			title = "選択レイヤーの保存";
			if (name.equals("")) {
				list = new String[] { "新規保存", "キャンセル" };
			} else {
				list = new String[] { "新規保存", "上書き保存", "キャンセル" };
			}
		} else if (AppSettings.languageIndex == 1) {
			title = "Save the selection layer";
			if (name.equals("")) {
				list = new String[] { "NewSave", "Cancel" };
			} else {
				list = new String[] { "NewSave", "OverWrite", "Cancel" };
			}
		}

		new AlertDialog.Builder(ImageEditUtil.context)
				.setTitle(title)
				.setCancelable(true)
				.setItems(list,
						new SaveClickListener(name, list, idx))
				.show();

	}

	public static int[] toLocalCoords(int idx, float x, float y) {
		int px = -1;
		int py = -1;
		// Inverts the rectangle of width*scale by height*scale centred on the offsets, ignoring
		// the corners: width 200, scale 0.5 and offsetX 300 put the left edge at 250, so x 275
		// maps to column 50. An empty slot gives -1, -1.
		if (idx >= 0 && layers[idx] != null && layers[idx].bitmap != null) {
			float adjW = layers[idx].width * layers[idx].scale;
			float adjH = layers[idx].height * layers[idx].scale;
			float adjX = layers[idx].offsetX - (adjW / 2);
			float adjY = layers[idx].offsetY - (adjH / 2);
			px = (int) ((x - adjX) / layers[idx].scale);
			py = (int) ((y - adjY) / layers[idx].scale);
		}
		return (new int[] { px, py });
	}

	public static int findLayerAt(float x, float y) {
		int hitIdx = -1;
		// Returns the zIndex of the front-most visible layer with a non-zero pixel at the point,
		// or -1, so transparent areas let touches reach layers behind.
		for (int zIdx = 0; zIdx < 9; zIdx++) {
			for (int k = 0; k < layers.length; k++) {
				if (layers[k] != null && zIdx == layers[k].zIndex) {
					if (layers[k].bitmap != null
							&& layers[k].visible == true) {
						if (LayerStore.pixelAtLocal(k, x, y) != 0) {
							hitIdx = zIdx;
							break;
						}
					}
				}
			}
			if (hitIdx > -1) {
				break;
			}
		}
		return hitIdx;
	}

}
