/*
 * Draws and hit-tests a movable column at the right edge of the screen: five action buttons, with
 * nine cells beneath them that show LayerStore bitmaps in zIndex order, plus a separate panel
 * button in the bottom-right corner. initLayers must run first, because the other methods read the
 * arrays it fills. A touch on a cell starts a selection, and slideSelection then reorders layers
 * by swapping zIndex values as the vertical drag crosses half a cell. moveLayers shifts the whole
 * column while keeping it on screen. Setting enabled to false stops drawing, moving and hit tests.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class LayerButtons{
	public static float touchX = 0.0f;
	public static float touchY = 0.0f;
	public static float cellWidth = 0.0f;
	/**
	 * Both come from integer division of the screen size: 1280/15 gives 85, so slideSelection acts
	 * once the drag passes 42.5.
	 */
	public static float cellHeight = 0.0f;
	public static Paint gridPaint = new Paint();
	public static Paint selectPaint = new Paint();
	public static Boolean layerTouched = false;
	/**
	 * Cell position of the selection, -1 for none; hitCell sets it only while it is negative, and
	 * slideSelection moves it.
	 */
	public static int selectedIndex = -1;
	/**
	 * Vertical drag in pixels that has not yet been turned into swaps.
	 */
	public static float scrollRemainder = 0.0f;
	public static ImageSticker layerPanelButton;
	public static ImageSticker layerButtons[];
	public static ImageSticker cellButtons[];
	public static Bitmap closeIcon;
	public static Bitmap saveIcon;
	public static Boolean enabled = true;

	public static void initLayers(){
		cellWidth = ImageEditUtil.screenWidth/10;
		cellHeight = ImageEditUtil.screenHeight/15;
		gridPaint.setARGB(128, 255, 255, 255);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1.0f);
		selectPaint.setARGB(196, 255, 0, 0);
		selectPaint.setStrokeWidth(3.0f);
		layerPanelButton = new ImageSticker(0, 0, 
				ImageEditUtil.loadBitmap(R.drawable.view_layer), 
				ImageEditUtil.loadBitmap(R.drawable.view_layer2), "", null, 10, "h");
		// Replaces the constructor's 0,0 placement so the image sits 10 pixels in from the right
		// and bottom edges.
		layerPanelButton.right = ImageEditUtil.screenWidth - 10;
		layerPanelButton.left = layerPanelButton.right - layerPanelButton.image.getWidth();
		layerPanelButton.bottom = ImageEditUtil.screenHeight - 10;
		layerPanelButton.top = layerPanelButton.bottom - layerPanelButton.image.getHeight();
		layerButtons = new ImageSticker[5];
		cellButtons = new ImageSticker[9];
		// Row pitch shared by buttons and cells, 7% of screen height: 1280 gives 89. Button k sits
		// at y = k*gridSize - gridSize/2, the middle of its row: 45, 134, 223.
		int gridSize = ImageEditUtil.buttonSize;
		layerButtons[0] = new ImageSticker(ImageEditUtil.screenWidth - gridSize/2, gridSize * 1 - gridSize/2, 
				ImageEditUtil.loadBitmap(R.drawable.layer_save), 
				ImageEditUtil.loadBitmap(R.drawable.layer_save2), "", null, 7, "h");
		layerButtons[1] = new ImageSticker(ImageEditUtil.screenWidth - gridSize/2, gridSize * 2 - gridSize/2, 
				ImageEditUtil.loadBitmap(R.drawable.layer_new), 
				ImageEditUtil.loadBitmap(R.drawable.layer_new2), "", null, 7, "h");
		layerButtons[2] = new ImageSticker(ImageEditUtil.screenWidth - gridSize/2, gridSize * 3 - gridSize/2, 
				ImageEditUtil.loadBitmap(R.drawable.layer_plus), 
				ImageEditUtil.loadBitmap(R.drawable.layer_plus2), "", null, 7, "h");
		layerButtons[3] = new ImageSticker(ImageEditUtil.screenWidth - gridSize/2, gridSize * 4 - gridSize/2, 
				ImageEditUtil.loadBitmap(R.drawable.layer_copy), 
				ImageEditUtil.loadBitmap(R.drawable.layer_copy2), "", null, 7, "h");
		layerButtons[4] = new ImageSticker(ImageEditUtil.screenWidth - gridSize/2, gridSize * 5 - gridSize/2, 
				ImageEditUtil.loadBitmap(R.drawable.layer_minus), 
				ImageEditUtil.loadBitmap(R.drawable.layer_minus2), "", null, 7, "h");
		// Cells continue the column directly under the last button. Cell i spans gridSize*(5+i) to
		// gridSize*(6+i), so with gridSize 89 cell 0 covers 445 to 534. Cell images start null and
		// drawLayers sets them.
		for(int idx = 0; idx < cellButtons.length; idx++){
			cellButtons[idx] = new ImageSticker(0, 0, null, null, null, null, -1, "h");
			cellButtons[idx].top = gridSize * (layerButtons.length + idx);
			cellButtons[idx].bottom = cellButtons[idx].top + gridSize;
			// Every cell takes the horizontal extent of the first action button.
			cellButtons[idx].right = layerButtons[0].right;
			cellButtons[idx].left = layerButtons[0].left;
		}
		closeIcon = ImageEditUtil.scaleToHeight(
				ImageEditUtil.loadBitmap(R.drawable.layer_x), 7, true);
		saveIcon = ImageEditUtil.scaleToHeight(
				ImageEditUtil.loadBitmap(R.drawable.layer_save), 2, true);
	}
	
	/**
	 * Shifts the five buttons and nine cells by the same whole-pixel amount, clamped by the first
	 * button's left and right edges and by the first button's top and the last button's bottom,
	 * not by the cells. Example: left 40 with dx -100 gives cdx -40, flush with the left edge; dx
	 * 0.8 truncates to 0.
	 */
	public static void moveLayers(float dx, float dy){
		int cdx, cdy;
		if(enabled){
			if(layerButtons[0].left + dx <= 0)
				cdx = -layerButtons[0].left;
			else if(layerButtons[0].right + dx > ImageEditUtil.screenWidth)
				cdx = ImageEditUtil.screenWidth - layerButtons[0].right;
			else
				cdx = (int)dx;
			if(layerButtons[0].top + dy <= 0)
				cdy = -layerButtons[0].top;
			else if(layerButtons[layerButtons.length - 1].bottom + dy > ImageEditUtil.screenHeight)
				cdy = ImageEditUtil.screenHeight - layerButtons[layerButtons.length -1].bottom;
			else
				cdy = (int)dy;
			for(int idx = 0; idx < layerButtons.length; idx++){
				layerButtons[idx].left += cdx;
				layerButtons[idx].right += cdx;
				layerButtons[idx].top += cdy;
				layerButtons[idx].bottom += cdy;
			}
			for(int idx = 0; idx < cellButtons.length; idx++){
				cellButtons[idx].left += cdx;
				cellButtons[idx].right += cdx;
				cellButtons[idx].top += cdy;
				cellButtons[idx].bottom += cdy;
			}
		}
	}
	
	
	/**
	 * For each cell position, scans the first nine LayerStore.layers entries for the layer whose
	 * zIndex equals that position and draws its bitmap there. It outlines the cell with
	 * LayerStore.strokePaint when that layer is LayerStore's selected one, else with gridPaint. A
	 * position with no matching layer stays undrawn.
	 */
	public static void drawLayers(Canvas canvas){
		if(enabled){
			for(int idx = 0; idx < layerButtons.length; idx++){
				layerButtons[idx].draw(canvas);
			}
			for(int i = 0; i < cellButtons.length; i++){
				// find the layer shown at position i
				for(int j = 0; j < 9; j++){
					if(LayerStore.layers[j] != null && 
							LayerStore.layers[j].bitmap != null && LayerStore.layers[j].zIndex == i){
						cellButtons[i].image = LayerStore.layers[j].bitmap;
						cellButtons[i].draw(canvas);
						if(LayerStore.layers[j].zIndex == LayerStore.selectedIndex){
							canvas.drawRect(cellButtons[i].left, cellButtons[i].top, 
									cellButtons[i].right, cellButtons[i].bottom, LayerStore.strokePaint);
						}
						else{
							canvas.drawRect(cellButtons[i].left, cellButtons[i].top, 
									cellButtons[i].right, cellButtons[i].bottom, gridPaint);
						}
						// A non-empty name marks the layer with the small save icon, one pixel in
						// from the cell's top-left corner.
						if(!LayerStore.layers[j].name.equals("")){
							canvas.drawBitmap(saveIcon, 
									cellButtons[i].left + 1, cellButtons[i].top + 1, null);
						}
						// Hidden layers get the close icon stretched over the whole cell.
						if(!LayerStore.layers[j].visible){
							canvas.drawBitmap(closeIcon, 
									new Rect(0, 0, closeIcon.getWidth(), closeIcon.getHeight()), 
									new Rect(cellButtons[i].left, cellButtons[i].top, 
											cellButtons[i].right, cellButtons[i].bottom), null);
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Resets only the five action buttons; the cells are left alone.
	 */
	public static void clearPressed(){
		for(int idx = 0; idx < layerButtons.length; idx++){
			layerButtons[idx].pressed = false;
		}
	}
	
	/**
	 * dx is ignored, and selectedIndex must name an existing layer because its lookup is used as
	 * an array index. Each loop pass spends a full cell height when a neighbour exists and swaps
	 * the two zIndex values. With no neighbour it spends half a cell, so a drag past the end is
	 * used up without moving anything. With cellHeight 85, remainder 0, selectedIndex 3 and dy 50:
	 * 50 > 42.5, positions 3 and 4 swap, selectedIndex becomes 4 and the remainder drops to -35.
	 */
	public static void slideSelection(float dx, float dy){
		scrollRemainder += dy;
		// swap the selected layer with its neighbour for each half cell dragged
		if(dy > 0){
			while(scrollRemainder > cellHeight / 2){
				if(LayerStore.findLayerIndex(selectedIndex + 1) > -1){
					int down = LayerStore.findLayerIndex(selectedIndex);
					int up = LayerStore.findLayerIndex(selectedIndex + 1);
					LayerStore.layers[up].zIndex--;
					LayerStore.layers[down].zIndex++;
					selectedIndex++;
					scrollRemainder -= cellHeight;
				}
				else{
					scrollRemainder -= cellHeight / 2;
				}
			}
		}
		else if(dy < 0){
			while(scrollRemainder < -cellHeight / 2){
				if(LayerStore.findLayerIndex(selectedIndex - 1) > -1){
					int up = LayerStore.findLayerIndex(selectedIndex);
					int down = LayerStore.findLayerIndex(selectedIndex - 1);
					LayerStore.layers[down].zIndex++;
					LayerStore.layers[up].zIndex--;
					selectedIndex--;
					scrollRemainder += cellHeight;
				}
				else{
					scrollRemainder += cellHeight / 2;
				}
			}
		}
	}

	public static int pressedIndex = -1;
	
	/**
	 * Returns true on the first action button that accepts the touch and records the result in
	 * layerTouched; when disabled, layerTouched keeps its old value.
	 */
	public static Boolean hitLayerButton(float x, float y){
		if(enabled){
			for(int idx = 0; idx < layerButtons.length; idx++){
				if(layerButtons[idx].onTouchDown(x, y)){
					layerTouched = true;
					return true;
				}
			}
			layerTouched = false;
			return false;
		}
		else
			return false;
	}
	
	/**
	 * A cell counts only if some layer sits at its position. The first such hit with no selection
	 * makes it the selected and pressed position and zeroes the drag remainder; later hits while a
	 * selection exists return true without changing it.
	 */
	public static Boolean hitCell(float x, float y){
		if(enabled){
			for(int i = 0; i < cellButtons.length; i++){
				if(cellButtons[i].onTouchDown(x, y)){
					if(LayerStore.findLayerIndex(i) > -1){
						if(selectedIndex < 0){
							selectedIndex = i;
							scrollRemainder = 0;
							pressedIndex = i;
						}
						return true;
					}
				}
			}
			return false;
		}
		else
			return false;
	}
}
