/*
 * Runs the editor's row of seven tool buttons and routes touches, drawing and drags to whichever
 * tool panel is open. initToolbar must run first, because hitTest, selectTool and drawToolbar
 * index toolButtons without a null check. The subButtons, penWidthButtons and frameButtons arrays
 * are shared with the panel classes; PenWidthPicker, for one, rebuilds and clears penWidthButtons.
 * hitTest, drawToolbar and dragToolbar test the panels' active flags in one fixed order (pen,
 * stroke tool, width picker, width, stamp toolbar, stamp panel) and act only on the first flag
 * that is set. selectTool closes the other panels before toggling the chosen one.
 */
package strand.app.img_editer;

import android.graphics.Canvas;
import android.widget.EditText;

public class EditToolbar {


	/**
	 * When false, drawToolbar draws nothing, but hitTest and dragToolbar still run.
	 */
	public static Boolean enabled = true;
	
	/**
	 * Holds the result of the latest hitTest; selectTool and PenWidthPicker.onTouch reset it to
	 * false.
	 */
	public static Boolean touchHit = false;
	

	/**
	 * Built by initToolbar with seven entries; index i is the toolType that selectTool takes.
	 */
	public static ImageSticker[] toolButtons; 
	/**
	 * These belong to whichever panel is open and stay null until a panel fills them, so every
	 * loop here checks them before use.
	 */
	public static ImageSticker[] subButtons = null;
	public static ImageSticker[] penWidthButtons = null;
	public static ImageSticker[] frameButtons = null;
	
	
	
	public static EditText inputField;
	public static String inputText;

	
	
