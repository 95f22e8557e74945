/*
 * Manages a pop-up brush panel with eight stroke-width buttons and two rows of eight color
 * swatches, all held in EditToolbar's shared button arrays. setActive(true) must run first: it
 * builds the shared Paint, creates the buttons and lays them out. setActive(false) drops the
 * buttons again. While the panel is active, draw renders the buttons and fills each swatch from
 * recentColors, and handleTouch turns a tap into a width or color choice and updates the paint.
 * addRecentColor pushes a new color into the history and selects it, so it also needs the paint
 * that setActive(true) creates.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

class StrokeToolPanel {
    public static Boolean isPressed = false;
    public static Boolean isActive = false;
    public static Boolean needsSnapshot = false;
    public static int strokeWidth;
    public static float savedOffsetX, savedOffsetY;
    public static float savedScale, brushX;
    public static Paint paint = null;
    /**
     * Color history with one slot per swatch button; a value of 0 marks an empty slot, and
     * addRecentColor never shifts slot 0.
     */
    public static int[] recentColors = new int[16];
    public static int sampledColor = 0;
    /**
     * Index of the selected width button, 0 to 7. It is private and static, so it survives
     * deactivation, and setActive restores the stroke width from it.
     */
    private static int penLevel = 1;
    public static int colorIndex = 0;
    /**
     * Normal and pressed images shared by all sixteen swatch buttons; setActive reloads them on
     * each activation.
     */
    private static Bitmap[] stampBitmaps = new Bitmap[2];
    public static Bitmap savedBitmap;
    public static float brushY;
    public static float[] savedMesh = new float[8];

    /**
     * Returns true when the tap hit a panel button while the panel is active, and false otherwise;
     * an inactive panel never consumes taps.
     */
    public static Boolean handleTouch(float touchX, float touchY) {
        Boolean touchHit = false;
        if (isActive) {
            // Every width button is tested, not just the first hit. The width is penLevel*3+1, so
            // level 0 gives 1 and level 7 gives 22.
            for (int j = 0; j < EditToolbar.penWidthButtons.length; j++) {
                if (EditToolbar.penWidthButtons[j].onTouchDown(touchX, touchY)) {
                    EditToolbar.penWidthButtons[j].pressed = false;
                    ImageSticker.setSelectedOnly(EditToolbar.penWidthButtons, j);

                    penLevel = j;

                    StrokeToolPanel.strokeWidth = penLevel * 3 + 1;
                    paint.setStrokeWidth(penLevel * 3 + 1);
                    touchHit = true;
                    EditToolbar.touchHit = false;
                }
            }

            // A width hit ends handling here, so the same tap cannot also reach the color rows.
            if (touchHit) return true;


            for (int j = 0; j < EditToolbar.subButtons.length; j++) {
                if (EditToolbar.subButtons[j].onTouchDown(touchX, touchY)) {

                    EditToolbar.subButtons[j].pressed = false;
                    // empty color slots fall back to the first slot
                    if (StrokeToolPanel.recentColors[j] != 0) {
                        ImageSticker.setSelectedOnly(EditToolbar.subButtons, j);
                        StrokeToolPanel.colorIndex = j;
                        StrokeToolPanel.paint.setColor(StrokeToolPanel.recentColors[StrokeToolPanel.colorIndex]);

                    } else {
                        ImageSticker.setSelectedOnly(EditToolbar.subButtons, 0);
                        StrokeToolPanel.colorIndex = 0;
                        StrokeToolPanel.paint.setColor(StrokeToolPanel.recentColors[0]);
                    }

                    touchHit = true;
                    // Picking a color, unlike picking a width, clears isActive, so the panel stops
                    // drawing and stops taking taps.
                    StrokeToolPanel.isActive = false;
                    EditToolbar.touchHit = false;
                }
            }
        }
        return touchHit;
    }

    /**
     * Returns false and changes nothing for color 0, since 0 is the empty-slot marker. It needs
     * the paint from setActive(true), or setColor throws a NullPointerException.
     */
    public static Boolean addRecentColor(int color) {

        if (color != 0) {
            // shift history right, keeping slot 0 untouched
            for (int j = recentColors.length - 2; j >= 1; j--)
                recentColors[j + 1] = recentColors[j];


            // Example: history [a, b, c, 0, ...] becomes [a, new, b, c, ...], and the value that
            // was in slot 15 is dropped.
            StrokeToolPanel.recentColors[1] = color;
            StrokeToolPanel.colorIndex = 1;
            StrokeToolPanel.paint.setColor(color);
            ImageSticker.setSelectedOnly(EditToolbar.subButtons, StrokeToolPanel.colorIndex);
            return true;
        }
        return false;
    }

    public static void draw(Canvas canvas) {

        // Draws nothing while the panel is inactive.
        if (StrokeToolPanel.isActive) {
            Paint p = new Paint();

            if (EditToolbar.penWidthButtons != null) {
                for (int j = 0; j < EditToolbar.penWidthButtons.length; j++)
                    EditToolbar.penWidthButtons[j].draw(canvas);
            }

            if (EditToolbar.subButtons != null) {

                for (int j = 0; j < EditToolbar.subButtons.length; j++) {
                    EditToolbar.subButtons[j].draw(canvas);
                    // Each swatch is filled with its history color inside the button frame, inset
                    // 2 pixels on the left and bottom and 3 on the top and right. An empty slot
                    // holds 0, which is fully transparent in Android's ARGB format, so only the
                    // frame shows.
                    p.setColor(recentColors[j]);
                    int offset = 2;
                    canvas.drawRect(EditToolbar.subButtons[j].left + offset, EditToolbar.subButtons[j].top + offset + 1, EditToolbar.subButtons[j].right - offset - 1, EditToolbar.subButtons[j].bottom - offset, p);
                }
            }
        }
    }

    /**
     * Passing true builds the paint and both button sets around the first toolbar button. Passing
     * false sets the flag and nulls both button arrays, which draw checks before use.
     */
    public static void setActive(Boolean active) {

        StrokeToolPanel.isActive = active;
        if (active) {

            StrokeToolPanel.strokeWidth = penLevel * 3 + 1;

            stampBitmaps[0] = ImageEditUtil.scaleToHeight(ImageEditUtil.loadBitmap(R.drawable.stamp_base), 7.0F, true);
            stampBitmaps[1] = ImageEditUtil.scaleToHeight(ImageEditUtil.loadBitmap(R.drawable.stamp_base2), 7.0F, true);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(penLevel * 3 + 1);

            // Button k of each row is centered at spacing*(k+1)+xIdent-spacing/2. For example,
            // with spacing 100 and xIdent 0 the eight columns sit at x 50, 150, and so on up to
            // 750.
            int spacing = ImageEditUtil.buttonSize;
            int xIdent = EditToolbar.toolButtons[0].left;
            int yIdent;
            // place the rows on the side of the toolbar that faces the screen center
            if (EditToolbar.toolButtons[0].top > ImageEditUtil.screenHeight / 2)
                yIdent = EditToolbar.toolButtons[0].top - spacing / 2;
            else
                yIdent = EditToolbar.toolButtons[0].bottom + spacing / 2;


            EditToolbar.penWidthButtons = new ImageSticker[8];

            EditToolbar.penWidthButtons[0] = new ImageSticker(spacing * 1 + xIdent - spacing / 2, yIdent, ImageEditUtil.loadBitmap(R.drawable.pen_width_0), ImageEditUtil.loadBitmap(R.drawable.pen_width_0_2), "", null, 7, "h");
            EditToolbar.penWidthButtons[1] = new ImageSticker(spacing * 2 + xIdent - spacing / 2, yIdent, ImageEditUtil.loadBitmap(R.drawable.pen_width_1), ImageEditUtil.loadBitmap(R.drawable.pen_width_1_2), "", null, 7, "h");
            EditToolbar.penWidthButtons[2] = new ImageSticker(spacing * 3 + xIdent - spacing / 2, yIdent, ImageEditUtil.loadBitmap(R.drawable.pen_width_2), ImageEditUtil.loadBitmap(R.drawable.pen_width_2_2), "", null, 7, "h");
            EditToolbar.penWidthButtons[3] = new ImageSticker(spacing * 4 + xIdent - spacing / 2, yIdent, ImageEditUtil.loadBitmap(R.drawable.pen_width_3), ImageEditUtil.loadBitmap(R.drawable.pen_width_3_2), "", null, 7, "h");
            EditToolbar.penWidthButtons[4] = new ImageSticker(spacing * 5 + xIdent - spacing / 2, yIdent, ImageEditUtil.loadBitmap(R.drawable.pen_width_4), ImageEditUtil.loadBitmap(R.drawable.pen_width_4_2), "", null, 7, "h");
            EditToolbar.penWidthButtons[5] = new ImageSticker(spacing * 6 + xIdent - spacing / 2, yIdent, ImageEditUtil.loadBitmap(R.drawable.pen_width_5), ImageEditUtil.loadBitmap(R.drawable.pen_width_5_2), "", null, 7, "h");
            EditToolbar.penWidthButtons[6] = new ImageSticker(spacing * 7 + xIdent - spacing / 2, yIdent, ImageEditUtil.loadBitmap(R.drawable.pen_width_6), ImageEditUtil.loadBitmap(R.drawable.pen_width_6_2), "", null, 7, "h");
            EditToolbar.penWidthButtons[7] = new ImageSticker(spacing * 8 + xIdent - spacing / 2, yIdent, ImageEditUtil.loadBitmap(R.drawable.pen_width_7), ImageEditUtil.loadBitmap(R.drawable.pen_width_7_2), "", null, 7, "h");

            // Marks the saved width level as the selected button.
            EditToolbar.penWidthButtons[StrokeToolPanel.penLevel].selected = true;


            // The color rows sit one and two spacings further from the toolbar than the width row,
            // in the same direction chosen for yIdent.
            int yIdentSub1, yIdentSub2;
            if (EditToolbar.toolButtons[0].top > ImageEditUtil.screenHeight / 2) {
                yIdentSub1 = yIdent - spacing;
                yIdentSub2 = yIdentSub1 - spacing;
            } else {
                yIdentSub1 = yIdent + spacing;
                yIdentSub2 = yIdentSub1 + spacing;
            }

            EditToolbar.subButtons = new ImageSticker[16];

            for (int j = 0; j < 8; j++) {

                EditToolbar.subButtons[j] = new ImageSticker((j + 1) * spacing + xIdent - spacing / 2, yIdentSub1, null, null, null, null, 7, "h");
                // Slots j and j+8 share a column, so recentColors 0 to 7 fill the near row and 8
                // to 15 fill the far row.
                EditToolbar.subButtons[j + 8] = new ImageSticker((j + 1) * spacing + xIdent - spacing / 2, yIdentSub2, null, null, null, null, 7, "h");
            }

            for (int j = 0; j < EditToolbar.subButtons.length; j++) {
                EditToolbar.subButtons[j].image = stampBitmaps[0];
                EditToolbar.subButtons[j].pressedImage = stampBitmaps[1];

                // Grows each swatch's bounds by spacing/2 on every side, which also widens the
                // rectangle that draw fills with the swatch color.
                EditToolbar.subButtons[j].left -= spacing / 2;
                EditToolbar.subButtons[j].right += spacing / 2;
                EditToolbar.subButtons[j].top -= spacing / 2;
                EditToolbar.subButtons[j].bottom += spacing / 2;
            }

            // Falls back to slot 0 when the saved index is negative or points to an empty slot;
            // slot 0 may itself still be 0.
            if (StrokeToolPanel.colorIndex < 0 || StrokeToolPanel.recentColors[StrokeToolPanel.colorIndex] == 0)
                StrokeToolPanel.colorIndex = 0;


            EditToolbar.subButtons[StrokeToolPanel.colorIndex].selected = true;


            paint.setColor(recentColors[StrokeToolPanel.colorIndex]);


        } else {

            EditToolbar.penWidthButtons = new ImageSticker[0];
            EditToolbar.penWidthButtons = null;

            EditToolbar.subButtons = new ImageSticker[0];
            EditToolbar.subButtons = null;
        }

    }


}
