/*
 * Shared static state and helpers for the image editor's drawing surface. It holds the surface
 * holder, context, resources, and the screen, base and preview sizes. Bitmaps are loaded and
 * scaled, either by exact size or as a percentage of baseWidth or baseHeight with the aspect ratio
 * kept. Text is measured and drawn with alignment and the global text offsets. Settings are saved
 * to and loaded from a private file as marker and value line pairs. drawAll redraws the whole
 * frame in a fixed order, and int arrays are allocated to probe free memory. context, resources
 * and the base sizes must be set before the helpers that read them are called.
 */
package strand.app.img_editer;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class ImageEditUtil {
	public static SurfaceHolder surfaceHolder;
	public static Context context;
	public static Resources resources;
	public static int buttonSize = 0;

	public static Boolean debugFlag = false;
	public static Boolean stopRequested = false;
	public static Boolean refreshRequested = false;
	public static String helpUrlEn = "http://blog.example/2012/09/blog-post_2620.html";
	public static String helpUrlJa = "http://blog.example/2012/09/composite-photo-how-to-use.html";
	public static int columnCount = 2;
	public static int modeIndex = 0;
	public static int baseWidth = 0;
	public static int baseHeight = 0;

	/**
	 * Decodes through the shared resources field, so resources must be assigned before the first
	 * call.
	 */
	public static Bitmap loadBitmap(int imageId) {
		return BitmapFactory.decodeResource(ImageEditUtil.resources, imageId);
	}
	//大きさ一律変更
	public static Bitmap scaleBitmap(Bitmap b, float width, float height, Boolean filter) {
		// Width and height are scaled independently, so the aspect ratio is not kept: a 200x100
		// bitmap asked for 100x100 gets scales 0.5 and 1.0. filter is passed to createBitmap to
		// choose smoothing.
		if (b == null) return null;
		Matrix matrix = new Matrix();
		int bitmapWidth = b.getWidth();
		int bitmapHeight = b.getHeight();
		float scaleWidth = width / bitmapWidth;
		float scaleHeight = height / bitmapHeight;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(b, 0, 0, bitmapWidth, bitmapHeight, 
				matrix, filter);
	}
	//縦横比を維持したまま幅を指定して変更
	public static Bitmap scaleToWidth(Bitmap b, float width, Boolean filter) {
		if (b == null) return null;
		// A width of zero or less returns the same bitmap unscaled.
		if (width > 0) {
			Matrix matrix = new Matrix();
			int bitmapWidth = b.getWidth();
			int bitmapHeight = b.getHeight();
			// width is a percentage of baseWidth, not pixels. With baseWidth 720 and width 25 the
			// target is 180 px, so a 360-wide bitmap gets scale 0.5 on both axes. The 0.01 floor
			// keeps the result from shrinking to nothing.
			float scale = (baseWidth * width / 100) / bitmapWidth;
			if (scale < 0.01f) scale = 0.01f;
			matrix.postScale(scale, scale);
			return Bitmap.createBitmap(b, 0, 0, bitmapWidth, bitmapHeight, 
					matrix, filter);
		} else {
			return b;
		}
	}
	//縦横比を維持したまま高さを指定して変更
	public static Bitmap scaleToHeight(Bitmap b, float height, Boolean filter) {
		if (b == null) return null;
		if (height > 0) {
			Matrix matrix = new Matrix();
			int bitmapWidth = b.getWidth();
			int bitmapHeight = b.getHeight();
			// Same percentage rule against baseHeight, but without the 0.01 floor. With baseHeight
			// 1280 and height 10 the target is 128 px, so a 256-tall bitmap is scaled by 0.5.
			float scale = (baseHeight * height / 100) / bitmapHeight;
			matrix.postScale(scale, scale);
			return Bitmap.createBitmap(b, 0, 0, bitmapWidth, bitmapHeight, 
					matrix, filter);
		} else {
			return b;
		}
	}

	public static void sleep(int msec) {
		try {
			// An interrupt is swallowed, so the sleep can end early and the thread's interrupt
			// flag is left cleared.
			Thread.sleep(msec);
		} catch (InterruptedException e) {
		}		
	}

	public static void drawBackground(Canvas c) {
		// Opaque mid-grey fill that overwrites the whole canvas; drawAll paints it first.
		c.drawColor(Color.argb(255, 128, 128, 128));
	}
	
	public static int measureText(String text, Paint paint ) {
		if (text == null || text.equals("") || paint == null) return 0;
		
		int textWidth = 0;
		float[] widths = new float[text.length()];
		// Each width is added to an int, so the sum is truncated at every step: widths 3.6 and 3.6
		// give 3, then 6.
		int count = paint.getTextWidths(text, widths);
		for (int i = 0; i < count; i++) {
			textWidth += widths[i];
		}
		return textWidth;
	}

	//アラインは、center か right で中央寄せ右寄せ指定
	static public void drawText(Canvas canvas, String text, float x, float y, String align, Paint paint) {
		if (text == null || text.equals("") || align == null || paint == null) return;
		//ベースライン上でX軸だけ中央寄せ・右寄せの補正をする
		float xb = textOffsetX + x;
		if (align.equals("center")) {
			xb -= ImageEditUtil.measureText(text, paint) / 2;
		} else if (align.equals("right")) {
			xb -= ImageEditUtil.measureText(text, paint);
		}
		canvas.drawText(text, xb, textOffsetY + y, paint);
	}
	
	static public boolean isInteger(String str) {
	    try {
	        // Returns false for null, non-numeric text or values outside the int range; a leading
	        // sign is accepted.
	        Integer.parseInt(str);
	    } catch (NumberFormatException nfe) {
	        return false;
	    } catch (NullPointerException npe) {
	    	return false;
	    }
	    return true;
	}
	
	public static void saveData(){
		try {
			// Requires context to be set; each save replaces data.txt in the app's files
			// directory.
			Context ct = new ContextWrapper(context);
			FileOutputStream fos = ct.openFileOutput("data.txt", Context.MODE_WORLD_READABLE);

			PrintWriter pw = null;
			pw = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
			// Each setting is a marker line followed by its value line. loadData matches on the
			// marker text, so the spellings must stay identical in both methods, though their
			// order here does not matter.
			pw.write("LUNGUAGE");
			pw.println();
			pw.write(String.valueOf(AppSettings.languageIndex));
			pw.println();
			pw.write("UNDO_SD_CARD");
			pw.println();
			pw.write(String.valueOf(UndoHistory.isExternal));
			pw.println();
			pw.write("UNDO");
			pw.println();
			pw.write(String.valueOf(UndoHistory.capacity));
			pw.println();
			pw.write("BACK_KEY");
			pw.println();
			pw.write(String.valueOf(AppSettings.backKeyState));
			pw.println();
			pw.close();
		} catch (IOException e) {
		}
	}

	public static void loadData(){
		// key holds the most recent marker seen, and every following value line is applied to it.
		String key = "";
		try {

			Context ct = new ContextWrapper(context);
			FileInputStream fis = ct.openFileInput("data.txt");

			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
				String line;
				while ((line = br.readLine()) != null) {
					if (line.equals("LUNGUAGE")) {
						key = "LUNGUAGE";
						continue;
					}
					if (line.equals("UNDO_SD_CARD")) {
						key = "UNDO_SD_CARD";
						continue;
					}
					if (line.equals("UNDO")) {
						key = "UNDO";
						continue;
					}
					if (line.equals("BACK_KEY")) {
						key = "BACK_KEY";
						continue;
					}
					// Value lines read before any marker are ignored because key is still empty.
					// Boolean.valueOf gives false for any text other than "true", ignoring case.
					if (key.equals("LUNGUAGE")) {
						AppSettings.languageIndex = Integer.valueOf(line);
					} else
						if (key.equals("UNDO_SD_CARD")) {
							UndoHistory.isExternal = Boolean.valueOf(line);
						} else
							if (key.equals("UNDO")) {
								// The undo size goes through resizeHistory instead of being
								// assigned directly.
								UndoHistory.resizeHistory(Integer.valueOf(line));
							} else
								if (key.equals("BACK_KEY")) {
									AppSettings.backKeyState = Integer.valueOf(line);
								}
				}
				br.close();
			} catch (UnsupportedEncodingException e) {
			}
		} catch (IOException e) {
		}
	}
	//全描画呼び出し
	public static void drawAll(Canvas c){
		// Painter's order: background, shade, layers, frame, layer buttons, effect buttons,
		// toolbar, then tool buttons, each covering the ones before.
		ImageEditUtil.drawBackground(c);
		FrameOverlay.drawShade(c);
		LayerStore.drawLayers(c);
		FrameOverlay.drawFrame(c);
		LayerButtons.drawLayers(c);
		EffectButtons.drawButtons(c);
		EditToolbar.drawToolbar(c);
		ToolButtons.drawButtons(c);
		// Half-transparent black dims the frame while settings are visible. Banner mode adds
		// another dim and draws banners above it, so both can stack.
		if (AppSettings.visible) {
			c.drawColor(Color.argb(128, 0, 0, 0));
		}
		if (BannerTask.bannerMode) {
			c.drawColor(Color.argb(128, 0, 0, 0));
			bannerTask.drawBanners(c);
		}
	}

	//メモリ不足確認
	public static int memoryProbeCols = 0;
	public static Boolean checkMemory(int rows) {
		try {
			// Only whether rows × memoryProbeCols ints can be allocated matters; the array is
			// dropped at once.
			int[][] intArray = new int[rows][memoryProbeCols];
		} catch (OutOfMemoryError e) {
 			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setARGB(255, 255, 255, 255);
			// Text size is one twentieth of the shorter screen side; 1080x1920 gives 54.
			if (ImageEditUtil.screenWidth < ImageEditUtil.screenHeight) {
				paint.setTextSize(screenWidth / 20);
			} else {
				paint.setTextSize(screenHeight / 20);
			}
 			String message = "Out of memory.";
 			// languageIndex 0 selects the Japanese message.
 			if (AppSettings.languageIndex == 0) {
 				message = "メモリ不足です。";
 			}
			// Redraws the full frame under a 192-alpha veil, centres the message, then blocks the
			// calling thread for two seconds before reporting failure.
			Canvas canvas = surfaceHolder.lockCanvas();
			drawAll(canvas);
 			canvas.drawColor(Color.argb(192, 0, 0, 0));
 			ImageEditUtil.drawText(canvas, message, ImageEditUtil.screenWidth/2, ImageEditUtil.screenHeight/2, "center", paint);
 			surfaceHolder.unlockCanvasAndPost(canvas);
 			ImageEditUtil.sleep(2000);
			return false;
		}
		return true;
	}
	

	// ***********************************
	// Screen size default
	// ***********************************
	public static int screenWidth = 0;
	public static int screenHeight = 0;
    /**
     * Added by drawText to every x and y it draws at.
     */
    public static int textOffsetX = 0;
    public static int textOffsetY = 0;
	public static int previewWidth = 0;
	public static int previewHeight = 0;

	//メモリ不足時の最大配列行数を取得
	public static int probeCount = 0;
	public static int countAllocatable(int hint) {

		// Reset on each call; it counts successful allocations.
		probeCount = 0;
		int[][] intArray = new int[0][0];

		try {
			// A positive hint is tried once and returned unchanged on success. If that allocation
			// fails, the catch returns probeCount, which is still 0.
			if (hint > 0) {
				intArray = new int[hint][memoryProbeCols];
				return hint;
			}
			
			// Tries 1 to 49 rows, releasing each array before the next, and returns how many
			// succeeded; a failure at i = 5 returns 4.
			for (int i = 1; i < 50; i++) {
				intArray = new int[i][memoryProbeCols];
				intArray = new int[0][0];
				probeCount++;
			}

			intArray = new int[0][0];

		} catch (OutOfMemoryError e) {
			intArray = new int[0][0];
			return probeCount;
		}

		intArray = new int[0][0];
		return probeCount;
	}
	
	//キーファイル取得タスク
	public static KeyFetchTask keyTask;
	public static BannerTask bannerTask;
	//音声
    public static MediaPlayer mediaPlayer = new MediaPlayer();
	public static int selectedIndex = -1;
	/**
	 * Ten slots, all null when the class is loaded.
	 */
	public static MediaPlayer[] soundPlayers = new MediaPlayer[10];
}
