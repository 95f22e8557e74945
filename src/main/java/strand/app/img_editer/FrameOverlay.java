/*
 * Draws a decorative frame around a rectangle on screen, and runs an interactive loop that lets
 * the user resize and move that rectangle. All state is static and shared: cropRect holds four
 * corner points, and layoutFrame turns it plus handleSize into tile sizes and counts. drawFrame
 * and drawShade paint from those cached values, so layoutFrame must run after any change to
 * cropRect, handleSize or the frame number and before the next draw. runCropLoop and zoomBy edit
 * cropRect, then clamp it with clampCropRect and lay it out again, while moveBy only translates
 * it. reset restores the full-screen rectangle and clears the frame.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class FrameOverlay {
	/**
	 * True only after loadFrame has loaded a frame numbered 1 to 15; while it is false, drawFrame
	 * and drawShade do nothing and layoutFrame stops after copying the rectangle.
	 */
	public static Boolean frameLoaded = false;
	/**
	 * Set for the duration of runCropLoop.
	 */
	public static Boolean cropping = false;
	public static Bitmap[] cornerBitmaps = new Bitmap[4];	//l_t, r_t, l_b, r_b
	public static Bitmap[] edgeBitmaps = new Bitmap[4];	//top, left, right, bottom
	/**
	 * Source pixel sizes, read in loadFrame only from the top-left corner, top edge and left edge
	 * bitmaps; drawFrame also uses them as the source rectangle for the matching bitmaps on the
	 * other sides.
	 */
	public static int cornerWidth = 0;	//corner bitmap
	public static int cornerHeight = 0;
	public static int edgeWidth = 0;	//top, bottom edge bitmap
	public static int edgeHeight = 0;
	public static int edgeSideWidth = 0;	//left, right edge bitmap
	public static int edgeSideHeight = 0;
	/**
	 * On-screen sizes computed by layoutFrame; the tile sizes are stretched there so that a whole
	 * number of tiles fills each side exactly.
	 */
	public static float cornerDrawWidth = 1;
	public static float cornerDrawHeight = 1;
	public static float tileWidth = 1;
	public static float tileHeight = 1;
	public static float sideTileWidth = 1;
	public static float sideTileHeight = 1;
	/**
	 * Number of edge tiles along the top and bottom (X) and along each side (Y); layoutFrame keeps
	 * each at 1 or more once a frame is loaded.
	 */
	public static int tileCountX = 0;
	public static int tileCountY = 0;
	/**
	 * Integer top-left of the drawn frame, truncated from cropRect's first corner.
	 */
	public static int frameLeft = 1;
	public static int frameTop = 1;
	/**
	 * Four corner points as x,y pairs: top-left (0,1), top-right (2,3), bottom-left (4,5),
	 * bottom-right (6,7). The editing code moves shared coordinates together, so the shape stays
	 * an axis-aligned rectangle.
	 */
	public static float[] cropRect = new float[8];
	/**
	 * Corner width as a percent of the smaller screen side; zoomBy keeps it within 2 to 50.
	 */
	public static float handleSize = 10;
	/**
	 * Fill for drawShade; it is created by reset, so reset must run before the first drawShade
	 * with a loaded frame.
	 */
	public static Paint shadePaint = null;
	
	/**
	 * Frame number whose bitmaps are loaded, or -1 for none; layoutFrame compares against it to
	 * skip reloading.
	 */
	public static int currentFrame = -1;

	/**
	 * Puts the rectangle back to the full screen with handleSize 10, sets the shade to opaque
	 * white and drops the frame, so the next layoutFrame with a non-negative frame reloads its
	 * bitmaps.
	 */
	static void reset() {
		cropRect[0] = 0;
		cropRect[1] = 0;
		cropRect[2] = ImageEditUtil.screenWidth;
		cropRect[3] = 0;
		cropRect[4] = 0;
		cropRect[5] = ImageEditUtil.screenHeight;
		cropRect[6] = ImageEditUtil.screenWidth;
		cropRect[7] = ImageEditUtil.screenHeight;
		handleSize = 10;
		shadePaint = new Paint();
		shadePaint.setARGB(255, 255, 255, 255);
		frameLoaded = false;
		currentFrame = -1;
	}
	
	/**
	 * Changes the corner size by one twentieth of z, then clamps it: handleSize 10 with z 100
	 * gives 15, and z -400 gives -10, which is clamped to 2.
	 */
	public static void zoomBy(float z) {
		handleSize += z / 20.0f;
		if(handleSize < 2)
			handleSize = 2;
		if(handleSize > 50)
			handleSize = 50;
		// The first layout sizes the corners for the new handleSize; clamping then keeps the span
		// between them from going negative before the final layout.
		layoutFrame(currentFrame, cropRect, handleSize);
		clampCropRect();
		layoutFrame(currentFrame, cropRect, handleSize);
	}
	
	/**
	 * Shifts all four corners by the same offset without clamping; runCropLoop clamps and lays out
	 * again after calling it.
	 */
	public static void moveBy(float dx, float dy) {
		cropRect[0] += dx;
		cropRect[1] += dy;
		cropRect[2] += dx;
		cropRect[3] += dy;
		cropRect[4] += dx;
		cropRect[5] += dy;
		cropRect[6] += dx;
		cropRect[7] += dy;
	}
	
	/**
	 * Loads the eight bitmaps for frames 1 to 15 from drawables named after the frame number; any
	 * other number leaves the previous bitmaps in place and clears frameLoaded.
	 */
	private static void loadFrame(int frameNumber) {
		switch(frameNumber) {
		case 1:		//フレーム01
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_01_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_01_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_01_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_01_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_01_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_01_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_01_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_01_b);
			break;
		case 2:		//フレーム02
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_02_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_02_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_02_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_02_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_02_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_02_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_02_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_02_b);
			break;
		case 3:		//フレーム03
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_03_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_03_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_03_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_03_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_03_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_03_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_03_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_03_b);
			break;
		case 4:		//フレーム04
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_04_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_04_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_04_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_04_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_04_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_04_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_04_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_04_b);
			break;
		case 5:		//フレーム05
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_05_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_05_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_05_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_05_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_05_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_05_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_05_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_05_b);
			break;
		case 6:		//フレーム06
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_06_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_06_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_06_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_06_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_06_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_06_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_06_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_06_b);
			break;
		case 7:		//フレーム07
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_07_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_07_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_07_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_07_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_07_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_07_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_07_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_07_b);
			break;
		case 8:		//フレーム08
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_08_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_08_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_08_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_08_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_08_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_08_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_08_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_08_b);
			break;
		case 9:		//フレーム09
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_09_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_09_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_09_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_09_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_09_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_09_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_09_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_09_b);
			break;
		case 10:		//フレーム10
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_10_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_10_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_10_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_10_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_10_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_10_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_10_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_10_b);
			break;
		case 11:		//フレーム11
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_11_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_11_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_11_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_11_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_11_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_11_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_11_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_11_b);
			break;
		case 12:		//フレーム12
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_12_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_12_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_12_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_12_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_12_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_12_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_12_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_12_b);
			break;
		case 13:		//フレーム13
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_13_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_13_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_13_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_13_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_13_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_13_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_13_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_13_b);
			break;
		case 14:		//フレーム14
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_14_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_14_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_14_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_14_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_14_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_14_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_14_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_14_b);
			break;
		case 15:		//フレーム15
			cornerBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_15_l_t);
			cornerBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_15_r_t);
			cornerBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_15_l_b);
			cornerBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_15_r_b);
			edgeBitmaps[0] = ImageEditUtil.loadBitmap(R.drawable.frame_15_t);
			edgeBitmaps[1] = ImageEditUtil.loadBitmap(R.drawable.frame_15_l);
			edgeBitmaps[2] = ImageEditUtil.loadBitmap(R.drawable.frame_15_r);
			edgeBitmaps[3] = ImageEditUtil.loadBitmap(R.drawable.frame_15_b);
			break;
		default:
			frameLoaded = false;
			return;
		}
		// Sizes are read only after a successful load, so the default branch also keeps the old
		// sizes.
		frameLoaded = true;
		cornerWidth = cornerBitmaps[0].getWidth();
		cornerHeight = cornerBitmaps[0].getHeight();
		edgeWidth = edgeBitmaps[0].getWidth();
		edgeHeight = edgeBitmaps[0].getHeight();
		edgeSideWidth = edgeBitmaps[1].getWidth();
		edgeSideHeight = edgeBitmaps[1].getHeight();
	}
	
	/**
	 * Copies rect and handle into the shared state, loads the frame's bitmaps when the frame
	 * changes, then derives the on-screen corner and tile sizes from the rectangle. zoomBy and
	 * runCropLoop pass cropRect itself, which makes the copy a no-op.
	 */
	static void layoutFrame(int frame, float[] rect, float handle) {
		for(int i = 0; i < 8; ++i)
			cropRect[i] = rect[i];
		handleSize = handle;
		
		// A negative frame turns the frame off without touching the bitmaps.
		if(frame < 0) {
			currentFrame = frame;
			frameLoaded = false;
			return;
		}
		
		// Bitmaps are loaded only when the number changes; a number outside 1 to 15 is stored
		// anyway, so later calls with it return at the frameLoaded check without retrying.
		if(currentFrame != frame) {
			currentFrame = frame;
			loadFrame(currentFrame);
		}
		if(! frameLoaded) {
			return;
		}
		
		// Corners are handleSize percent of the smaller screen side wide, and every other size
		// keeps the bitmaps' proportions at that scale; for example, a 1080x1920 screen with
		// handleSize 10 gives 108, and a 50x60 corner bitmap then gives cornerDrawHeight 129.6.
		cornerDrawWidth = ImageEditUtil.screenWidth * handleSize / 100.0f;
		if(ImageEditUtil.screenHeight < ImageEditUtil.screenWidth)
			cornerDrawWidth = ImageEditUtil.screenHeight * handleSize / 100.0f;
		cornerDrawHeight = cornerDrawWidth * cornerHeight / cornerWidth;
		tileWidth = cornerDrawWidth * edgeWidth / cornerWidth;
		tileHeight = cornerDrawHeight * edgeHeight / cornerHeight;
		sideTileWidth = cornerDrawWidth * edgeSideWidth / cornerWidth;
		sideTileHeight = cornerDrawHeight * edgeSideHeight / cornerHeight;
		frameLeft = (int)cropRect[0];
		frameTop = (int)cropRect[1];
		// Width left between the two corners. tileCountX is how many whole tiles fit, and the next
		// line widens each tile to f divided by that count: f 784 with tileWidth 43.2 gives 18
		// tiles, each about 43.56 wide.
		float f = cropRect[2] - cropRect[0] - cornerDrawWidth * 2.0f;
		tileCountX = (int)(f / tileWidth);
		if(tileCountX != 0) {
			tileWidth += (f - tileWidth * tileCountX) / tileCountX;
		}
		else {
			// When not even one tile fits, a single tile is squeezed to f; clampCropRect, run with
			// the current corner size, keeps f from going below zero.
			tileCountX = 1;
			tileWidth = f;
		}
		// The same fit vertically, using the side tiles and the height of the left edge from
		// corner 0 to corner 2.
		f = cropRect[5] - cropRect[1] - cornerDrawHeight * 2.0f;
		tileCountY = (int)(f / sideTileHeight);
		if(tileCountY != 0) {
			sideTileHeight += (f - sideTileHeight * tileCountY) / tileCountY;
		}
		else {
			tileCountY = 1;
			sideTileHeight = f;
		}
	}
	
	/**
	 * Paints the frame from the values cached by layoutFrame: top and bottom tiles first, then the
	 * four corners, then the left and right tiles. Positions stay floats and are truncated per
	 * tile, so rounding does not build up along a side.
	 */
	static public void drawFrame(Canvas canvas) {
		if(! frameLoaded) {
			return;
		}
		
		float p1 = frameLeft + cornerDrawWidth;
		// Top tiles are centred vertically in the band of the top corners, and bottom tiles in the
		// band of the bottom corners, which starts at p3, below all the side tiles.
		float p2 = frameTop + (cornerDrawHeight - tileHeight) / 2.0f;
		float p3 = frameTop + cornerDrawHeight + sideTileHeight * tileCountY;
		float p4 = p3 + (cornerDrawHeight - tileHeight) / 2.0f;
		for(int loop = 0; loop < tileCountX; ++loop) {
			//TOP
			canvas.drawBitmap(edgeBitmaps[0], new Rect(0, 0, edgeWidth, edgeHeight), new Rect((int)p1, (int)p2, (int)(p1 + tileWidth), (int)(p2 + tileHeight)), null);
			//BOTTOM
			canvas.drawBitmap(edgeBitmaps[3], new Rect(0, 0, edgeWidth, edgeHeight), new Rect((int)p1, (int)p4, (int)(p1 + tileWidth), (int)(p4 + tileHeight)), null);
			// After the loop, p1 is the x where the right corners start, since the tiles span the
			// width exactly.
			p1 += tileWidth;
		}
		
		float p5 = frameTop + (cornerDrawHeight - sideTileHeight) / 2.0f;
		// This brings p3 back to the top of the bottom corner band.
		p3 = p4 - (cornerDrawHeight - tileHeight) / 2.0f;
		//LEFT_TOP
		canvas.drawBitmap(cornerBitmaps[0], new Rect(0, 0, cornerWidth, cornerHeight), new Rect(frameLeft, frameTop, (int)(frameLeft + cornerDrawWidth), (int)(frameTop + cornerDrawHeight)), null);
		//RIGHT_TOP
		canvas.drawBitmap(cornerBitmaps[1], new Rect(0, 0, cornerWidth, cornerHeight), new Rect((int)p1, frameTop, (int)(p1 + cornerDrawWidth), (int)(frameTop + cornerDrawHeight)), null);
		//LEFT_BOTTOM
		canvas.drawBitmap(cornerBitmaps[2], new Rect(0, 0, cornerWidth, cornerHeight), new Rect(frameLeft, (int)p3, (int)(frameLeft + cornerDrawWidth), (int)(p3 + cornerDrawHeight)), null);
		//RIGHT_BOTTOM
		canvas.drawBitmap(cornerBitmaps[3], new Rect(0, 0, cornerWidth, cornerHeight), new Rect((int)p1, (int)p3, (int)(p1 + cornerDrawWidth), (int)(p3 + cornerDrawHeight)), null);
		
		//LEFT, RIGHT
		p2 = frameLeft + (cornerDrawWidth - sideTileWidth) / 2.0f;
		// Side tiles are centred horizontally in the corners' width (p2 on the left, p1 on the
		// right) and stacked from just below the top corners.
		p4 = frameTop + cornerDrawHeight;
		p1 = p1 + (cornerDrawWidth - sideTileWidth) / 2.0f;
		for(int loop = 0; loop < tileCountY; ++loop) {
			//LEFT
			canvas.drawBitmap(edgeBitmaps[1], new Rect(0, 0, edgeSideWidth, edgeSideHeight), new Rect((int)p2, (int)p4, (int)(p2 + sideTileWidth), (int)(p4 + sideTileHeight)), null);
			//RIGHT
			canvas.drawBitmap(edgeBitmaps[2], new Rect(0, 0, edgeSideWidth, edgeSideHeight), new Rect((int)p1, (int)p4, (int)(p1 + sideTileWidth), (int)(p4 + sideTileHeight)), null);
			p4 += sideTileHeight;
		}
	}
	
	/**
	 * Blocks the calling thread in a loop that reads TouchHandler, edits cropRect and redraws the
	 * surface on each pass, until the yes sticker's onTouchUp returns true with no touch or drag
	 * in progress. While no touch is active, the last touch point picks a corner handle into
	 * moveMode; a later drag moves that corner, or moves the whole rectangle when none is picked.
	 */
	public static void runCropLoop() {
		cropping = true;
		ImageSticker yes = new ImageSticker(ImageEditUtil.screenWidth / 2, ImageEditUtil.screenHeight / 2, ImageEditUtil.loadBitmap(R.drawable.cmd_yes), ImageEditUtil.loadBitmap(R.drawable.cmd_yes2), "", null, 10, "h");
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1.0f);
		// Handle and outline colour; shadow draws a wider translucent dark stroke under it, and
		// pSel redraws the selected handle on top.
		p.setARGB(255, 0xff, 0x80, 0xc0);

		Paint shadow = new Paint();
		shadow.setAntiAlias(true);
		shadow.setStyle(Paint.Style.STROKE);
		shadow.setStrokeWidth(3.0f);
		shadow.setARGB(128, 0, 0, 0);
		
		Paint pSel = new Paint();
		pSel.setAntiAlias(true);
		pSel.setStyle(Paint.Style.STROKE);
		pSel.setStrokeWidth(1.0f);
		pSel.setARGB(255, 0, 0xff, 0xff);
		
		// Handle squares are a tenth of the larger screen side and sit inside the rectangle at
		// each corner.
		int handleDraw = ImageEditUtil.screenHeight / 10;
		if(handleDraw < ImageEditUtil.screenWidth / 10)
			handleDraw = ImageEditUtil.screenWidth / 10;
		// Bit flags for the selected handle: 1 top-left, 2 top-right, 4 bottom-left, 8
		// bottom-right, and 0 for none.
		int moveMode = 0;
		// Starting at -1 keeps a stale touch point from picking a handle in the first pass while
		// cropRect lies on screen.
		TouchHandler.currentX = -1;
		TouchHandler.currentY = -1;
		do {
			if(TouchHandler.touching) {
				float dx = TouchHandler.currentX - TouchHandler.startX;
				float dy = TouchHandler.currentY - TouchHandler.startY;
				// A corner drag moves that corner and the x or y it shares with its neighbours:
				// top-left moves the left x (0 and 4) and the top y (1 and 3), so the rectangle
				// stays axis-aligned. The other bits do the same for their own sides.
				if((moveMode & 1) != 0 && TouchHandler.dragged) {
					cropRect[0] += dx;
					cropRect[1] += dy;
					cropRect[4] += dx;
					cropRect[3] += dy;
				}
				if((moveMode & 2) != 0 && TouchHandler.dragged) {
					cropRect[2] += dx;
					cropRect[3] += dy;
					cropRect[6] += dx;
					cropRect[1] += dy;
				}
				if((moveMode & 4) != 0 && TouchHandler.dragged) {
					cropRect[4] += dx;
					cropRect[5] += dy;
					cropRect[0] += dx;
					cropRect[7] += dy;
				}
				if((moveMode & 8) != 0 && TouchHandler.dragged) {
					cropRect[6] += dx;
					cropRect[7] += dy;
					cropRect[2] += dx;
					cropRect[5] += dy;
				}
				// With no handle picked, the whole rectangle follows the drag, using
				// TouchHandler's own delta.
				if(moveMode == 0 && TouchHandler.dragged) {
					moveBy(TouchHandler.getDeltaX(), TouchHandler.getDeltaY());
				}
				// Every applied drag is clamped and laid out again so the frame tracks the
				// rectangle, and TouchHandler.resetStartPoint is called before the next pass
				// measures dx and dy again.
				if(TouchHandler.dragged) {
					clampCropRect();
					layoutFrame(currentFrame, cropRect, handleSize);
					TouchHandler.resetStartPoint();
				}
				else {
					// A touch without a drag goes to the yes sticker instead.
					yes.onTouchUp(TouchHandler.currentX, TouchHandler.currentY);
				}
			}
			else {
				// Hit tests run in the order top-left, top-right, bottom-left, bottom-right, so
				// when handles overlap on a small rectangle the earlier one wins.
				if(cropRect[0] <= TouchHandler.currentX && TouchHandler.currentX <= cropRect[0] + handleDraw
						&& cropRect[1] <= TouchHandler.currentY && TouchHandler.currentY <= cropRect[1] + handleDraw) {
					moveMode = 1;
				}
				else if(cropRect[2] - handleDraw <= TouchHandler.currentX && TouchHandler.currentX <= cropRect[2]
						&& cropRect[3] <= TouchHandler.currentY && TouchHandler.currentY <= cropRect[3] + handleDraw) {
					moveMode = 2;
				}
				else if(cropRect[4] <= TouchHandler.currentX && TouchHandler.currentX <= cropRect[4] + handleDraw
						&& cropRect[5] - handleDraw <= TouchHandler.currentY && TouchHandler.currentY <= cropRect[5]) {
					moveMode = 4;
				}
				else if(cropRect[6] - handleDraw <= TouchHandler.currentX && TouchHandler.currentX <= cropRect[6]
						&& cropRect[7] - handleDraw <= TouchHandler.currentY && TouchHandler.currentY <= cropRect[7]) {
					moveMode = 8;
				}
				else if(TouchHandler.dragged) {
					TouchHandler.dragged = false;
				}
				else {
					moveMode = 0;
				}
			}
			// Redraws the whole scene, then the handles (shadow under outline, selected handle on
			// top), then the outline from top-left round to bottom-left, then the button.
			Canvas canvas = ImageEditUtil.surfaceHolder.lockCanvas();
			ImageEditUtil.drawAll(canvas);
			canvas.drawRect(cropRect[0], cropRect[1], cropRect[0] + handleDraw, cropRect[1] + handleDraw, shadow);
			canvas.drawRect(cropRect[2] - handleDraw, cropRect[3], cropRect[2], cropRect[3] + handleDraw, shadow);
			canvas.drawRect(cropRect[4], cropRect[5] - handleDraw, cropRect[4] + handleDraw, cropRect[5], shadow);
			canvas.drawRect(cropRect[6] - handleDraw, cropRect[7] - handleDraw, cropRect[6], cropRect[7], shadow);
			canvas.drawRect(cropRect[0], cropRect[1], cropRect[0] + handleDraw, cropRect[1] + handleDraw, p);
			canvas.drawRect(cropRect[2] - handleDraw, cropRect[3], cropRect[2], cropRect[3] + handleDraw, p);
			canvas.drawRect(cropRect[4], cropRect[5] - handleDraw, cropRect[4] + handleDraw, cropRect[5], p);
			canvas.drawRect(cropRect[6] - handleDraw, cropRect[7] - handleDraw, cropRect[6], cropRect[7], p);
			if((moveMode & 1) != 0) {
				canvas.drawRect(cropRect[0], cropRect[1], cropRect[0] + handleDraw, cropRect[1] + handleDraw, pSel);
			}
			if((moveMode & 2) != 0) {
				canvas.drawRect(cropRect[2] - handleDraw, cropRect[3], cropRect[2], cropRect[3] + handleDraw, pSel);
			}
			if((moveMode & 4) != 0) {
				canvas.drawRect(cropRect[4], cropRect[5] - handleDraw, cropRect[4] + handleDraw, cropRect[5], pSel);
			}
			if((moveMode & 8) != 0) {
				canvas.drawRect(cropRect[6] - handleDraw, cropRect[7] - handleDraw, cropRect[6], cropRect[7], pSel);
			}
			canvas.drawLine(cropRect[0], cropRect[1], cropRect[2], cropRect[3], p);
			canvas.drawLine(cropRect[2], cropRect[3], cropRect[6], cropRect[7], p);
			canvas.drawLine(cropRect[6], cropRect[7], cropRect[4], cropRect[5], p);
			canvas.drawLine(cropRect[4], cropRect[5], cropRect[0], cropRect[1], p);
			yes.draw(canvas);
			ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
		} while(! yes.onTouchUp(TouchHandler.currentX, TouchHandler.currentY) || TouchHandler.touching || TouchHandler.dragged);
		cropping = false;
	}
	
	/**
	 * Fills the rectangle from its top-left to its bottom-right corner with shadePaint, one pixel
	 * short on the right, but only while a frame is loaded.
	 */
	static public void drawShade(Canvas canvas) {
		if(! frameLoaded) {
			return;
		}
		
		canvas.drawRect(cropRect[0], cropRect[1], cropRect[6] - 1.0f, cropRect[7], shadePaint);
	}
	
	/**
	 * Keeps the rectangle between two corners and the screen size in each direction, growing or
	 * shrinking it evenly about its centre, then shifts it back onto the screen. Size comes first
	 * because the shifts keep the size.
	 */
	public static void clampCropRect() {
		float minWidth = cornerDrawWidth + cornerDrawWidth;
		float minHeight = cornerDrawHeight + cornerDrawHeight;
		float f;
		
		// Width is read from the top edge only, since the edits keep the sides matching. For
		// example, width 150 with minWidth 216 gives f 33, which moves the left x out by 33 and
		// the right x out by 33, for a width of 216.
		if(cropRect[2] - cropRect[0] < minWidth) {
			f = (minWidth - (cropRect[2] - cropRect[0])) / 2.0f;
			cropRect[0] -= f;
			cropRect[2] += f;
			cropRect[4] -= f;
			cropRect[6] += f;
		}
		else if(cropRect[2] - cropRect[0] > ImageEditUtil.screenWidth) {
			// Here f is negative, so the same statements pull both sides in.
			f = (ImageEditUtil.screenWidth - (cropRect[2] - cropRect[0])) / 2.0f;
			cropRect[0] -= f;
			cropRect[2] += f;
			cropRect[4] -= f;
			cropRect[6] += f;
		}
		if(cropRect[5] - cropRect[1] < minHeight) {
			f = (minHeight - (cropRect[5] - cropRect[1])) / 2.0f;
			cropRect[1] -= f;
			cropRect[3] -= f;
			cropRect[5] += f;
			cropRect[7] += f;
		}
		else if(cropRect[5] - cropRect[1] > ImageEditUtil.screenHeight) {
			f = (ImageEditUtil.screenHeight - (cropRect[5] - cropRect[1])) / 2.0f;
			cropRect[1] -= f;
			cropRect[3] -= f;
			cropRect[5] += f;
			cropRect[7] += f;
		}
		// These shifts push the rectangle back inside the screen; if it is wider than the screen,
		// the right-edge shift runs last and wins.
		if(cropRect[0] < 0) {
			f = -cropRect[0];
			cropRect[0] += f;
			cropRect[2] += f;
			cropRect[4] += f;
			cropRect[6] += f;
		}
		if(cropRect[2] > ImageEditUtil.screenWidth) {
			f = ImageEditUtil.screenWidth - cropRect[2];
			cropRect[0] += f;
			cropRect[2] += f;
			cropRect[4] += f;
			cropRect[6] += f;
		}
		if(cropRect[1] < 0) {
			f = -cropRect[1];
			cropRect[1] += f;
			cropRect[3] += f;
			cropRect[5] += f;
			cropRect[7] += f;
		}
		if(cropRect[5] > ImageEditUtil.screenHeight) {
			f = ImageEditUtil.screenHeight - cropRect[5];
			cropRect[1] += f;
			cropRect[3] += f;
			cropRect[5] += f;
			cropRect[7] += f;
		}
	}
}
