/*
 * Holds one placed stamp image or text label with an on-screen rectangle centred on a point. The
 * constructor scales the image with ImageEditUtil's percentage helpers, or sizes a text box from
 * font metrics. Touch methods hit-test that rectangle to set pressed, and draw stretches either
 * the normal or the pressed bitmap into it. setSelectedOnly keeps at most one sticker selected in
 * an array.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;

//文字orスタンプの情報クラス
public class ImageSticker {
		Bitmap image;
		Bitmap pressedImage;
		String text;
		Paint paint;
		int top;
		int bottom;
		int left;
		int right;
		int sortIndex;
		Paint paintSecondary;
		Paint paintTertiary;
		String label;
		MediaPlayer mediaPlayer;
		Boolean enabled;
		Boolean visible;
		Boolean pressed;
		Boolean selected;
		ImageSticker(int x, int y, Bitmap image, Bitmap pressedImage, String text, Paint paint, int size, String sizeFlag){
			this.top = 0;
			this.bottom = 0;
			this.left = 0;
			this.right = 0;
			this.sortIndex = 0;
			// These defaults are set first; image, pressedImage, text and paint are then replaced
			// by the arguments.
			this.paint = new Paint();
			this.paintSecondary = new Paint();
			this.paintTertiary = new Paint();
			this.text = "";
			this.label = "";
			this.mediaPlayer = new MediaPlayer();
			this.enabled = true;
			this.visible = true;
			this.pressed = false;
			this.selected = false;
			this.image = image;
			//押下時用スタンプ画像
			this.pressedImage = pressedImage;
			this.text = text;
			this.paint = paint;
			if (this.image != null) {
				//スタンプサイズの拡縮
				if (size > 0) {
					// When size > 0 and an image is present, sizeFlag must be non-null. "h" scales
					// by percentage of baseHeight; any other value scales by percentage of
					// baseWidth.
					if (sizeFlag.equals("h")){
						this.image = ImageEditUtil.scaleToHeight(this.image, size, true);
						// The pressed image is scaled by the same rule so that both fit the same
						// rectangle.
						if (this.pressedImage != null)  this.pressedImage = ImageEditUtil.scaleToHeight(this.pressedImage, size, true);
					} else {
						this.image = ImageEditUtil.scaleToWidth(this.image, size, true);
						if (this.pressedImage != null)  this.pressedImage = ImageEditUtil.scaleToWidth(this.pressedImage, size, true);
					}
				}
				//XY上の位置
				this.left = x - this.image.getWidth() / 2;
				this.right = x + this.image.getWidth() / 2;
				this.top = y - this.image.getHeight() / 2;
				this.bottom = y + this.image.getHeight() / 2;
			} else {
				if (this.text != null) {
					//文字の表示範囲を計算
    				Paint.FontMetrics fm = this.paint.getFontMetrics();
    				int textWidth = measureText(this.text, this.paint);
					// y acts as the baseline and fm.top is negative. With top -40, bottom 10 and y
					// 200 the box runs from 155 to 215.
					this.top = (int)fm.top + y - (int)fm.bottom / 2;
					this.bottom = (int)fm.bottom + y + (int)fm.bottom / 2;
					// For text, size is a percentage of baseWidth; 0 falls back to the text's own
					// width.
					int textLength = ImageEditUtil.baseWidth * size / 100;
					if (textLength > 0) {
						//横幅指定
						this.left = x - textLength / 2;
						this.right = x + textLength / 2;
					} else {
						//自動幅
						this.left = x - textWidth / 2 - (this.bottom - this.top) / 2;
						this.right = x + textWidth / 2 + (this.bottom - this.top) / 2;
					}
				} else {
					// With neither image nor text the rectangle collapses to the point.
					this.left = x;
					this.right = x;
					this.top = y;
					this.bottom = y;
				}
			}
		}
		//オーナー以外をすべて非選択にする
		public static void setSelectedOnly(ImageSticker[] imageStickers, int ownerIndex) {
			// An ownerIndex outside the array deselects every sticker. Null entries are skipped,
			// and pressed is cleared on all the others.
			if (imageStickers == null) return;
			for (int i = 0; i < imageStickers.length; i++) {
				if (imageStickers[i] == null) continue;
				if (i == ownerIndex) {
					imageStickers[i].selected = true;
				} else {
					imageStickers[i].selected = false;
				}
				imageStickers[i].pressed = false;
			}
		}
		public int measureText(String text, Paint paint ) {
			int textWidth = 0;
			// The != test compares references, but an empty string still yields 0 because the loop
			// has nothing to add; widths are truncated as they are summed.
			if (text != "") {
				float[] widths = new float[text.length()];
				int count = paint.getTextWidths(text, widths);
				for (int i = 0; i < count; i++) {
					textWidth += widths[i];
				}
			}
			return textWidth;
		}
		public Boolean onTouchUp(float x, float y) {
			Boolean result = false;
			// Edges are inclusive. A release outside the rectangle returns false and leaves
			// pressed unchanged.
			if (this.enabled && this.visible && 
					this.left <= x && x <= this.right &&
					this.top <= y && y <= this.bottom){
				this.pressed = false;
				result = true;
			}
			return result;
			
		}
		public void draw(Canvas c) {
			if (this.visible && this.image != null) {
				// The pressed bitmap is used while the sticker is pressed or selected, if one
				// exists. Text stickers draw nothing here.
				if (!this.pressed && !this.selected || this.pressedImage == null) {
					c.drawBitmap(this.image, new Rect(0, 0, this.image.getWidth(), this.image.getHeight()), new Rect(this.left, this.top, this.right, this.bottom), this.paint);
				} else {
					c.drawBitmap(this.pressedImage, new Rect(0, 0, this.pressedImage.getWidth(), this.pressedImage.getHeight()), new Rect(this.left, this.top, this.right, this.bottom), this.paint);
				}
			}
		}

		public Boolean onTouchDown(float x, float y) {
			Boolean result = false;
			if (this.enabled && this.visible && 
					this.left <= x && x <= this.right &&
					this.top <= y && y <= this.bottom){
				// A press outside the rectangle clears pressed, so onTouchDown alone decides the
				// highlighted state.
				this.pressed = true;
				result = true;
			} else {
				this.pressed = false;
			}
			return result;
		}
		public Boolean contains(float x, float y) {
			// Unlike the touch methods, contains ignores enabled.
			if (this.visible && 
				this.left <= x && x <= this.right &&
				this.top <= y && y <= this.bottom){
				return true;
			} else {
				return false;
			}
		}
		
		
	}
