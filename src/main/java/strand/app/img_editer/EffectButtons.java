/*
 * Holds a static grid of eight effect buttons that the editor shows, hit-tests and drags as one
 * block. initButtons must run before any other method, because every other method indexes buttons.
 * The visible flag gates hitTest, drawButtons and moveButtons, but not clearPressed. hitTest
 * records its answer in the shared selected flag. drawButtons covers any disabled button with
 * LayerButtons.closeIcon. moveButtons shifts every button by a single offset that is clamped to
 * the screen.
 */
package strand.app.img_editer;

import android.graphics.Canvas;
import android.graphics.Rect;

public class EffectButtons
{
	/**
	 * Stays null until initButtons runs. After that it holds eight entries in row order, so index
	 * 0 is the top-left cell and index 7 the bottom-right cell.
	 */
	public static ImageSticker[] buttons;
	/**
	 * The tests show ToolButtons.buttons[2] toggling this flag; while it is false the grid is
	 * neither drawn, hit nor moved.
	 */
	public static Boolean visible = true;
	public static Boolean selected = false;
	
	/**
	 * Returns whether the point hits any button. selected is reset and updated only while the
	 * buttons are visible.
	 */
	public static Boolean hitTest(float x, float y)
	{
		if( visible )
		{
			selected = false;
			// The loop stops at the first hit, so the result does not depend on how the buttons
			// overlap.
			for( int i=0; i<buttons.length; i++ )
			{
				if( buttons[i].contains(x, y) )
				{
					selected = true;
					break;
				}
			}
			return selected;
		}
		return false;
	}
	
	/**
	 * Eight buttons in two rows of four, each cell 7% of screen height. Example: height 1000 gives
	 * gridSize 70, x at 35, 105, 175, 245 and rows at y 140 and 210.
	 */
	public static void initButtons()
	{
		buttons = new ImageSticker[8];
		int gridSize = ImageEditUtil.buttonSize;
		// The first row uses y = gridSize*2; the x value steps one grid cell per column, starting
		// half a cell in.
		buttons[0] = new ImageSticker(gridSize*1 - gridSize/2, gridSize*2, ImageEditUtil.loadBitmap(R.drawable.edit_select), ImageEditUtil.loadBitmap(R.drawable.edit_select2), "", null, 7, "h");
		buttons[1] = new ImageSticker(gridSize*2 - gridSize/2, gridSize*2, ImageEditUtil.loadBitmap(R.drawable.edit_del_auto), ImageEditUtil.loadBitmap(R.drawable.edit_del_auto2), "", null, 7, "h");
		buttons[2] = new ImageSticker(gridSize*3 - gridSize/2, gridSize*2, ImageEditUtil.loadBitmap(R.drawable.edit_del_col), ImageEditUtil.loadBitmap(R.drawable.edit_del_col2), "", null, 7, "h");
		buttons[3] = new ImageSticker(gridSize*4 - gridSize/2, gridSize*2, ImageEditUtil.loadBitmap(R.drawable.edit_mix), ImageEditUtil.loadBitmap(R.drawable.edit_mix2), "", null, 7, "h");
		// The second row sits one grid cell lower, at gridSize*3, with the same four x positions
		// as the first row.
		buttons[4] = new ImageSticker(gridSize*1 - gridSize/2, gridSize*3, ImageEditUtil.loadBitmap(R.drawable.edit_shape), ImageEditUtil.loadBitmap(R.drawable.edit_shape2), "", null, 7, "h");
		buttons[5] = new ImageSticker(gridSize*2 - gridSize/2, gridSize*3, ImageEditUtil.loadBitmap(R.drawable.edit_roll), ImageEditUtil.loadBitmap(R.drawable.edit_roll2), "", null, 7, "h");
		buttons[6] = new ImageSticker(gridSize*3 - gridSize/2, gridSize*3, ImageEditUtil.loadBitmap(R.drawable.edit_bright), ImageEditUtil.loadBitmap(R.drawable.edit_bright2), "", null, 7, "h");
		buttons[7] = new ImageSticker(gridSize*4 - gridSize/2, gridSize*3, ImageEditUtil.loadBitmap(R.drawable.edit_rgb), ImageEditUtil.loadBitmap(R.drawable.edit_rgb2), "", null, 7, "h");
	}
	
	public static void drawButtons(Canvas canvas)
	{
		if( visible )
		{
			for( int i=0; i<buttons.length; i++ )
			{
				// The button is drawn first so that the close icon drawn after it lies on top.
				buttons[i].draw(canvas);
				// A disabled button gets the close icon stretched over its bounds.
				if( buttons[i].enabled == false )
				{
					// The source rectangle is the whole icon and the target is the button's
					// bounds, so the icon is scaled to fit the button; the null paint draws with
					// default settings.
					canvas.drawBitmap( LayerButtons.closeIcon, 
							new Rect( 0, 0, LayerButtons.closeIcon.getWidth(), LayerButtons.closeIcon.getHeight() ),
							new Rect(buttons[i].left,	buttons[i].top,	buttons[i].right,buttons[i].bottom ), null );
				}
			}
		}
	}

	public static void clearPressed()
	{		
		// This loop ignores visible, so hidden buttons also lose their pressed state.
		for( int i=0; i<buttons.length; i++ )
		{
			buttons[i].pressed = false;
		}
	}
	
	public static void moveButtons( float deltaX, float deltaY )
	{		
		if( visible )
		{
			// Clamping checks button 0 for the left and top edges and the last button for the
			// right and bottom, so those two must stay the grid's corners. All buttons share one
			// offset, which keeps the layout intact.
			int translateX = (int)deltaX;
			// The cast truncates toward zero: a delta of 2.7 moves 2 px and -2.7 moves -2 px, so
			// fractions are dropped on every call.
			int translateY = (int)deltaY;
			// Example: with buttons[0].left at 10 and deltaX at -30, translateX becomes -10 and
			// the left edge lands exactly on 0. Because the right-edge check sits in the else
			// branch, only the left edge is clamped when both edges would overflow.
			if( buttons[0].left + deltaX <= 0)
				translateX = -buttons[0].left;
			else if( buttons[buttons.length-1].right + deltaX > ImageEditUtil.screenWidth )
				translateX = ImageEditUtil.screenWidth - buttons[buttons.length-1].right;
			// The vertical clamp works the same way, with button 0's top against 0 and the last
			// button's bottom against screenHeight.
			if( buttons[0].top + deltaY <= 0)
				translateY = -buttons[0].top;
			else if( buttons[buttons.length-1].bottom + deltaY > ImageEditUtil.screenHeight )
				translateY = ImageEditUtil.screenHeight - buttons[buttons.length-1].bottom;
			// All four edges of each button move by the same amount, so button sizes never change.
			for( int i=0; i<buttons.length; i++ )
			{
				buttons[i].left += translateX;
				buttons[i].right += translateX;
				buttons[i].top += translateY;
				buttons[i].bottom += translateY;
			}
		}
	}
	
}
