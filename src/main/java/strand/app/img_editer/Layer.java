/*
 * Holds one image layer: a bitmap, four corner points stored relative to a centre at (offsetX,
 * offsetY), a paint and a stacking position zIndex. draw adds the centre to each corner and passes
 * them to drawBitmapMesh as a single-cell mesh, so moving changes only the offsets while scaling
 * and distortion change only the corners. fitToScreen bakes the current corner shape into a new
 * bitmap, with helpers that find this layer through its zIndex in LayerStore.layers.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

class Layer {
	String name = "";
	int width;
	int height;
	float scale = 1;
	float offsetX = 0;
	float offsetY = 0;
	/**
	 * Corners are x,y pairs in the order top-left, top-right, bottom-left, bottom-right, which is
	 * the row-major vertex order drawBitmapMesh expects for a 1x1 mesh.
	 */
	float[] mesh = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	int kind; // 0:import 1:new
	Bitmap bitmap = null;
	Boolean mirrorX = false;
	Boolean mirrorY = false;
	Boolean visible = true;
	int zIndex = 0;
	Paint paint = new Paint();

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.width = this.bitmap.getWidth();
		this.height = this.bitmap.getHeight();
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmapMesh(bitmap, 1, 1, new float[] {
				this.mesh[0] + offsetX, this.mesh[1] + offsetY,
				this.mesh[2] + offsetX, this.mesh[3] + offsetY,
				this.mesh[4] + offsetX, this.mesh[5] + offsetY,
				this.mesh[6] + offsetX, this.mesh[7] + offsetY }, 0,
				null, 0, this.paint);
	}

	public void resetMesh(Boolean resetScale) {
		if (resetScale) {
			this.scale = 1;
		}
		// Integer division halves the size, so an odd width of 101 gives corners at -50 and 50 and
		// the rectangle spans 100 pixels.
		this.mesh = new float[] { -this.width / 2, -this.height / 2,
				this.width / 2, -this.height / 2, -this.width / 2,
				this.height / 2, this.width / 2, this.height / 2, };
	}

	/**
	 * Copies into the existing array, so newMesh needs at least eight values; getMesh returns a
	 * fresh copy, so corners can pass between layers without sharing an array.
	 */
	public void setMesh(float[] newMesh) {
		for (int i = 0; i < 8; i++) {
			this.mesh[i] = newMesh[i];
		}
	}

	public float[] getMesh() {
		return (new float[] { this.mesh[0], this.mesh[1], this.mesh[2],
				this.mesh[3], this.mesh[4], this.mesh[5], this.mesh[6],
				this.mesh[7], });
	}

	public void fitToScreen() {
		// 四隅の最小・最大座標を取得（中心からの相対座標）
		float x1 = this.mesh[0];
		float x2 = this.mesh[0];
		float y1 = this.mesh[1];
		float y2 = this.mesh[1];
		if (x1 > this.mesh[2]) {
			x1 = this.mesh[2];
		}
		if (x1 > this.mesh[4]) {
			x1 = this.mesh[4];
		}
		if (x1 > this.mesh[6]) {
			x1 = this.mesh[6];
		}
		if (y1 > this.mesh[3]) {
			y1 = this.mesh[3];
		}
		if (y1 > this.mesh[5]) {
			y1 = this.mesh[5];
		}
		if (y1 > this.mesh[7]) {
			y1 = this.mesh[7];
		}
		if (x2 < this.mesh[2]) {
			x2 = this.mesh[2];
		}
		if (x2 < this.mesh[4]) {
			x2 = this.mesh[4];
		}
		if (x2 < this.mesh[6]) {
			x2 = this.mesh[6];
		}
		if (y2 < this.mesh[3]) {
			y2 = this.mesh[3];
		}
		if (y2 < this.mesh[5]) {
			y2 = this.mesh[5];
		}
		if (y2 < this.mesh[7]) {
			y2 = this.mesh[7];
		}
		// レイヤーの幅と高さが表示領域に収まる場合は縮尺を合わせて描き込む
		float originX = x1 + this.offsetX;
		float originY = y1 + this.offsetY;
		// From here x2 and y2 hold the box width and height, not its right and bottom edges.
		x2 = x2 - x1;
		y2 = y2 - y1;
		// A box wider or taller than the screen is flattened at its current size into a
		// screen-sized bitmap, so anything outside the screen is lost.
		if (x2 > ImageEditUtil.screenWidth || y2 > ImageEditUtil.screenHeight) {
			// 歪みレイヤーをbitmapに描き込む
			Bitmap bitmap = Bitmap.createBitmap(ImageEditUtil.screenWidth,
					ImageEditUtil.screenHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			this.draw(canvas);
			this.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
			ImageEditTools.cropToContent(LayerStore.findLayerIndex(this.zIndex),
					null);
			this.resetMesh(true);
		} else {
			// 縦横の比率計算
			float ratio = 0;
			// Takes the smaller screen-to-box ratio, so the box grows until one side fills the
			// screen: a 200x100 box on a 1000x800 screen gives 5 against 8, so ratio is 5 and the
			// box becomes 1000x500.
			if (ImageEditUtil.screenWidth / x2 > ImageEditUtil.screenHeight / y2) {
				ratio = (ImageEditUtil.screenHeight / y2);
			} else {
				ratio = (ImageEditUtil.screenWidth / x2);
			}
			for (int i = 0; i < 8; i++) {
				this.mesh[i] = this.mesh[i] * ratio;
			}
			// 四隅を狭めた分、中心点がずれるのでオフセットを調整
			float newx1 = x1 * ratio;
			float newy1 = y1 * ratio;
			// 中心移動
			mesh[0] -= newx1;
			mesh[2] -= newx1;
			mesh[4] -= newx1;
			mesh[6] -= newx1;
			mesh[1] -= newy1;
			mesh[3] -= newy1;
			mesh[5] -= newy1;
			mesh[7] -= newy1;
			this.offsetX = 0;
			this.offsetY = 0;
			// ここで歪みをbitmapに描き込む
			Bitmap bitmap = Bitmap.createBitmap(ImageEditUtil.screenWidth,
					ImageEditUtil.screenHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			this.draw(canvas);
			this.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
			// 余白なしに再トリミング
			ImageEditTools.cropToContent(LayerStore.findLayerIndex(this.zIndex),
					null);
			// this.mesh の座標を再設定
			float adjHalfWidth = this.bitmap.getWidth() / 2 / ratio;
			float adjHalfheight = this.bitmap.getHeight() / 2 / ratio;
			mesh[0] = -adjHalfWidth;
			mesh[1] = -adjHalfheight;
			mesh[2] = adjHalfWidth;
			mesh[3] = -adjHalfheight;
			mesh[4] = -adjHalfWidth;
			mesh[5] = adjHalfheight;
			mesh[6] = adjHalfWidth;
			mesh[7] = adjHalfheight;
			this.scale = 1.0f / ratio;
			// 元の表示位置に合わせて中心を再設定
			this.offsetX = adjHalfWidth + originX;
			this.offsetY = originY + adjHalfheight;
		}
	}

	public Boolean isDistorted() {
		// Undistorted means vertical side edges and horizontal top and bottom edges, so any
		// axis-aligned rectangle counts, whatever its size.
		if (this.mesh[0] == this.mesh[4] && this.mesh[1] == this.mesh[3]
				&& this.mesh[2] == this.mesh[6] && this.mesh[5] == this.mesh[7]) {
			return false;
		} else {
			return true;
		}
	}

}