	/**
	 * Tests the tool row, then the groups of the first open panel in drawToolbar's order, and
	 * returns true if any button's onTouchDown reports a hit. Each break leaves only its own loop,
	 * so every remaining group is still offered the point. With no panel open, only the tool row
	 * is checked.
	 */
	public static Boolean hitTest(float x, float y)
	{
		
		touchHit = false;
		
		for (int i=0; i<toolButtons.length; i++)
		{
			if (toolButtons[i].onTouchDown(x, y))
			{
				touchHit = true;
				break;
			}
		}
		
		// The pen and stroke-tool panels offer the same two groups; the stamp toolbar adds
		// frameButtons.
		if (PenPanel.active == true)
		{
			if (subButtons != null)
			{
				for (int i=0; i<subButtons.length; i++)
				{
					if (subButtons[i].onTouchDown(x, y))
					{
						touchHit = true;
						break;
					}
				}
			}
			
			if (penWidthButtons != null)
			{
				for (int i=0; i<penWidthButtons.length; i++)
				{
					if (penWidthButtons[i].onTouchDown(x, y))
					{
						touchHit = true;
						break;
					}
				}
			}			
		}
		else if (StrokeToolPanel.isActive == true)
		{
			
			if (subButtons != null)
			{
				for (int i=0; i<subButtons.length; i++)
				{
					if (subButtons[i].onTouchDown(x, y))
					{
						touchHit = true;
						break;
					}
				}
			}
			
			if (penWidthButtons != null)
			{
				for (int i=0; i<penWidthButtons.length; i++)
				{
					if (penWidthButtons[i].onTouchDown(x, y))
					{
						touchHit = true;
						break;
					}
				}
			}			
		}
		
			
		else if (PenWidthPicker.showing == true)
		{
				

			if (penWidthButtons != null)
			{
				for (int i=0; i<penWidthButtons.length; i++)
				{
					if (penWidthButtons[i].onTouchDown(x, y))
					{
						touchHit = true;
						break;
					}
				}
			}
			
		}
		else if (WidthPanel.active == true)
		{
			
			if (penWidthButtons != null)
			{
				for (int i=0; i<penWidthButtons.length; i++)
				{
					if (penWidthButtons[i].onTouchDown(x, y))
					{
						touchHit = true;
						break;
					}
				}
			}
			
		}
		else if (StampToolbar.active == true)
		{
			if (subButtons != null)
			{
				for (int i=0; i<subButtons.length; i++)
				{
					if (subButtons[i].onTouchDown(x, y))
					{
						touchHit = true;
						break;
					}
				}
			}
			
			if (penWidthButtons != null)
			{
				for (int i=0; i<penWidthButtons.length; i++)
				{
					if (penWidthButtons[i].onTouchDown(x, y))
					{
						touchHit = true;
						break;
					}
				}
			}			
			
			if (frameButtons != null)
			{
				for (int i=0; i<frameButtons.length; i++)
				{
					if (frameButtons[i].onTouchDown(x, y))
					{
						touchHit = true;
						break;
					}
				}
			}			
			
		}		
		else if (StampPanel.active == true)
		{
			

			if (subButtons != null)
			{
				for (int i=0; i<subButtons.length; i++)
				{
					if (subButtons[i].onTouchDown(x, y))
					{
						touchHit = true;
						break;
					}
				}
			}

			if (penWidthButtons != null)
			{
				for (int i=0; i<penWidthButtons.length; i++)
				{
					if (penWidthButtons[i].onTouchDown(x, y))
					{
						touchHit = true;
						break;
					}
				}
			}			
			
		}
			
		
		return touchHit;
		
	}

	
	/**
	 * Places the seven buttons in one row at the bottom of the screen: with buttonSize 100, button
	 * i gets first coordinate (i+1)*100-50, so 50, 150 … 650, and second coordinate
	 * screenHeight-50. Calling it again rebuilds the row and discards any drag offset.
	 */
	public static void initToolbar()
	{
		toolButtons = new ImageSticker[7];
		
		int buttonSize = ImageEditUtil.buttonSize;
		
		toolButtons[0] = new ImageSticker( 1*buttonSize-buttonSize/2, ImageEditUtil.screenHeight-buttonSize*1/2, ImageEditUtil.loadBitmap(R.drawable.edit_pen), ImageEditUtil.loadBitmap(R.drawable.edit_pen2), "", null, 7, "h" );
		toolButtons[1] = new ImageSticker( 2*buttonSize-buttonSize/2, ImageEditUtil.screenHeight-buttonSize*1/2, ImageEditUtil.loadBitmap(R.drawable.edit_spoit), ImageEditUtil.loadBitmap(R.drawable.edit_spoit2), "", null, 7, "h" );
		toolButtons[2] = new ImageSticker( 3*buttonSize-buttonSize/2, ImageEditUtil.screenHeight-buttonSize*1/2, ImageEditUtil.loadBitmap(R.drawable.edit_eraser), ImageEditUtil.loadBitmap(R.drawable.edit_eraser2), "", null, 7, "h" );
		toolButtons[3] = new ImageSticker( 4*buttonSize-buttonSize/2, ImageEditUtil.screenHeight-buttonSize*1/2, ImageEditUtil.loadBitmap(R.drawable.edit_shade), ImageEditUtil.loadBitmap(R.drawable.edit_shade2), "", null, 7, "h" );
		toolButtons[4] = new ImageSticker( 5*buttonSize-buttonSize/2, ImageEditUtil.screenHeight-buttonSize*1/2, ImageEditUtil.loadBitmap(R.drawable.edit_stamp), ImageEditUtil.loadBitmap(R.drawable.edit_stamp2), "", null, 7, "h" );
		toolButtons[5] = new ImageSticker( 6*buttonSize-buttonSize/2, ImageEditUtil.screenHeight-buttonSize*1/2, ImageEditUtil.loadBitmap(R.drawable.edit_text), ImageEditUtil.loadBitmap(R.drawable.edit_text2), "", null, 7, "h" );
		toolButtons[6] = new ImageSticker( 7*buttonSize-buttonSize/2, ImageEditUtil.screenHeight-buttonSize*1/2, ImageEditUtil.loadBitmap(R.drawable.edit_frame), ImageEditUtil.loadBitmap(R.drawable.edit_frame2), "", null, 7, "h" );
		
		
	}
	
	
	/**
	 * Marks only the button at toolType as selected and clears pressed on all of them. It resets
	 * touchHit, then opens or closes the panel tied to that index.
	 */
	public static void selectTool(int toolType)
	{
		
		for (int i=0; i<toolButtons.length; i++)
		{
			if (i == toolType) toolButtons[i].selected = true;
			else toolButtons[i].selected = false;
			toolButtons[i].pressed = false;
		}
		
		touchHit = false;
		
		
		// Panels not tied to toolType are closed first, so the switch below only toggles the
		// chosen one. Index 5 has no panel here, so choosing it just closes every panel.
		if (toolType != 0) PenPanel.setPenMode(false);
		if (toolType != 1) StrokeToolPanel.setActive(false);
		if (toolType != 2) PenWidthPicker.setShowing(false);
		
		if (toolType != 3) WidthPanel.setWidthMode(false);
		if (toolType != 4) StampToolbar.setActive(false);
		

		if (toolType != 6) StampPanel.setStampMode(false);
		

		
		
		// Tapping a tool whose panel is already open closes that panel, leaving no panel open
		// while the tool's button stays selected.
		switch (toolType) {
			case 0 :
				if (PenPanel.active == false) PenPanel.setPenMode(true);
				else PenPanel.setPenMode(false);
				
				break;

			case 1 :
				
				if (StrokeToolPanel.isActive == false) StrokeToolPanel.setActive(true);
				else StrokeToolPanel.setActive(false);
				
				break;
				
			case 2 :

				if (PenWidthPicker.showing == false) PenWidthPicker.setShowing(true);
				else PenWidthPicker.setShowing(false);

				break;
				
			case 3 :

				if (WidthPanel.active == false) WidthPanel.setWidthMode(true);
				else WidthPanel.setWidthMode(false);

				break;
				
			case 4 :
				if (StampToolbar.active == false) StampToolbar.setActive(true);
				else StampToolbar.setActive(false);
				
				break;
				

			case 6:
				if (StampPanel.active == false) StampPanel.setStampMode(true);
				else StampPanel.setStampMode(false);
			
				break;
				
			
		}

		// Any toolType of 0 or more clears the first ToolButtons button. A negative one selects no
		// tool button and closes every panel, and sets that button instead.
		if (toolType >= 0) ToolButtons.buttons[0].selected = false;
		else ToolButtons.buttons[0].selected = true;
		
	}
	
	
	
