/*
 * Drives the stamp tool's picker. setActive(true) loads the backdrop images and the chosen stamp,
 * then builds three stacked rows of buttons in EditToolbar's shared static arrays, placed above or
 * below the first tool button depending on which half of the screen it sits in. handleTouch sends
 * a touch to the pen width row, then the variant grid, then the category strip, and updates the
 * static selection fields; it reloads currentStamp or rebuilds every row as needed. draw paints
 * the rows only while active. setActive(false) recycles the backdrops and nulls the arrays, so
 * handleTouch relies on setActive(true) having built them while active is true.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Static, single-instance state for the stamp tool, with all buttons kept in EditToolbar. There
 * is a category strip with scroll arrows (frameButtons), a pen width row (penWidthButtons) and
 * sixteen stamp variants (subButtons). currentStamp holds the bitmap for the chosen category and
 * variant.
 */
class StampToolbar {
    public static Boolean touching = false;
    /**
     * Gates handleTouch and draw. setActive sets it together with building or tearing down the
     * button arrays, so setting it directly to true would leave those arrays null.
     */
    public static Boolean active = false;
    public static float stampX = -1;
    public static float stampY = -1;
    /**
     * Scale from the pen width row, computed as (index + 1) * 0.2 for buttons 0 to 7, giving about
     * 0.2 to 1.6. The start value 1.0 matches the default penWidthIndex of 4, since (4 + 1) * 0.2
     * = 1.0.
     */
    public static float penScale = 1.0f;
    /**
     * Backdrops drawn under each variant button: slot 0 under unselected buttons and slot 1 under
     * the selected one. setActive(true) loads both and setActive(false) recycles them, so they are
     * valid only between those calls.
     */
    private static Bitmap[] stampBases = new Bitmap[2];
    /**
     * Chosen category, 0 to 6, passed as the index to getStampBitmap. The arrow buttons clamp it
     * to that range, and a category slot sets it to scrollOffset + slot - 1.
     */
    private static int stampIndex = 0;
    /**
     * First category shown in the strip's six category slots. The arrow clamps keep it at 0 or 1,
     * so the strip shows either categories 0 to 5 or categories 1 to 6.
     */
    private static int scrollOffset = 0;
    /**
     * Selected pen width button, 0 to 7. It is kept across deactivation, and each setActive(true)
     * marks it selected again when the row is rebuilt.
     */
    private static int penWidthIndex = 4;
    /**
     * Selected variant, 0 to 15. It indexes subButtons and is passed as sub to getStampBitmap. It
     * is not reset on a category change, so the same grid position stays chosen in the new
     * category.
     */
    private static int stampVariant = 0;
    public static Bitmap currentStamp;

