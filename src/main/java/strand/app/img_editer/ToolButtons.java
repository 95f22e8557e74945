/*
 * Holds the seven toolbar buttons as static shared state; initButtons must run first, since the
 * other methods index the buttons array. drawButtons paints each button and covers the redo button
 * with LayerButtons.closeIcon while UndoHistory.lastApplied is negative, and the undo button while
 * UndoHistory has no cursor or no count. moveButtons drags the whole row as one block kept inside
 * the screen, and hitTest reports whether a touch landed on any button. When visible is false,
 * drawing, moving and hit testing do nothing, and hitTest returns false.
 */
package strand.app.img_editer;

import android.graphics.Canvas;
import android.graphics.Rect;

public class ToolButtons {
	public static ImageSticker buttons[];
	public static Boolean visible = true;
	public static Boolean selected = false;
	
	public static void initButtons(){
		buttons = new ImageSticker[7];
		int gridSize = ImageEditUtil.buttonSize;
		// Uses the same 7%-of-height pitch as the layer panel, laid out along x: button k at x =
		// k*gridSize - gridSize/2, y = gridSize/2.
		buttons[0] = new ImageSticker(gridSize * 1 - gridSize/2, gridSize / 2, 
				ImageEditUtil.loadBitmap(R.drawable.edit_move), 
				ImageEditUtil.loadBitmap(R.drawable.edit_move2), "", null, 7, "h");
		buttons[1] = new ImageSticker(gridSize * 2 - gridSize/2, gridSize / 2, 
				ImageEditUtil.loadBitmap(R.drawable.menu_pen), 
				ImageEditUtil.loadBitmap(R.drawable.menu_pen2), "", null, 7, "h");
		buttons[2] = new ImageSticker(gridSize * 3 - gridSize/2, gridSize / 2, 
				ImageEditUtil.loadBitmap(R.drawable.menu_pic), 
				ImageEditUtil.loadBitmap(R.drawable.menu_pic2), "", null, 7, "h");
		buttons[3] = new ImageSticker(gridSize * 4 - gridSize/2, gridSize / 2, 
				ImageEditUtil.loadBitmap(R.drawable.menu_layer), 
				ImageEditUtil.loadBitmap(R.drawable.menu_layer2), "", null, 7, "h");
		buttons[4] = new ImageSticker(gridSize * 5 - gridSize/2, gridSize / 2, 
				ImageEditUtil.loadBitmap(R.drawable.edit_undo), 
				ImageEditUtil.loadBitmap(R.drawable.edit_undo2), "", null, 7, "h");
		buttons[5] = new ImageSticker(gridSize * 6 - gridSize/2, gridSize / 2, 
				ImageEditUtil.loadBitmap(R.drawable.edit_redo), 
				ImageEditUtil.loadBitmap(R.drawable.edit_redo2), "", null, 7, "h");
		buttons[6] = new ImageSticker(gridSize * 7 - gridSize/2, gridSize / 2, 
				ImageEditUtil.loadBitmap(R.drawable.menu_help), 
				ImageEditUtil.loadBitmap(R.drawable.menu_help2), "", null, 7, "h");
		// Only the first four buttons start selected; undo, redo and help start unselected.
		buttons[0].selected = true;
		buttons[1].selected = true;
		buttons[2].selected = true;
		buttons[3].selected = true;
	}
	
	public static void drawButtons(Canvas canvas){
		if(visible){
			for(int idx = 0; idx < buttons.length; idx++){
				buttons[idx].draw(canvas);
			}
			// redo() acts only when lastApplied is 0 or more, so below zero the redo button is
			// covered, with the close icon scaled into its bounds.
			if(UndoHistory.lastApplied < 0){
				canvas.drawBitmap(LayerButtons.closeIcon, 
						new Rect(0, 0, LayerButtons.closeIcon.getWidth(), LayerButtons.closeIcon.getHeight()), 
						new Rect(buttons[5].left, buttons[5].top, buttons[5].right, buttons[5].bottom), null);
			}
			// undo() needs count above zero; the cursor test also covers the starting state where
			// cursor is -1.
			if(UndoHistory.cursor < 0 || UndoHistory.count <= 0){
				canvas.drawBitmap(LayerButtons.closeIcon, 
						new Rect(0, 0, LayerButtons.closeIcon.getWidth(), LayerButtons.closeIcon.getHeight()), 
						new Rect(buttons[4].left, buttons[4].top, buttons[4].right, buttons[4].bottom), null);
			}
		}
	}
	
	public static void clearPressed(){
		for(int idx = 0; idx < buttons.length; idx++){
			buttons[idx].pressed = false;
		}
	}
	
	/**
	 * The clamp uses only the first button's left/top and the last button's right/bottom, treating
	 * the row as one box: first left 10 and dx -30 give cdx = -10, landing exactly at 0.
	 */
	public static void moveButtons(float dx, float dy){
		if(visible){
			int cdx, cdy;
			if(buttons[0].left + dx <= 0)
				cdx = -buttons[0].left;
			else if(buttons[buttons.length - 1].right + dx > ImageEditUtil.screenWidth)
				cdx = ImageEditUtil.screenWidth - buttons[buttons.length - 1].right;
			else
				cdx = (int)dx;
			// The vertical clamp uses the same two corners; all buttons share one y and move
			// together, so the last button's bottom stands for the row's bottom.
			if(buttons[0].top + dy <= 0)
				cdy = -buttons[0].top;
			else if(buttons[buttons.length - 1].bottom + dy > ImageEditUtil.screenHeight)
				cdy = ImageEditUtil.screenHeight - buttons[buttons.length -1].bottom;
			else
				cdy = (int)dy;
			// dx and dy are truncated by the int cast, so a shift smaller than 1 moves nothing.
			for(int idx = 0; idx < buttons.length; idx++){
				buttons[idx].left += cdx;
				buttons[idx].right += cdx;
				buttons[idx].top += cdy;
				buttons[idx].bottom += cdy;
			}
		}
	}
	
	/**
	 * Stops at the first button whose onTouchDown returns true, so later buttons are not asked;
	 * selected keeps the result until the next call.
	 */
	public static Boolean hitTest(float x, float y){
		if(visible){
			selected = false;
			for(int idx = 0; idx < buttons.length; idx++){
				if(buttons[idx].onTouchDown(x, y)){
					selected = true;
					break;
				}
			}		
			return selected;
		}
		else
			return false;
	}
}