	/**
	 * Draws the row first and then only the first open panel, in the same order hitTest uses, so
	 * the panel is painted over the row.
	 */
	public static void drawToolbar(Canvas canvas)
	{
		if (enabled == true)
		{
	        for (int i=0; i<toolButtons.length; i++)
	    	{
	        	toolButtons[i].draw(canvas);
	    	}
	        
	        if (PenPanel.active == true) PenPanel.drawPanel(canvas);
	        else if ( StrokeToolPanel.isActive == true ) StrokeToolPanel.draw(canvas);
	        else if (PenWidthPicker.showing == true) PenWidthPicker.drawPicker(canvas);
	        else if (WidthPanel.active == true) WidthPanel.drawPanel(canvas);
	        else if (StampToolbar.active == true) StampToolbar.draw(canvas);
	        else if (StampPanel.active == true) StampPanel.drawStamps(canvas);

		}
		
	}
	
	
	/**
	 * Clears pressed on every group that exists, including frameButtons whatever panel is open.
	 * Unlike hitTest, it tolerates a null toolButtons.
	 */
	public static void clearPressed()
	{
		if (toolButtons != null)
		{
	        for (int i=0; i<toolButtons.length; i++)	toolButtons[i].pressed = false; 
		}
		
		if (subButtons != null)
		{
	        for (int i=0; i<subButtons.length; i++)	subButtons[i].pressed = false; 
		}
		
		if (penWidthButtons != null)
		{
	        for (int i=0; i<penWidthButtons.length; i++)	penWidthButtons[i].pressed = false; 
		}
		
		if (frameButtons != null)
		{
	        for (int i=0; i<frameButtons.length; i++)	frameButtons[i].pressed = false; 
		}


		
	}
	
	
	/**
	 * Moves the tool row and the open panel's buttons by the same whole-pixel offset, clamped so
	 * the row stays on screen.
	 */
	public static void dragToolbar(float dx, float dy)
	{
		if ( toolButtons == null ) return;
		
		// The cast truncates toward zero, so a dx of 2.7 moves 2 pixels and -2.7 moves -2; the
		// clamps below may replace these values.
		int dragX = (int)dx;
		int dragY = (int)dy;
		
		// toolButtons[0] sets the left and top limits and the last button sets the right and bottom
		// limits. With left at 10 and dx at -25, dragX becomes -10 and the row lands at 0. The two
		// axes are clamped independently.
		if ( toolButtons[0].left + dx <= 0 ) dragX = -toolButtons[0].left;
		else if ( toolButtons[toolButtons.length - 1].right + dx > ImageEditUtil.screenWidth ) dragX = ImageEditUtil.screenWidth - toolButtons[toolButtons.length - 1].right;

		if ( toolButtons[0].top + dy <= 0 ) dragY = -toolButtons[0].top;
		else if ( toolButtons[toolButtons.length - 1].bottom + dy > ImageEditUtil.screenHeight ) dragY = ImageEditUtil.screenHeight - toolButtons[toolButtons.length - 1].bottom;

        // All four edges shift by the same amount, so each button keeps its size.
        for (int i=0; i<toolButtons.length; i++)
    	{
        	toolButtons[i].left += dragX;
        	toolButtons[i].right += dragX;
        	toolButtons[i].top += dragY;
        	toolButtons[i].bottom += dragY;
    	}

		// Only the groups of the open panel move, chosen in the same order as hitTest; any other
		// group keeps its old place. PenWidthPicker rebuilds its row from toolButtons[0] each time
		// it opens, so it picks up the new position then.
		if (PenPanel.active == true)
		{
			
			if (subButtons != null)
			{
		        for (int i=0; i<subButtons.length; i++)
		    	{
		        	subButtons[i].left += dragX;
		        	subButtons[i].right += dragX;
		        	subButtons[i].top += dragY;
		        	subButtons[i].bottom += dragY;
		    	}
			}
			
			if (penWidthButtons != null)
			{
		        for (int i=0; i<penWidthButtons.length; i++)
		    	{
					penWidthButtons[i].left += dragX;
					penWidthButtons[i].right += dragX;
					penWidthButtons[i].top += dragY;
					penWidthButtons[i].bottom += dragY;
		    	}
			}
		
		}
		else if (StrokeToolPanel.isActive == true)
		{
			if (subButtons != null)
			{
		        for (int i=0; i<subButtons.length; i++)
		    	{
		        	subButtons[i].left += dragX;
		        	subButtons[i].right += dragX;
		        	subButtons[i].top += dragY;
		        	subButtons[i].bottom += dragY;
		    	}
			}
			
			if (penWidthButtons != null)
			{
		        for (int i=0; i<penWidthButtons.length; i++)
				{
		        	penWidthButtons[i].left += dragX;
		        	penWidthButtons[i].right += dragX;
		        	penWidthButtons[i].top += dragY;
		        	penWidthButtons[i].bottom += dragY;
				}
			}
			
		}
	

		else if (PenWidthPicker.showing == true)
		{

			if (penWidthButtons != null)
			{
		        for (int i=0; i<penWidthButtons.length; i++)
				{
		        	penWidthButtons[i].left += dragX;
		        	penWidthButtons[i].right += dragX;
		        	penWidthButtons[i].top += dragY;
		        	penWidthButtons[i].bottom += dragY;
				}
			}
			
			
		}
		else if (WidthPanel.active == true)
		{
			if (penWidthButtons != null)
			{
		        for (int i=0; i<penWidthButtons.length; i++)
		    	{
		        	penWidthButtons[i].left += dragX;
		        	penWidthButtons[i].right += dragX;
		        	penWidthButtons[i].top += dragY;
		        	penWidthButtons[i].bottom += dragY;
		    	}
			}
			
		}
		else if (StampToolbar.active == true)
		{

			if (subButtons != null)
			{
		        for (int i=0; i<subButtons.length; i++)
		    	{
		        	subButtons[i].left += dragX;
		        	subButtons[i].right += dragX;
		        	subButtons[i].top += dragY;
		        	subButtons[i].bottom += dragY;
		    	}
			}
			
			if (penWidthButtons != null)
			{
		        for (int i=0; i<penWidthButtons.length; i++)
				{
		        	penWidthButtons[i].left += dragX;
		        	penWidthButtons[i].right += dragX;
		        	penWidthButtons[i].top += dragY;
		        	penWidthButtons[i].bottom += dragY;
				}
			}
			
			if (frameButtons != null)
			{
		        for (int i=0; i<frameButtons.length; i++)
				{
		        	frameButtons[i].left += dragX;
		        	frameButtons[i].right += dragX;
		        	frameButtons[i].top += dragY;
		        	frameButtons[i].bottom += dragY;
				}
			}			
			
			
		}
		else if (StampPanel.active == true)
		{

			if (subButtons != null)
			{
		        for (int i=0; i<subButtons.length; i++)
		    	{
		        	subButtons[i].left += dragX;
		        	subButtons[i].right += dragX;
		        	subButtons[i].top += dragY;
		        	subButtons[i].bottom += dragY;
		    	}
			}
			
			if (penWidthButtons != null)
			{
		        for (int i=0; i<penWidthButtons.length; i++)
				{
		        	penWidthButtons[i].left += dragX;
		        	penWidthButtons[i].right += dragX;
		        	penWidthButtons[i].top += dragY;
		        	penWidthButtons[i].bottom += dragY;
				}
			}			
			
		}	
		
	}
	
	
	
	
	
}