    /**
     * Loads variant sub (0 to 15) of stamp category index (0 to 6). An unknown sub falls back to
     * variant 01 of the same category, and an unknown category to the first variant of category 0.
     * Each call goes through ImageEditUtil.loadBitmap, and nothing is cached here.
     */
    private static Bitmap getStampBitmap(int index, int sub){
        // The outer switch picks the category. Each category block has its own inner switch and
        // its own fallback return, so no case can fall through into the next category's images.
        switch(index){
            case 0: {
                switch (sub) {
                    case 0:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_01);
                    case 1:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_02);
                    case 2:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_03);
                    case 3:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_04);
                    case 4:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_05);
                    case 5:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_06);
                    case 6:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_07);
                    case 7:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_08);
                    case 8:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_09);
                    case 9:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_10);
                    case 10:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_11);
                    case 11:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_12);
                    case 12:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_13);
                    case 13:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_14);
                    case 14:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_15);
                    case 15:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_16);
                }
                return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_01);
            }
            case 1: {
                switch (sub) {
                    case 0:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_01);
                    case 1:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_02);
                    case 2:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_03);
                    case 3:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_04);
                    case 4:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_05);
                    case 5:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_06);
                    case 6:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_07);
                    case 7:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_08);
                    case 8:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_09);
                    case 9:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_10);
                    case 10:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_11);
                    case 11:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_12);
                    case 12:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_13);
                    case 13:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_14);
                    case 14:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_15);
                    case 15:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_16);
                }
                return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_01);
            }
            case 2: {
                switch (sub) {
                    case 0:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_01);
                    case 1:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_02);
                    case 2:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_03);
                    case 3:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_04);
                    case 4:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_05);
                    case 5:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_06);
                    case 6:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_07);
                    case 7:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_08);
                    case 8:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_09);
                    case 9:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_10);
                    case 10:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_11);
                    case 11:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_12);
                    case 12:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_13);
                    case 13:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_14);
                    case 14:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_15);
                    case 15:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_16);
                }
                return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_01);
            }
            case 3: {
                switch (sub) {
                    case 0:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_01);
                    case 1:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_02);
                    case 2:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_03);
                    case 3:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_04);
                    case 4:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_05);
                    case 5:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_06);
                    case 6:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_07);
                    case 7:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_08);
                    case 8:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_09);
                    case 9:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_10);
                    case 10:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_11);
                    case 11:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_12);
                    case 12:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_13);
                    case 13:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_14);
                    case 14:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_15);
                    case 15:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_16);
                }
                return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_01);
            }
            case 4: {
                switch (sub) {
                    case 0:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_01);
                    case 1:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_02);
                    case 2:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_03);
                    case 3:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_04);
                    case 4:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_05);
                    case 5:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_06);
                    case 6:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_07);
                    case 7:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_08);
                    case 8:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_09);
                    case 9:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_10);
                    case 10:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_11);
                    case 11:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_12);
                    case 12:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_13);
                    case 13:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_14);
                    case 14:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_15);
                    case 15:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_16);
                }
                return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_01);
            }
            case 5: {
                switch (sub) {
                    case 0:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_01);
                    case 1:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_02);
                    case 2:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_03);
                    case 3:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_04);
                    case 4:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_05);
                    case 5:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_06);
                    case 6:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_07);
                    case 7:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_08);
                    case 8:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_09);
                    case 9:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_10);
                    case 10:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_11);
                    case 11:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_12);
                    case 12:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_13);
                    case 13:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_14);
                    case 14:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_15);
                    case 15:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_16);
                }
                return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_01);
            }
            case 6: {
                switch (sub) {
                    case 0:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_01);
                    case 1:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_02);
                    case 2:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_03);
                    case 3:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_04);
                    case 4:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_05);
                    case 5:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_06);
                    case 6:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_07);
                    case 7:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_08);
                    case 8:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_09);
                    case 9:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_10);
                    case 10:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_11);
                    case 11:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_12);
                    case 12:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_13);
                    case 13:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_14);
                    case 14:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_15);
                    case 15:
                        return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_16);
                }
                return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_01);
            }
        }
        return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_01);
    }

    /**
     * Handles a touch only while active and returns false at once otherwise. The rows are tried in
     * a fixed order: pen width, then variants, then category strip. The result is true when any
     * button in those rows took the touch. Each hit clears that button's pressed flag and sets
     * EditToolbar.touchHit to false.
     */
    public static Boolean handleTouch(float x, float y){
        Boolean result = false;
        if (active) {
            // Every button in the row gets onTouchDown because the loop does not break. If two
            // buttons reported a hit, both would run and the later index would end up in
            // penWidthIndex.
            for (int i = 0; i < EditToolbar.penWidthButtons.length; i++) {
                if (EditToolbar.penWidthButtons[i].onTouchDown(x,y)) {
                    EditToolbar.penWidthButtons[i].pressed = false;
                    ImageSticker.setSelectedOnly(EditToolbar.penWidthButtons, i);
                    penWidthIndex = i;
                    // Maps the button index to a scale. For example, button 2 gives 3 * 0.2 = 0.6
                    // and button 7 gives 8 * 0.2 = 1.6.
                    penScale = (i + 1) * 0.2f;
                    result = true;
                    EditToolbar.touchHit = false;
                }
            }
            // A pen width hit ends handling here, so the variant and category rows never see the
            // same touch.
            if (result) {
                return true;
            }
            for (int i = 0; i < EditToolbar.subButtons.length; i++) {
                if (EditToolbar.subButtons[i].onTouchDown(x, y)) {
                    EditToolbar.subButtons[i].pressed = false;
                    ImageSticker.setSelectedOnly(EditToolbar.subButtons, i);
                    stampVariant = i;
                    // Only currentStamp is reloaded and the rows are not rebuilt, because the
                    // variant images depend on the category alone and not on which variant is
                    // picked.
                    currentStamp = getStampBitmap(stampIndex, stampVariant);
                    result = true;
                    EditToolbar.touchHit = false;
                }
            }
            // A variant hit also stops here, before the category strip is tested.
            if(result) {
                return true;
            }
            for (int i = 0; i < EditToolbar.frameButtons.length; i++) {
                if (EditToolbar.frameButtons[i].onTouchDown(x, y)) {
                    EditToolbar.frameButtons[i].pressed = false;
                    // Slot 0 is the left arrow. It moves scrollOffset and stampIndex back by one
                    // each, and each is clamped at 0. Starting from scrollOffset 1 and stampIndex
                    // 3, this gives 0 and 2, and the marked slot stays at 2 - 0 + 1 = 3.
                    if (i == 0) {
                        scrollOffset--;
                        stampIndex--;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                        if (stampIndex < 0) {
                            stampIndex = 0;
                        }
                    } else if (i == 7) {
                        scrollOffset++;
                        stampIndex++;
                        if (scrollOffset > 1) {
                            scrollOffset = 1;
                        }
                        if (stampIndex > 6) {
                            stampIndex = 6;
                        }
                    } else {
                        // Slots 1 to 6 pick a category directly. Slot i shows category
                        // scrollOffset + i - 1, the same mapping setActive uses, so slot 4 with
                        // scrollOffset 1 picks category 4.
                        ImageSticker.setSelectedOnly(EditToolbar.frameButtons, i);
                        stampIndex = scrollOffset + i - 1;
                    }
                    // Rebuilding through setActive(true) makes the strip images, the variant
                    // images, currentStamp and the selected marks follow the new stampIndex and
                    // scrollOffset. It runs for arrow presses too, even when clamping left both
                    // values unchanged.
                    setActive(true);
                    result = true;
                    EditToolbar.touchHit = false;
                }
            }
        } else {
            return false;
        }
        return result;
    }

    /**
     * Paints the pen width row, then the category strip, then the variant grid, each only when its
     * array is non-null. While inactive it draws nothing.
     */
    public static void draw(Canvas canvas){
        if(active){
            if (EditToolbar.penWidthButtons != null) {
                for (int i = 0; i < EditToolbar.penWidthButtons.length; i++) {
                    EditToolbar.penWidthButtons[i].draw(canvas);
                }
            }
            if(EditToolbar.frameButtons != null) {
                for (int i = 0; i < EditToolbar.frameButtons.length; i++) {
                    EditToolbar.frameButtons[i].draw(canvas);
                }
            }
            if(EditToolbar.subButtons != null) {
                for (int i = 0; i < EditToolbar.subButtons.length; i++) {
                    // Each variant button first gets a backdrop at its left and top: stampBases[1]
                    // for the selected button and stampBases[0] for the others. The button is then
                    // drawn over the backdrop.
                    if(EditToolbar.subButtons[i].selected){
                        canvas.drawBitmap(stampBases[1], EditToolbar.subButtons[i].left, EditToolbar.subButtons[i].top, null);
                    } else {
                        canvas.drawBitmap(stampBases[0], EditToolbar.subButtons[i].left, EditToolbar.subButtons[i].top, null);
                    }
                    EditToolbar.subButtons[i].draw(canvas);
                }
            }
        }

    }

    /**
     * Turning on loads every image again: both backdrops, currentStamp, the arrows, the category
     * images, the pen width images and all sixteen variants. It builds new frameButtons,
     * penWidthButtons and subButtons from stampIndex, scrollOffset, penWidthIndex and
     * stampVariant. EditToolbar.toolButtons and ImageEditUtil.buttonSize must already be set.
     * Turning off recycles the backdrops and sets the three arrays to null.
     */
    public static void setActive(Boolean active_){
        active = active_;
        if(active){
            // itemSize is used both as the column spacing and as the step between rows.
            int itemSize = ImageEditUtil.buttonSize;
            int segments = 7;
            // Columns start from the first tool button's left edge. Column k, from 1 to 8, gets x
            // = XOffset + itemSize * k - itemSize / 2, so with XOffset 0 and itemSize 100 the x
            // values are 50, 150, up to 750.
            int XOffset = EditToolbar.toolButtons[0].left;
            stampBases[0] = ImageEditUtil.scaleToHeight(ImageEditUtil.loadBitmap(R.drawable.stamp_base), segments, true);
            stampBases[1] = ImageEditUtil.scaleToHeight(ImageEditUtil.loadBitmap(R.drawable.stamp_base2), segments, true);
            // Loaded before the rows are built, so currentStamp matches the stampIndex and
            // stampVariant that the variant grid marks as selected.
            currentStamp = getStampBitmap(stampIndex, stampVariant);
            // rows grow upwards when the tool bar sits in the lower half of the screen, downwards otherwise
            int frameRow;
            // As an example, with screenHeight 1920, a toolbar top of 1800 and itemSize 120,
            // frameRow is 1740 and the later rows step up by 120 to 1620, 1500 and 1380.
            if(EditToolbar.toolButtons[0].top > ImageEditUtil.screenHeight / 2) {
                frameRow = EditToolbar.toolButtons[0].top - itemSize / 2;
            }else{
                frameRow = EditToolbar.toolButtons[0].bottom + itemSize / 2;
            }
            EditToolbar.frameButtons= new ImageSticker[8];
            // Slots 0 and 7 hold the arrows. Slots 1 to 6 show six consecutive categories starting
            // at scrollOffset, for example categories 1 to 6 when scrollOffset is 1.
            EditToolbar.frameButtons[0] = new ImageSticker(XOffset + itemSize * 1 - itemSize / 2, frameRow, ImageEditUtil.loadBitmap(R.drawable.stamp_left), ImageEditUtil.loadBitmap(R.drawable.stamp_left2), "", null, segments, "h");
            EditToolbar.frameButtons[1] = new ImageSticker(XOffset + itemSize * 2 - itemSize / 2, frameRow, getStampFrame(scrollOffset, 0), getStampFrame(scrollOffset, 1), "", null, segments, "h");
            EditToolbar.frameButtons[2] = new ImageSticker(XOffset + itemSize * 3 - itemSize / 2, frameRow, getStampFrame(scrollOffset + 1, 0), getStampFrame(scrollOffset + 1, 1), "", null, segments, "h");
            EditToolbar.frameButtons[3] = new ImageSticker(XOffset + itemSize * 4 - itemSize / 2, frameRow, getStampFrame(scrollOffset + 2, 0), getStampFrame(scrollOffset + 2, 1), "", null, segments, "h");
            EditToolbar.frameButtons[4] = new ImageSticker(XOffset + itemSize * 5 - itemSize / 2, frameRow, getStampFrame(scrollOffset + 3, 0), getStampFrame(scrollOffset + 3, 1), "", null, segments, "h");
            EditToolbar.frameButtons[5] = new ImageSticker(XOffset + itemSize * 6 - itemSize / 2, frameRow, getStampFrame(scrollOffset + 4, 0), getStampFrame(scrollOffset + 4, 1), "", null, segments, "h");
            EditToolbar.frameButtons[6] = new ImageSticker(XOffset + itemSize * 7 - itemSize / 2, frameRow, getStampFrame(scrollOffset + 5, 0), getStampFrame(scrollOffset + 5, 1), "", null, segments, "h");
            EditToolbar.frameButtons[7] = new ImageSticker(XOffset + itemSize * 8 - itemSize / 2, frameRow, ImageEditUtil.loadBitmap(R.drawable.stamp_right), ImageEditUtil.loadBitmap(R.drawable.stamp_right2), "", null, segments, "h");
            // Marks the slot showing stampIndex, using slot = stampIndex - scrollOffset + 1.
            // Category 5 with scrollOffset 1 marks slot 5, and category 0 with scrollOffset 0
            // marks slot 1.
            EditToolbar.frameButtons[stampIndex - scrollOffset + 1].selected = true;
            int penWidthRow;
            if(EditToolbar.toolButtons[0].top > ImageEditUtil.screenHeight / 2) {
                // The pen width row sits one itemSize further from the toolbar than the strip, in
                // the same direction chosen above.
                penWidthRow = frameRow - itemSize;
            }else{
                penWidthRow = frameRow + itemSize;
            }
            EditToolbar.penWidthButtons = new ImageSticker[8];
            EditToolbar.penWidthButtons[0] = new ImageSticker(XOffset + itemSize * 1 - itemSize / 2, penWidthRow, ImageEditUtil.loadBitmap(R.drawable.pen_width_0), ImageEditUtil.loadBitmap(R.drawable.pen_width_0_2), "", null, segments, "h");
            EditToolbar.penWidthButtons[1] = new ImageSticker(XOffset + itemSize * 2 - itemSize / 2, penWidthRow, ImageEditUtil.loadBitmap(R.drawable.pen_width_1), ImageEditUtil.loadBitmap(R.drawable.pen_width_1_2), "", null, segments, "h");
            EditToolbar.penWidthButtons[2] = new ImageSticker(XOffset + itemSize * 3 - itemSize / 2, penWidthRow, ImageEditUtil.loadBitmap(R.drawable.pen_width_2), ImageEditUtil.loadBitmap(R.drawable.pen_width_2_2), "", null, segments, "h");
            EditToolbar.penWidthButtons[3] = new ImageSticker(XOffset + itemSize * 4 - itemSize / 2, penWidthRow, ImageEditUtil.loadBitmap(R.drawable.pen_width_3), ImageEditUtil.loadBitmap(R.drawable.pen_width_3_2), "", null, segments, "h");
            EditToolbar.penWidthButtons[4] = new ImageSticker(XOffset + itemSize * 5 - itemSize / 2, penWidthRow, ImageEditUtil.loadBitmap(R.drawable.pen_width_4), ImageEditUtil.loadBitmap(R.drawable.pen_width_4_2), "", null, segments, "h");
            EditToolbar.penWidthButtons[5] = new ImageSticker(XOffset + itemSize * 6 - itemSize / 2, penWidthRow, ImageEditUtil.loadBitmap(R.drawable.pen_width_5), ImageEditUtil.loadBitmap(R.drawable.pen_width_5_2), "", null, segments, "h");
            EditToolbar.penWidthButtons[6] = new ImageSticker(XOffset + itemSize * 7 - itemSize / 2, penWidthRow, ImageEditUtil.loadBitmap(R.drawable.pen_width_6), ImageEditUtil.loadBitmap(R.drawable.pen_width_6_2), "", null, segments, "h");
            EditToolbar.penWidthButtons[7] = new ImageSticker(XOffset + itemSize * 8 - itemSize / 2, penWidthRow, ImageEditUtil.loadBitmap(R.drawable.pen_width_7), ImageEditUtil.loadBitmap(R.drawable.pen_width_7_2), "", null, segments, "h");
            // penWidthIndex stays within 0 to 7 because handleTouch sets it only from this row's
            // loop index.
            EditToolbar.penWidthButtons[penWidthIndex].selected = true;
            int brushRow1;
            if(EditToolbar.toolButtons[0].top > ImageEditUtil.screenHeight / 2) {
                brushRow1 = penWidthRow - itemSize;
            }else{
                brushRow1 = penWidthRow + itemSize;
            }
            EditToolbar.subButtons = new ImageSticker[16];
            // The first eight variants of the current category fill the first grid row, and each
            // button loads its own image through getStampBitmap. These buttons get null as their
            // second bitmap, unlike the arrows and pen widths.
            EditToolbar.subButtons[0] = new ImageSticker(XOffset + itemSize * 1 - itemSize / 2, brushRow1, getStampBitmap(stampIndex, 0), null, "", null, segments, "h");
            EditToolbar.subButtons[1] = new ImageSticker(XOffset + itemSize * 2 - itemSize / 2, brushRow1, getStampBitmap(stampIndex, 1), null, "", null, segments, "h");
            EditToolbar.subButtons[2] = new ImageSticker(XOffset + itemSize * 3 - itemSize / 2, brushRow1, getStampBitmap(stampIndex, 2), null, "", null, segments, "h");
            EditToolbar.subButtons[3] = new ImageSticker(XOffset + itemSize * 4 - itemSize / 2, brushRow1, getStampBitmap(stampIndex, 3), null, "", null, segments, "h");
            EditToolbar.subButtons[4] = new ImageSticker(XOffset + itemSize * 5 - itemSize / 2, brushRow1, getStampBitmap(stampIndex, 4), null, "", null, segments, "h");
            EditToolbar.subButtons[5] = new ImageSticker(XOffset + itemSize * 6 - itemSize / 2, brushRow1, getStampBitmap(stampIndex, 5), null, "", null, segments, "h");
            EditToolbar.subButtons[6] = new ImageSticker(XOffset + itemSize * 7 - itemSize / 2, brushRow1, getStampBitmap(stampIndex, 6), null, "", null, segments, "h");
            EditToolbar.subButtons[7] = new ImageSticker(XOffset + itemSize * 8 - itemSize / 2, brushRow1, getStampBitmap(stampIndex, 7), null, "", null, segments, "h");
            int brushRow2;
            if(EditToolbar.toolButtons[0].top > ImageEditUtil.screenHeight / 2) {
                brushRow2 = brushRow1 - itemSize;
            }else{
                brushRow2 = brushRow1 + itemSize;
            }
            // Variants 8 to 15 reuse the same eight columns one row further out, so grid index i
            // sits at column i % 8 + 1.
            EditToolbar.subButtons[8] = new ImageSticker(XOffset + itemSize * 1 - itemSize / 2, brushRow2, getStampBitmap(stampIndex, 8), null, "", null, segments, "h");
            EditToolbar.subButtons[9] = new ImageSticker(XOffset + itemSize * 2 - itemSize / 2, brushRow2, getStampBitmap(stampIndex, 9), null, "", null, segments, "h");
            EditToolbar.subButtons[10] = new ImageSticker(XOffset + itemSize * 3 - itemSize / 2, brushRow2, getStampBitmap(stampIndex, 10), null, "", null, segments, "h");
            EditToolbar.subButtons[11] = new ImageSticker(XOffset + itemSize * 4 - itemSize / 2, brushRow2, getStampBitmap(stampIndex, 11), null, "", null, segments, "h");
            EditToolbar.subButtons[12] = new ImageSticker(XOffset + itemSize * 5 - itemSize / 2, brushRow2, getStampBitmap(stampIndex, 12), null, "", null, segments, "h");
            EditToolbar.subButtons[13] = new ImageSticker(XOffset + itemSize * 6 - itemSize / 2, brushRow2, getStampBitmap(stampIndex, 13), null, "", null, segments, "h");
            EditToolbar.subButtons[14] = new ImageSticker(XOffset + itemSize * 7 - itemSize / 2, brushRow2, getStampBitmap(stampIndex, 14), null, "", null, segments, "h");
            EditToolbar.subButtons[15] = new ImageSticker(XOffset + itemSize * 8 - itemSize / 2, brushRow2, getStampBitmap(stampIndex, 15), null, "", null, segments, "h");

            // stampVariant stays within 0 to 15 because handleTouch sets it only from the grid's
            // loop index.
            EditToolbar.subButtons[stampVariant].selected = true;

        }else{
            // The recycled bitmaps stay in the array. draw does nothing while inactive, and the
            // next setActive(true) replaces both before they can be drawn again.
            if (stampBases[0] != null) {
                stampBases[0].recycle();
            }
            if (stampBases[1] != null) {
                stampBases[1].recycle();
            }
            // draw's null checks cover these nulled rows. handleTouch does not check for null and
            // relies on active being false instead.
            EditToolbar.frameButtons = new ImageSticker[0];
            EditToolbar.frameButtons = null;
            EditToolbar.subButtons = new ImageSticker[0];
            EditToolbar.subButtons = null;
            EditToolbar.penWidthButtons = new ImageSticker[0];
            EditToolbar.penWidthButtons = null;
        }
    }

    /**
     * Returns a category's image for the strip. nums 0 gives the 00a image and any other value
     * gives the 00b image; the pair becomes the two bitmaps of one category slot. An index outside
     * 0 to 6 falls back to category 0. With scrollOffset at most 1, the strip asks for indexes no
     * higher than 6.
     */
    private static Bitmap getStampFrame(int index, int nums){
        switch(index){
            case 0: {
                if (nums == 0) {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_00a);
                } else {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_00b);
                }
            }
            case 1: {
                if (nums == 0) {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_00a);
                } else {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_heart_00b);
                }
            }
            case 2: {
                if (nums == 0) {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_00a);
                } else {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_food1_00b);
                }
            }
            case 3: {
                if (nums == 0) {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_00a);
                } else {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_halloween_00b);
                }
            }
            case 4: {
                if (nums == 0) {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_00a);
                } else {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_snow_00b);
                }
            }
            case 5: {
                if (nums == 0) {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_00a);
                } else {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_acs_00b);
                }
            }
            case 6: {
                if (nums == 0) {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_00a);
                } else {
                    return ImageEditUtil.loadBitmap(R.drawable.stamp_xmas_00b);
                }
            }
        }
        if (nums == 0) {
            return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_00a);
        } else {
            return ImageEditUtil.loadBitmap(R.drawable.stamp_kira_00b);
        }
    }
}
