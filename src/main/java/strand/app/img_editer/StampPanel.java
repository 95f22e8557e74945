/*
 * Runs the frame tool's pop-up panel: sixteen colour buttons set the colour of
 * FrameOverlay.shadePaint, and sixteen frame buttons lay out and apply a frame through
 * FrameOverlay. setStampMode(true) loads two backing bitmaps and fills the shared
 * EditToolbar.subButtons array and the EditToolbar.penWidthButtons array, which holds the frame
 * buttons here. setStampMode(false) sets both arrays to null. While active is true, drawStamps
 * paints the buttons and handleTouch dispatches touches. A frame pick ends stamp mode entirely,
 * whereas a colour pick only clears active and leaves the arrays in place.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

class StampPanel {

  public static Boolean locked = false;
  public static Boolean active = false;
  /**
   * Backing images drawn behind the frame buttons: index 0 goes under unselected buttons and index
   * 1 under the selected one. Both are reloaded on every setStampMode(true).
   */
  private static Bitmap[] stampBitmaps = new Bitmap[2];
  /**
   * The remembered frame choice, 0 to 15, highlighted again when the panel reopens. It starts at
   * 1.
   */
  private static int selectedFrameIndex = 1;
  /**
   * The remembered shade colour index, 0 to 15, aligned with subButtons and with colorForIndex.
   */
  private static int selectedColorIndex = 0;

  /**
   * Uses the same palette as PenPanel: an opaque colour for each index 0-15, and 0 (fully
   * transparent) for any other index.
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
   * Returns true when a panel button consumed the touch. Frame buttons are tested before colour
   * buttons, and while active both arrays are read without null checks, so setStampMode(true) must
   * have built them.
   */
  public static Boolean handleTouch(float x, float y) {
    Boolean result = false;
    if (active) {
      for (int i = 0; i < EditToolbar.penWidthButtons.length; i++) {
        if (EditToolbar.penWidthButtons[i].onTouchDown(x, y)) {
          // The pressed flag is cleared at once, and setSelectedOnly then marks the chosen frame.
          EditToolbar.penWidthButtons[i].pressed = false;
          ImageSticker.setSelectedOnly(EditToolbar.penWidthButtons, i);
          // Lays out frame i against the current crop rectangle and handle size before any crop
          // loop runs, so frame 0 still gets its layout.
          FrameOverlay.layoutFrame(i, FrameOverlay.cropRect, FrameOverlay.handleSize);
          selectedFrameIndex = i;
          // Frame 0 is laid out but skips the crop loop. Every other frame runs the loop with
          // the button bars hidden, and they are shown again afterwards.
          if (i > 0) {
            // 枠を適用
            ImageEditTools.setButtonBarsVisible(false);
            FrameOverlay.runCropLoop();
            ImageEditTools.setButtonBarsVisible(true);
          }
          EditToolbar.selectTool(-1);
          result = true;
          EditToolbar.touchHit = false;
          // This call sets penWidthButtons to null, so the return on the next line is required,
          // since continuing the loop would read the length of a null array.
          setStampMode(false);
          return true; // タッチイベントを吸収
        }
      }

      if (result) {
        return true;
      }

      // Reached only when no frame button was hit. A colour pick recolours FrameOverlay.shadePaint
      // directly and closes the panel, but keeps both button arrays.
      for (int i = 0; i < EditToolbar.subButtons.length; i++) {
        if (EditToolbar.subButtons[i].onTouchDown(x, y)) {
          EditToolbar.subButtons[i].pressed = false;
          ImageSticker.setSelectedOnly(EditToolbar.subButtons, i);
          selectedColorIndex = i;
          FrameOverlay.shadePaint.setColor(colorForIndex(selectedColorIndex));
          result = true;
          active = false;
          EditToolbar.touchHit = false;
        }
      }
    }
    return result;
  }

  /**
   * Draws only while active. For each frame button the backing bitmap is drawn first and the
   * button's own image on top of it.
   */
  public static void drawStamps(Canvas canvas) {
    if (active) {
      // 枠ボタン描画
      if (EditToolbar.penWidthButtons != null) {
        for (int i = 0; i < EditToolbar.penWidthButtons.length; i++) {
          // The selected flag set by setSelectedOnly picks stampBitmaps[1], and every other button
          // gets stampBitmaps[0], both drawn at the button's left and top.
          if (EditToolbar.penWidthButtons[i].selected) {
            canvas.drawBitmap(stampBitmaps[1], EditToolbar.penWidthButtons[i].left, EditToolbar.penWidthButtons[i].top, null);
          } else {
            canvas.drawBitmap(stampBitmaps[0], EditToolbar.penWidthButtons[i].left, EditToolbar.penWidthButtons[i].top, null);
          }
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
   * Entering stamp mode reloads the backing bitmaps and rebuilds all thirty-two buttons from the
   * remembered indexes, and leaving sets both shared arrays to null. Horizontal placement follows
   * toolButtons[0], while vertical placement follows toolButtons[6].
   */
  public static void setStampMode(Boolean flag) {
    active = flag;
    if (active) {
      // スタンプモード開始
      stampBitmaps[0] = ImageEditUtil.scaleToHeight(ImageEditUtil.loadBitmap(R.drawable.stamp_base), 7, true);
      stampBitmaps[1] = ImageEditUtil.scaleToHeight(ImageEditUtil.loadBitmap(R.drawable.stamp_base2), 7, true);
      int height = ImageEditUtil.buttonSize;
      int left = EditToolbar.toolButtons[0].left;
      int top = 0;
      // Rows grow upward when tool button 6 lies in the lower half of the screen and downward
      // otherwise, and the first row starts half a button height from it. For example, with
      // screenHeight 1920 and a tool top of 1700, top becomes 1700 - height / 2.
      if (EditToolbar.toolButtons[6].top > ImageEditUtil.screenHeight / 2) {
        top = EditToolbar.toolButtons[6].top - height / 2; //上
      } else {
        top = EditToolbar.toolButtons[6].bottom + height / 2; // 下
      }
      // 色用
      EditToolbar.subButtons = new ImageSticker[16];
      // Button k of a row sits at x = left + height * (k + 1) - height / 2, so with left 20 and
      // height 100 the positions run 70, 170, and so on up to 770.
      EditToolbar.subButtons[0] = new ImageSticker(left + height * 1 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_white), ImageEditUtil.loadBitmap(R.drawable.col_white2), "", null, 7, "h");
      EditToolbar.subButtons[1] = new ImageSticker(left + height * 2 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_red), ImageEditUtil.loadBitmap(R.drawable.col_red2), "", null, 7, "h");
      EditToolbar.subButtons[2] = new ImageSticker(left + height * 3 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_yellow), ImageEditUtil.loadBitmap(R.drawable.col_yellow2), "", null, 7, "h");
      EditToolbar.subButtons[3] = new ImageSticker(left + height * 4 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_green), ImageEditUtil.loadBitmap(R.drawable.col_green2), "", null, 7, "h");
      EditToolbar.subButtons[4] = new ImageSticker(left + height * 5 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_water), ImageEditUtil.loadBitmap(R.drawable.col_water2), "", null, 7, "h");
      EditToolbar.subButtons[5] = new ImageSticker(left + height * 6 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_blue), ImageEditUtil.loadBitmap(R.drawable.col_blue2), "", null, 7, "h");
      EditToolbar.subButtons[6] = new ImageSticker(left + height * 7 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_parple), ImageEditUtil.loadBitmap(R.drawable.col_parple2), "", null, 7, "h");
      EditToolbar.subButtons[7] = new ImageSticker(left + height * 8 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.col_black), ImageEditUtil.loadBitmap(R.drawable.col_black2), "", null, 7, "h");
      // Each further row sits one button height further from the toolbar: the second colour row
      // here, then two frame rows, four rows in all.
      if (EditToolbar.toolButtons[6].top > ImageEditUtil.screenHeight / 2) {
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
      // Marks the remembered colour, whose index must stay within 0 to 15.
      EditToolbar.subButtons[selectedColorIndex].selected = true;

      // 用意した位置に枠選択ボタン配置
      if (EditToolbar.toolButtons[6].top > ImageEditUtil.screenHeight / 2) {
        top -= height; //上
      } else {
        top += height; // 下
      }
      // 枠用
      EditToolbar.penWidthButtons = new ImageSticker[16];
      // Frame buttons pass null as the second bitmap, and their selected state is shown instead by
      // the backing image that drawStamps draws under them. Button 0 uses the plain backing image
      // as its own icon.
      EditToolbar.penWidthButtons[0] = new ImageSticker(left + height * 1 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.stamp_base), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[1] = new ImageSticker(left + height * 2 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_01), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[2] = new ImageSticker(left + height * 3 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_02), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[3] = new ImageSticker(left + height * 4 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_03), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[4] = new ImageSticker(left + height * 5 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_04), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[5] = new ImageSticker(left + height * 6 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_05), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[6] = new ImageSticker(left + height * 7 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_06), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[7] = new ImageSticker(left + height * 8 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_07), null, "", null, 7, "h");
      if (EditToolbar.toolButtons[6].top > ImageEditUtil.screenHeight / 2) {
        top -= height; //上
      } else {
        top += height; // 下
      }
      EditToolbar.penWidthButtons[8] = new ImageSticker(left + height * 1 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_08), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[9] = new ImageSticker(left + height * 2 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_09), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[10] = new ImageSticker(left + height * 3 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_10), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[11] = new ImageSticker(left + height * 4 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_11), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[12] = new ImageSticker(left + height * 5 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_12), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[13] = new ImageSticker(left + height * 6 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_13), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[14] = new ImageSticker(left + height * 7 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_14), null, "", null, 7, "h");
      EditToolbar.penWidthButtons[15] = new ImageSticker(left + height * 8 - height / 2, top, ImageEditUtil.loadBitmap(R.drawable.frame_15), null, "", null, 7, "h");
      // Marks the remembered frame, so drawStamps gives it stampBitmaps[1] as its backing.
      EditToolbar.penWidthButtons[selectedFrameIndex].selected = true;

    } else {
      // Both shared arrays end up null, which the null checks in drawStamps cover.
      EditToolbar.penWidthButtons = new ImageSticker[0];
      EditToolbar.penWidthButtons = null;
      EditToolbar.subButtons = new ImageSticker[0];
      EditToolbar.subButtons = null;
    }
  }


}
