/*
 * Holds the pen tool's state in static fields and runs its pop-up panel of eight stroke-width
 * buttons and sixteen colour buttons. setPenMode(true) builds a fresh Paint from the remembered
 * width and colour indexes and fills EditToolbar.penWidthButtons and EditToolbar.subButtons with
 * buttons laid out beside the first tool button, while setPenMode(false) sets both arrays to null.
 * While active is true, drawPanel paints the buttons and handleTouch maps a touch to a width or
 * colour choice, updating paint and strokeWidth. A colour choice clears active, which hides the
 * panel but leaves the arrays and the paint in place.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class PenPanel {

  public static Boolean drawing = false;
  /**
   * Gates both drawPanel and handleTouch. setPenMode sets it, and a colour pick in handleTouch
   * clears it.
   */
  public static Boolean active = false;
  /**
   * Null until the first setPenMode(true), which replaces it with a new instance on every call.
   */
  public static Paint paint = null;
  /**
   * Kept across panel openings, so a reopened panel highlights the previous width. The range is 0
   * to 7, one per width button, and the default 1 gives a width of 4.
   */
  private static int selectedWidthIndex = 1;
  /**
   * The range is 0 to 15. Index i means both colorForIndex(i) and the button subButtons[i], so the
   * palette order and the button order must stay aligned.
   */
  private static int selectedColorIndex = 0;
  public static Bitmap savedBitmap;
  public static float[] savedMesh = new float[8];
  public static float savedOffsetX;
  public static float savedOffsetY;
  public static float brushY;
  /**
   * Kept equal to the paint's stroke width, index * 3 + 1, so index 0 gives 1 and index 7 gives
   * 22.
   */
  public static int strokeWidth;
  public static float savedScale;
  public static float brushX;

  /**
   * Maps a colour button index to an opaque ARGB colour, with 0-7 matching the first button row
   * and 8-15 the second. Any other index falls through the switch and returns 0, which Android
   * reads as fully transparent.
   */
  private static int colorForIndex(int stateIndex) {
    int col = 0;
    switch (stateIndex) {
      case 0:
        col = Color.argb(255, 255, 255, 255);
        break;
      case 1:
        col = Color.argb(255, 255, 0, 0);
        break;
      case 2:
        col = Color.argb(255, 255, 255, 0);
        break;
      case 3:
        col = Color.argb(255, 0, 255, 0);
        break;
      case 4:
        col = Color.argb(255, 0, 255, 255);
        break;
      case 5:
        col = Color.argb(255, 0, 0, 255);
        break;
      case 6:
        col = Color.argb(255, 255, 0, 255);
        break;
      case 7:
        col = Color.argb(255, 0, 0, 0);
        break;

      case 8:
        col = Color.argb(255, 255, 172, 225);
        break;
      case 9:
        col = Color.argb(255, 255, 192, 192);
        break;
      case 10:
        col = Color.argb(255, 255, 186, 100);
        break;
      case 11:
        col = Color.argb(255, 174, 255, 200);
        break;

      case 12:
        col = Color.argb(255, 182, 229, 255);
        break;
      case 13:
        col = Color.argb(255, 172, 205, 255);
        break;
      case 14:
        col = Color.argb(255, 189, 167, 255);
        break;
      case 15:
        col = Color.argb(255, 183, 183, 183);
        break;

    }
    return col;
  }

  /**
   * Returns true when the touch landed on a panel button and was consumed. While active, it reads
   * both button arrays without null checks, so setPenMode(true) must have filled them. The loops
   * do not break, so every button is tested.
   */
  public static Boolean handleTouch(float x, float y) {
    Boolean result = false;
    if (active) {
      for (int i = 0; i < EditToolbar.penWidthButtons.length; i++) {
        if (EditToolbar.penWidthButtons[i].onTouchDown(x, y)) {
          // The pressed flag is cleared at once, and the lasting choice is marked through
          // setSelectedOnly on the next line.
          EditToolbar.penWidthButtons[i].pressed = false;
          ImageSticker.setSelectedOnly(EditToolbar.penWidthButtons, i);
          selectedWidthIndex = i;
          // Width index 2 gives 2 * 3 + 1 = 7, and the field and the paint receive the same value.
          strokeWidth = selectedWidthIndex * 3 + 1;
          paint.setStrokeWidth(selectedWidthIndex * 3 + 1);
          result = true;
          EditToolbar.touchHit = false;
        }
      }

      // A width pick returns here without testing the colour buttons and leaves the panel open, so
      // a colour can still be chosen.
      if (result) {
        return true;
      }

      for (int i = 0; i < EditToolbar.subButtons.length; i++) {
        if (EditToolbar.subButtons[i].onTouchDown(x, y)) {
          EditToolbar.subButtons[i].pressed = false;
          ImageSticker.setSelectedOnly(EditToolbar.subButtons, i);
          selectedColorIndex = i;
          // The colour goes straight into the live paint, so the next stroke uses it.
          paint.setColor(colorForIndex(selectedColorIndex));
          result = true;
          // Closing after a colour pick hides the panel through drawPanel's active check, while
          // the button arrays stay allocated until setPenMode(false).
          active = false;
          EditToolbar.touchHit = false;
        }
      }
    }
    return result;
  }

  /**
   * Draws the width buttons first and the colour buttons after, and only while active. StampPanel
   * and WidthPanel also replace or null these shared arrays, which is why they are null-checked
   * here.
   */
  public static void drawPanel(Canvas canvas) {
    if (active) {
      // ペン太さボタン描画
      if (EditToolbar.penWidthButtons != null) {
        for (int i = 0; i < EditToolbar.penWidthButtons.length; i++) {
          EditToolbar.penWidthButtons[i].draw(canvas);
        }
      }
      // 色ボタン描画
      if (EditToolbar.subButtons != null) {
        for (int i = 0; i < EditToolbar.subButtons.length; i++) {
          EditToolbar.subButtons[i].draw(canvas);
        }
      }
    }
  }

  /**
   * Entering pen mode rebuilds paint and all twenty-four buttons from the remembered indexes, and
   * leaving sets both shared arrays to null. It reads EditToolbar.toolButtons[0],
   * ImageEditUtil.buttonSize and ImageEditUtil.screenHeight, so these must be ready before the
   * first call.
   */
  public static void setPenMode(Boolean flag) {
    active = flag;
    if (active) {
      // ペンモード開始
      strokeWidth = selectedWidthIndex * 3 + 1;
      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setColor(colorForIndex(selectedColorIndex));
      paint.setStrokeWidth(selectedWidthIndex * 3 + 1);
      // ボタン位置調整用に画面高さからサイズを決定
      int height = ImageEditUtil.buttonSize;
      int left = EditToolbar.toolButtons[0].left;
      int top = 0;
      // If tool button 0 sits in the lower half of the screen, the rows grow upward from it,
      // otherwise downward below it. For example, with screenHeight 1920 and a tool top of 1700,
      // the first row goes at 1700 - height / 2.
      if (EditToolbar.toolButtons[0].top > ImageEditUtil.screenHeight / 2) {
        top = EditToolbar.toolButtons[0].top - height / 2; //上
      } else {
        top = EditToolbar.toolButtons[0].bottom + height / 2; // 下
      }
      //　ペン太さ用
      EditToolbar.penWidthButtons = new ImageSticker[8];
      // Button k (0-based) is placed at x = left + height * (k + 1) - height / 2. With left 20 and
      // height 100, button 0 lands at 70 and button 7 at 770, one height apart.
      EditToolbar.penWidthButtons[0] = new ImageSticker(left + height * 1 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_0), ImageEditUtil.loadBitmap(R.drawable.pen_width_0_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[1] = new ImageSticker(left + height * 2 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_1), ImageEditUtil.loadBitmap(R.drawable.pen_width_1_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[2] = new ImageSticker(left + height * 3 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_2), ImageEditUtil.loadBitmap(R.drawable.pen_width_2_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[3] = new ImageSticker(left + height * 4 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_3), ImageEditUtil.loadBitmap(R.drawable.pen_width_3_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[4] = new ImageSticker(left + height * 5 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_4), ImageEditUtil.loadBitmap(R.drawable.pen_width_4_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[5] = new ImageSticker(left + height * 6 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_5), ImageEditUtil.loadBitmap(R.drawable.pen_width_5_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[6] = new ImageSticker(left + height * 7 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_6), ImageEditUtil.loadBitmap(R.drawable.pen_width_6_2), "", null, 7, "h");
      EditToolbar.penWidthButtons[7] = new ImageSticker(left + height * 8 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.pen_width_7), ImageEditUtil.loadBitmap(R.drawable.pen_width_7_2), "", null, 7, "h");
      // Only the remembered width button starts selected.
      EditToolbar.penWidthButtons[selectedWidthIndex].selected = true;

      // Steps one button height further from the toolbar, in the same direction as the width row,
      // for the first colour row.
      if (EditToolbar.toolButtons[0].top > ImageEditUtil.screenHeight / 2) {
        top -= height; //上
      } else {
        top += height; // 下
      }
      // 16個の色ボタン生成
      // 色用2段
      EditToolbar.subButtons = new ImageSticker[16];
      EditToolbar.subButtons[0] = new ImageSticker(left + height * 1 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_white), ImageEditUtil.loadBitmap(R.drawable.col_white2), "", null, 7, "h");
      EditToolbar.subButtons[1] = new ImageSticker(left + height * 2 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_red), ImageEditUtil.loadBitmap(R.drawable.col_red2), "", null, 7, "h");
      EditToolbar.subButtons[2] = new ImageSticker(left + height * 3 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_yellow), ImageEditUtil.loadBitmap(R.drawable.col_yellow2), "", null, 7, "h");
      EditToolbar.subButtons[3] = new ImageSticker(left + height * 4 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_green), ImageEditUtil.loadBitmap(R.drawable.col_green2), "", null, 7, "h");
      EditToolbar.subButtons[4] = new ImageSticker(left + height * 5 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_water), ImageEditUtil.loadBitmap(R.drawable.col_water2), "", null, 7, "h");
      EditToolbar.subButtons[5] = new ImageSticker(left + height * 6 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_blue), ImageEditUtil.loadBitmap(R.drawable.col_blue2), "", null, 7, "h");
      EditToolbar.subButtons[6] = new ImageSticker(left + height * 7 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_parple), ImageEditUtil.loadBitmap(R.drawable.col_parple2), "", null, 7, "h");
      EditToolbar.subButtons[7] = new ImageSticker(left + height * 8 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_black), ImageEditUtil.loadBitmap(R.drawable.col_black2), "", null, 7, "h");

      // The second colour row, indexes 8-15, sits one more height away and reuses the same x
      // positions as the first.
      if (EditToolbar.toolButtons[0].top > ImageEditUtil.screenHeight / 2) {
        top -= height;
      } else {
        top += height;
      }
      EditToolbar.subButtons[8] = new ImageSticker(left + height * 1 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_l_pink), ImageEditUtil.loadBitmap(R.drawable.col_l_pink2), "", null, 7, "h");
      EditToolbar.subButtons[9] = new ImageSticker(left + height * 2 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_l_red), ImageEditUtil.loadBitmap(R.drawable.col_l_red2), "", null, 7, "h");
      EditToolbar.subButtons[10] = new ImageSticker(left + height * 3 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_l_orange), ImageEditUtil.loadBitmap(R.drawable.col_l_orange2), "", null, 7, "h");
      EditToolbar.subButtons[11] = new ImageSticker(left + height * 4 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_l_green), ImageEditUtil.loadBitmap(R.drawable.col_l_green2), "", null, 7, "h");
      EditToolbar.subButtons[12] = new ImageSticker(left + height * 5 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_l_water), ImageEditUtil.loadBitmap(R.drawable.col_l_water2), "", null, 7, "h");
      EditToolbar.subButtons[13] = new ImageSticker(left + height * 6 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_l_blue), ImageEditUtil.loadBitmap(R.drawable.col_l_blue2), "", null, 7, "h");
      EditToolbar.subButtons[14] = new ImageSticker(left + height * 7 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_l_parple), ImageEditUtil.loadBitmap(R.drawable.col_l_parple2), "", null, 7, "h");
      EditToolbar.subButtons[15] = new ImageSticker(left + height * 8 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_l_gray), ImageEditUtil.loadBitmap(R.drawable.col_l_gray2), "", null, 7, "h");
      // Highlights the remembered colour, whose index must lie within 0 to 15.
      EditToolbar.subButtons[selectedColorIndex].selected = true;
    } else {
      // Both arrays end up null, which drawPanel's null checks cover. handleTouch does not read
      // them because active is now false.
      EditToolbar.penWidthButtons = new ImageSticker[0];
      EditToolbar.penWidthButtons = null;
      EditToolbar.subButtons = new ImageSticker[0];
      EditToolbar.subButtons = null;
    }
  }

}
