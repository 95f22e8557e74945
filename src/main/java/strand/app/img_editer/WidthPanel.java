/*
 * Runs a stroke-width panel of eight buttons and stores the choice in static state.
 * setWidthMode(true) builds an opaque white round-capped Paint and fills
 * EditToolbar.penWidthButtons beside the first tool button, and setWidthMode(false) sets paint and
 * that array to null. While active, drawPanel draws the buttons and handleTouch turns a hit into a
 * new strokeWidth, then clears active so the panel closes with the array still allocated.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class WidthPanel {

  public static Boolean drawing = false;
  public static Boolean active = false;
  public static Paint paint = null;
  /**
   * Kept between openings. The default 3 gives strokeWidth 3 * 3 + 1 = 10.
   */
  private static int selectedWidthIndex = 3;
  /**
   * Grows with the square of the index: index 0 gives 1, index 4 gives 17 and index 7 gives 50.
   */
  public static int strokeWidth = 0;
  public static Bitmap savedBitmap;
  public static float[] savedMesh = new float[8];
  public static float savedOffsetX;
  public static float savedOffsetY;
  public static float brushY;
  public static float savedScale;
  public static float brushX;

  /**
   * Returns true when a width button consumed the touch. While active, it reads penWidthButtons
   * without a null check, so setWidthMode(true) must have filled it. It updates strokeWidth only,
   * not paint.
   */
  public static Boolean handleTouch(float x, float y) {
    Boolean result = false;
    if (!active) {
      return result;
    }
    for (int i = 0; i < EditToolbar.penWidthButtons.length; i++) {
      if (EditToolbar.penWidthButtons[i].onTouchDown(x, y)) {
        EditToolbar.penWidthButtons[i].pressed = false;
        ImageSticker.setSelectedOnly(EditToolbar.penWidthButtons, i);
        selectedWidthIndex = i;
        strokeWidth = selectedWidthIndex * selectedWidthIndex + 1;
        result = true;
        active = false;
        EditToolbar.touchHit = false;
      }
    }
    return result;
  }

  public static void drawPanel(Canvas canvas) {
    if (active && EditToolbar.penWidthButtons != null) {
      for (int i = 0; i < EditToolbar.penWidthButtons.length; i++) {
        EditToolbar.penWidthButtons[i].draw(canvas);
      }
    }
  }

  public static void setWidthMode(Boolean flag) {

    active = flag;

    if (active) {

      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setColor(Color.TRANSPARENT);
      // The paint's stroke width uses index * 3 + 1, based on the index in effect when the panel
      // opens.
      paint.setStrokeWidth(selectedWidthIndex * 3 + 1);
      // Overrides the transparent colour set just above, so the paint ends as opaque white.
      paint.setARGB(255, 255, 255, 255);

      // ボタン位置調整用に画面高さからサイズを決定
      int height = ImageEditUtil.buttonSize;
      int left = EditToolbar.toolButtons[0].left;
      int top = 0;
      // The row goes above tool button 0 when it is in the lower half of the screen and below it
      // otherwise, half a button height away.
      if (EditToolbar.toolButtons[0].top > ImageEditUtil.screenHeight / 2) {
        top = EditToolbar.toolButtons[0].top - height / 2; //上
      } else {
        top = EditToolbar.toolButtons[0].bottom + height / 2; // 下
      }

      //　ペン太さ用
      EditToolbar.penWidthButtons = new ImageSticker[8];
      EditToolbar.penWidthButtons[0] = new ImageSticker(left + height * 1 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_0), ImageEditUtil.loadBitmap(R.drawable.pen_width_0_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[1] = new ImageSticker(left + height * 2 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_1), ImageEditUtil.loadBitmap(R.drawable.pen_width_1_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[2] = new ImageSticker(left + height * 3 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_2), ImageEditUtil.loadBitmap(R.drawable.pen_width_2_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[3] = new ImageSticker(left + height * 4 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_3), ImageEditUtil.loadBitmap(R.drawable.pen_width_3_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[4] = new ImageSticker(left + height * 5 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_4), ImageEditUtil.loadBitmap(R.drawable.pen_width_4_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[5] = new ImageSticker(left + height * 6 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_5), ImageEditUtil.loadBitmap(R.drawable.pen_width_5_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[6] = new ImageSticker(left + height * 7 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_6), ImageEditUtil.loadBitmap(R.drawable.pen_width_6_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[7] = new ImageSticker(left + height * 8 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_7), ImageEditUtil.loadBitmap(R.drawable.pen_width_7_2), "", null, 7, "h");
      // Highlights the remembered width, and strokeWidth is then recomputed from the same index.
      EditToolbar.penWidthButtons[selectedWidthIndex].selected = true;
      strokeWidth = selectedWidthIndex * selectedWidthIndex + 1;

    } else {
      // Clears paint together with the width buttons, but subButtons is left untouched here.
      paint = null;
      EditToolbar.penWidthButtons = new ImageSticker[0];
      EditToolbar.penWidthButtons = null;
    }

  }

}
