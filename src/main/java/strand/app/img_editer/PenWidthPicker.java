/*
 * Shows the pen-width row for tool 2 and turns the chosen index into strokeWidth.
 * EditToolbar.selectTool calls setShowing, which builds eight buttons into the shared
 * EditToolbar.penWidthButtons beside the current tool row. drawPicker draws them, and onTouch
 * reads a tap on them. onTouch hides the picker by clearing showing directly, so the buttons and
 * paint stay in place until setShowing(false) drops them.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A row of eight width buttons placed next to the tool row. selectedWidthIndex is kept across show and
 * hide and decides which button is selected.
 */
class PenWidthPicker {

	public static Boolean drawing = false;
	public static Boolean showing = false;

	public static Paint paint = null;

	public static float[] savedMesh = new float[8];
	/**
	 * Set to selectedWidthIndex squared plus one: index 0 gives 1, 3 gives 10 and 7 gives 50. It
	 * stays 0 until the picker first opens or a width is tapped.
	 */
	public static int strokeWidth = 0;

	public static Bitmap savedBitmap;

	public static float savedScale;
	public static float brushX;

	public static float savedOffsetX;
	public static float savedOffsetY;

	public static float brushY;


	/**
	 * Starts at 3, so the first opening selects the fourth button and gives strokeWidth 10.
	 */
	private static int selectedWidthIndex = 3;


	/**
	 * Returns false at once when hidden. Otherwise it offers the point to every width button; on a
	 * hit it makes that button the only selected one, clears its pressed flag, stores its index
	 * and width, and closes the picker. The loop has no break, so later buttons are still tested
	 * after a hit.
	 */
	public static Boolean onTouch(float x, float y)
	{
		Boolean touchHit = false;
		
		if (showing == false) return touchHit;
		
		
		for (int i=0; i<EditToolbar.penWidthButtons.length; i++)
		{
			if (EditToolbar.penWidthButtons[i].onTouchDown(x, y))
			{
				EditToolbar.penWidthButtons[i].pressed = false;
				ImageSticker.setSelectedOnly(EditToolbar.penWidthButtons, i);

				selectedWidthIndex = i;
				strokeWidth = selectedWidthIndex*selectedWidthIndex + 1;

				touchHit = true;
				
				showing = false;
				EditToolbar.touchHit = false;
			}
		}
	
		
        return touchHit;
	}
	
	
	
	
	

	public static void drawPicker(Canvas canvas)
	{
		if ( showing == false ) return;

		


		
		if ( EditToolbar.penWidthButtons == null ) return;
		
		for (int i=0; i<EditToolbar.penWidthButtons.length; i++)
		{
			EditToolbar.penWidthButtons[i].draw(canvas);
		}
		
	}
	



	/**
	 * Opening builds the buttons and paint from the current tool row position; closing discards
	 * both.
	 */
	public static void setShowing(Boolean bool)
	{

		showing = bool;


		if ( bool == true )
		{

			int buttonSize = ImageEditUtil.buttonSize;

			
			int buttonX = EditToolbar.toolButtons[0].left;
			int buttonY;
			
			// The row goes half a button above the tool row when that row sits in the lower half
			// of the screen, and half a button below it otherwise. With screenHeight 1000,
			// buttonSize 100 and a tool top of 900, buttonY is 850.
			if ( EditToolbar.toolButtons[0].top > ImageEditUtil.screenHeight/2 ) buttonY = EditToolbar.toolButtons[0].top - buttonSize/2;
			else buttonY = EditToolbar.toolButtons[0].bottom + buttonSize/2;
			
			
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setColor(Color.TRANSPARENT);

			// Index 3 gives 10 here, the same as strokeWidth, while index 7 gives 22 here against
			// 50 there.
			paint.setStrokeWidth( selectedWidthIndex*3 + 1 );

			// setARGB replaces the transparent color set above, leaving the paint opaque white.
			paint.setARGB(255, 255, 255, 255);
			

			
			

			
			// Button i's first coordinate is (i+1)*buttonSize + buttonX - buttonSize/2, so with
			// buttonX 0 and buttonSize 100 the row runs 50, 150 … 750. The new array replaces
			// whatever group another panel left in this shared field.
			EditToolbar.penWidthButtons = new ImageSticker[8];
			
			EditToolbar.penWidthButtons[0] = new ImageSticker( 1*buttonSize + buttonX - buttonSize/2, buttonY, ImageEditUtil.loadBitmap(R.drawable.pen_width_0), ImageEditUtil.loadBitmap(R.drawable.pen_width_0_2), "", null, 7, "h" );
			EditToolbar.penWidthButtons[1] = new ImageSticker( 2*buttonSize + buttonX - buttonSize/2, buttonY, ImageEditUtil.loadBitmap(R.drawable.pen_width_1), ImageEditUtil.loadBitmap(R.drawable.pen_width_1_2), "", null, 7, "h" );
			EditToolbar.penWidthButtons[2] = new ImageSticker( 3*buttonSize + buttonX - buttonSize/2, buttonY, ImageEditUtil.loadBitmap(R.drawable.pen_width_2), ImageEditUtil.loadBitmap(R.drawable.pen_width_2_2), "", null, 7, "h" );
			EditToolbar.penWidthButtons[3] = new ImageSticker( 4*buttonSize + buttonX - buttonSize/2, buttonY, ImageEditUtil.loadBitmap(R.drawable.pen_width_3), ImageEditUtil.loadBitmap(R.drawable.pen_width_3_2), "", null, 7, "h" );
			EditToolbar.penWidthButtons[4] = new ImageSticker( 5*buttonSize + buttonX - buttonSize/2, buttonY, ImageEditUtil.loadBitmap(R.drawable.pen_width_4), ImageEditUtil.loadBitmap(R.drawable.pen_width_4_2), "", null, 7, "h" );
			EditToolbar.penWidthButtons[5] = new ImageSticker( 6*buttonSize + buttonX - buttonSize/2, buttonY, ImageEditUtil.loadBitmap(R.drawable.pen_width_5), ImageEditUtil.loadBitmap(R.drawable.pen_width_5_2), "", null, 7, "h" );
			EditToolbar.penWidthButtons[6] = new ImageSticker( 7*buttonSize + buttonX - buttonSize/2, buttonY, ImageEditUtil.loadBitmap(R.drawable.pen_width_6), ImageEditUtil.loadBitmap(R.drawable.pen_width_6_2), "", null, 7, "h" );
			EditToolbar.penWidthButtons[7] = new ImageSticker( 8*buttonSize + buttonX - buttonSize/2, buttonY, ImageEditUtil.loadBitmap(R.drawable.pen_width_7), ImageEditUtil.loadBitmap(R.drawable.pen_width_7_2), "", null, 7, "h" );
			
			
			EditToolbar.penWidthButtons[selectedWidthIndex].selected = true;

			strokeWidth = selectedWidthIndex*selectedWidthIndex + 1;
			
			
		}
		else
		{
			// Hiding drops the paint and the shared array, so EditToolbar's null checks then skip
			// the width group for every panel.
			paint = null;
			
			EditToolbar.penWidthButtons = new ImageSticker[0];
			EditToolbar.penWidthButtons = null;
		}
		
	}
	
	
	
	
}
