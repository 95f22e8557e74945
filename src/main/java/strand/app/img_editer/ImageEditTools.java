/*
 * Holds the pixel edits and the modal touch tools of a layer-based image editor built on Android
 * Bitmaps. The pixel helpers copy a bitmap into a row-major int array with getPixels (index x + y
 * * width), then clear or recolour entries. They write the array back in place or into a new
 * ARGB_8888 bitmap. Several of them then call cropToContent, which shrinks a layer to its
 * non-transparent bounds and moves its offsets and four-corner mesh so the content keeps its place
 * on screen. The interactive tools snapshot the selected layer (bitmap copy, offsets, scale,
 * alpha, mesh) and loop on the calling thread, reading TouchHandler's static touch fields,
 * applying edits and redrawing through ImageEditUtil.surfaceHolder until a gesture ends on a yes
 * or no button; in most of them yes keeps the edit and pushes the snapshot to UndoHistory, while
 * no restores it. Touch coordinates are reset to -1 after each handled gesture so a tap acts once,
 * and again when a tool ends so the next one starts clean.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;

//画像編集ツールクラス
public class ImageEditTools
{
  /**
   * Colour-distance threshold for runFloodEraseTool and eraseConnectedRegion: a pixel is erased
   * when this value is strictly greater than the Euclidean RGB distance to the sampled colour.
   * That tool's slider stores whole numbers from 1 to 100 here, and because the field is static
   * the slider reopens at the last value. For scale, the largest possible distance, black against
   * white, is about 441.7.
   */
  public static double fillTolerance = 20;
  /**
   * Same kind of threshold for runEraseTool and eraseSimilarColorRegion, kept apart from
   * fillTolerance so the two erase tools remember their own slider settings; the slider also
   * writes 1 to 100 here.
   */
  public static double eraseTolerance = 20;
  /**
   * Angle in degrees applied by runRotateTool, kept between 0 and 360 by that tool's clamping.
   * Static, so reopening the tool starts from the previous angle and the slider fill is drawn at
   * rotationDegrees / 360 of its length.
   */
  public static float rotationDegrees = 0;
  /**
   * Text for runTextTool, which polls it every 20 ms until it is non-null; an empty string makes
   * that tool return false without editing. runTextTool does not clear it afterwards, so a later
   * run sees the same text at once unless it has been replaced.
   */
  public static String pendingText = null;
  /**
   * Text height in pixels for runTextTool; each run resets it to screenWidth / 15, and every frame
   * of that tool reapplies it to the text paint, so a change to this field shows on the next
   * frame.
   */
  public static float textSize = 20;
  //回転情報取得
  private static int getExifRotation(String filePath)
  {
    // Reads the EXIF orientation of the file at filePath and returns 90, 180 or 270 for the three
    // rotated orientations, 0 for anything else, or -1 when ExifInterface throws IOException while
    // reading or saving. As a side effect a rotated file gets its orientation tag rewritten as "0"
    // and saved, so two calls on the same file give the rotation first and 0 afterwards.
    int rotation;
    try 
    {
        rotation = 0;
        ExifInterface exif = new ExifInterface(filePath);
        //画像の回転情報を取得
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        // Only the three pure rotations are mapped; mirrored orientations, the normal one and a
        // missing tag (the default 0 passed above) all fall through and leave rotation at 0, so
        // nothing is written for them.
        switch(orientation)
        {
          case ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
          case ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
          case ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
        }
        //回転情報をリセット
        if (rotation != 0)
        {
          // The tag is written only when a rotation was found, so unrotated files are left
          // untouched; saveAttributes rewrites the file in place, and an IOException from it
          // replaces the rotation already found with -1.
          exif.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
          exif.saveAttributes();
        }
    } 
    catch (IOException e)
    {
        // -1 marks failure; loadScaledBitmap discards the return value, so a failure here only
        // shows as the printed stack trace and the image is decoded without any EXIF change.
        rotation = -1;
        e.printStackTrace();
    }
    return rotation;
  }
  //近い色のピクセルの消去
  private static Bitmap eraseSimilarColorRegion(int gr, int startX, int startY, double tolerance)
  {
    //情報取得
    Bitmap bitmap = LayerStore.layers[gr].bitmap;
    // Clears every pixel of layer gr whose RGB lies within tolerance of the colour sampled at
    // screen point (startX, startY), wherever it is in the layer, so separate areas of that colour
    // vanish too; alpha is not compared. Afterwards one-pixel fringes are eroded and the layer is
    // cropped to what remains. Returns the layer's untouched bitmap when the sample is
    // transparent, otherwise whatever cropToContent returns on its layer path.
    int height = bitmap.getHeight();
    int width = bitmap.getWidth();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    // LayerStore.sampleColor is given the screen coordinates, while the scan below works on bitmap
    // pixels; a transparent sample skips everything, including the progress bar and the crop.
    int startColor = LayerStore.sampleColor(startX, startY);
    if (startColor != Color.TRANSPARENT)
    {
      //進捗表示処理
      int divNumber = 5;
      // Progress: count climbs by one per row and triggers a redraw when it reaches d = height /
      // 5, then restarts at 0, so frames come every d + 1 rows with p = 1, 21, 41 and so on.
      // Example: height 500 gives d = 100 and frames at rows 100, 201, 302 and 403 showing 1, 21,
      // 41 and 61. Below 5 rows d is 0 and every row redraws; p then passes 100, which
      // drawPercentSlider clamps.
      int count = 0;
      int d = height / divNumber;
      int p = 1;
      // Only the sampled colour's RGB is kept; its alpha plays no part in the comparison.
      int startR = Color.red(startColor);
      int startG = Color.green(startColor);
      int startB = Color.blue(startColor);
      for (int y = 0; y < height; y ++)
      {
        if (count >= d)
        {
          count = 0;
          //進捗表示処理
          Canvas canvas = ImageEditUtil.surfaceHolder.lockCanvas();
          ImageEditUtil.drawAll(canvas);
          drawPercentSlider(canvas, p);
          ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
          p += 20;
        }
        else
        {
          count ++;
        }
        // Row start index into the row-major array, so x + yw addresses pixel (x, y).
        int yw = y * width;
        for (int x = 0; x < width; x ++)
        {
          int point = x + yw;
          int d1 = startR - Color.red(pixels[point]);
          int d2 = startG - Color.green(pixels[point]);
          int d3 = startB - Color.blue(pixels[point]);
          // Strict test against the Euclidean RGB distance: start (200, 100, 50) and pixel (210,
          // 95, 50) differ by (-10, 5, 0), a distance of about 11.2, so with tolerance 20 the
          // pixel is cleared; a distance exactly equal to the tolerance survives. Already
          // transparent pixels read as (0, 0, 0) and may be cleared again, which changes nothing.
          if (tolerance > Math.sqrt(d1 * d1 + d2 * d2 + d3 * d3))
          {
            // Color.TRANSPARENT is 0, the value the scans in cropToContent and erodeEdgePixels
            // treat as empty.
            pixels[point] = Color.TRANSPARENT;
          }
        }
      }
      //進捗表示処理
      Canvas canvas = ImageEditUtil.surfaceHolder.lockCanvas();
      // Last frame at 100 percent, drawn before the write-back, erosion and crop.
      ImageEditUtil.drawAll(canvas);
      drawPercentSlider(canvas, 100);
      ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
      // The edited array goes back into the layer's existing bitmap in place, which needs that
      // bitmap to be mutable (setPixels throws IllegalStateException otherwise). erodeEdgePixels
      // then returns a new bitmap that replaces it, and cropToContent with a null source shrinks
      // that bitmap to its non-transparent bounds, moves the layer's offsets so the content stays
      // put, and rebuilds the mesh.
      LayerStore.layers[gr].bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
      //画像の輪郭補正
      LayerStore.layers[gr].bitmap = erodeEdgePixels(LayerStore.layers[gr].bitmap);
      //画像センタリング
      bitmap = cropToContent(gr, null);
    }
    // cropToContent returns null on its layer path, so after an erase this returns null, and a
    // non-null result means the sample was transparent; runEraseTool does not use the value.
    return bitmap;
  }
  //画像センタリング
  public static Bitmap cropToContent(int gr, Bitmap src) 
  {
    //情報取得
    Bitmap s = src;
    // Two modes chosen by src. Null means work on layer gr, update its bitmap, offsets, size and
    // mesh, and return null; a bitmap means leave the layers alone and return a new cropped
    // bitmap. Bounds come from four scans, each stopping at the first row or column holding a
    // pixel not exactly 0, so a pixel with alpha 0 but nonzero colour bits still counts as
    // content.
    if (s == null)
    {
      s = LayerStore.layers[gr].bitmap;
    }
    // The bitmap is read once; the four scans and the copy below all index this array.
    int height = s.getHeight();
    int width = s.getWidth();
    int[] pixels = new int[width * height];
    s.getPixels(pixels, 0, width, 0, 0, width, height);
    // Bounds are half-open: startX and startY are the first content column and row, endX and endY
    // one past the last. When no pixel is content every scan runs to its end without a hit, all
    // four stay 0, and both sizes computed below are 0.
    int startX = 0;
    int startY = 0;
    int endX = 0;
    int endY = 0;
    Boolean found;
    //Y上
    for (int y = 0; y < height; y ++) 
    {
      // Top scan: rows from the top; the inner loop stops at the first content pixel, and the
      // outer loop records that row and stops.
      found = false;
      for (int x = 0; x < width; x ++) 
      {
        if (pixels[y * width + x] != Color.TRANSPARENT) 
        {
          found = true;
          break;
        }
      }
      if (found) 
      {
        // First row holding content.
        startY = y;
        break;
      }
    }
    //Y下
    for (int y = height - 1; y >= 0; y --) 
    {
      // Bottom scan: rows from the last one upward.
      found = false;
      for (int x = 0; x < width; x ++) 
      {
        if (pixels[y * width + x] != Color.TRANSPARENT) 
        {
          found = true;
          break;
        }
      }
      if (found) 
      {
        // One past the last content row, so endY - startY counts rows: content in rows 3 through 7
        // gives startY 3, endY 8 and a height of 5.
        endY = y + 1;
        break;
      }
    }
    //X左
    for (int x = 0; x < width; x ++) 
    {
      // Left scan, column by column, walking each column top to bottom with stride width.
      found = false;
      for (int y = 0; y < height; y ++) 
      {
        if (pixels[y * width + x] != Color.TRANSPARENT) 
        {
          found = true;
          break;
        }
      }
      if (found) 
      {
        startX = x;
        break;
      }
    }
    //X右
    for (int x = width - 1; x >= 0; x --) 
    {
      // Right scan from the last column leftward.
      found = false;
      for (int y = 0; y < height; y ++) 
      {
        if (pixels[y * width + x] != Color.TRANSPARENT) 
        {
          found = true;
          break;
        }
      }
      if (found) 
      {
        // Example: in a 100-pixel-wide bitmap with content in columns 10 through 39, startX is 10
        // and endX 40, so cWidth below is 30.
        endX = x + 1;
        break;
      }
    }
    //サイズを取得
    int cWidth = endX - startX;
    int cHeight = endY - startY;
    //切り取り
    int[] cPixels = new int[cWidth * cHeight];
    // The box is copied row by row and index advances one per pixel, so cPixels is row-major with
    // stride cWidth, the layout setPixels below expects.
    int index = 0;
    for (int y = startY; y < endY; y ++) 
    {
      int yw = y * width;
      for (int x = startX; x < endX; x ++) 
      {
        cPixels[index ++] = pixels[x + yw];
      }
    }
    // Stays null on the layer path; only the src path sets it.
    Bitmap result = null;
    if (src == null)
    {
      // Content was found on the layer path: the cropped pixels become the layer's bitmap.
      if (cWidth > 0 || cHeight > 0)
      {
        //新しいビットマップを作成
        Bitmap cBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
        cBitmap.setPixels(cPixels, 0, cWidth, 0, 0, cWidth, cHeight);
        LayerStore.layers[gr].bitmap = cBitmap;
        // The offset moves by the distance between the old bitmap's centre and the kept box's
        // centre, in screen units (times scale), so the content does not jump. Halves use integer
        // division before multiplying. Example: width 100, box columns 10 to 39 (endX 40), scale
        // 2: offsetX -= (100 - 40) / 2 * 2 = 60, then += 10 / 2 * 2 = 10, a net -50; the box
        // centre (25) lies 25 pixels left of the old centre (50), which is 50 screen pixels at
        // scale 2.
        LayerStore.layers[gr].offsetX -= (width - endX) / 2 * LayerStore.layers[gr].scale;
        LayerStore.layers[gr].offsetX += startX / 2 * LayerStore.layers[gr].scale;
        LayerStore.layers[gr].offsetY -= (height - endY) / 2 * LayerStore.layers[gr].scale;
        LayerStore.layers[gr].offsetY += startY / 2 * LayerStore.layers[gr].scale;
        // The size fields follow the new bitmap; the mesh below and other tools read them.
        LayerStore.layers[gr].width = cBitmap.getWidth();
        LayerStore.layers[gr].height = cBitmap.getHeight();
        // The mesh holds four corners relative to the offset, x then y: top-left (0, 1), top-right
        // (2, 3), bottom-left (4, 5), bottom-right (6, 7). Each sits at plus or minus half the
        // scaled size, so any corner distortion is dropped and the layer becomes an axis-aligned
        // rectangle around its new offset. Example: a 30 by 20 bitmap at scale 2 gets corners at x
        // = -30 or 30 and y = -20 or 20.
        LayerStore.layers[gr].mesh[0] = -LayerStore.layers[gr].width * LayerStore.layers[gr].scale / 2;
        LayerStore.layers[gr].mesh[1] = -LayerStore.layers[gr].height * LayerStore.layers[gr].scale / 2;
        LayerStore.layers[gr].mesh[2] = LayerStore.layers[gr].width * LayerStore.layers[gr].scale / 2;
        LayerStore.layers[gr].mesh[3] = -LayerStore.layers[gr].height * LayerStore.layers[gr].scale / 2;
        LayerStore.layers[gr].mesh[4] = -LayerStore.layers[gr].width * LayerStore.layers[gr].scale / 2;
        LayerStore.layers[gr].mesh[5] = LayerStore.layers[gr].height * LayerStore.layers[gr].scale / 2;
        LayerStore.layers[gr].mesh[6] = LayerStore.layers[gr].width * LayerStore.layers[gr].scale / 2;
        LayerStore.layers[gr].mesh[7] = LayerStore.layers[gr].height * LayerStore.layers[gr].scale / 2;
      }
      else
      {
        // Nothing left on the layer path: the layer gets an empty screen-sized bitmap centred on
        // the screen, with its mesh rebuilt by resetMesh(true), instead of a zero-sized bitmap.
        Bitmap bitmap = Bitmap.createBitmap(ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, Bitmap.Config.ARGB_8888);
        LayerStore.layers[gr].bitmap = bitmap;
        LayerStore.layers[gr].offsetX = ImageEditUtil.screenWidth / 2;
        LayerStore.layers[gr].offsetY = ImageEditUtil.screenHeight / 2;
        LayerStore.layers[gr].width = bitmap.getWidth();
        LayerStore.layers[gr].height = bitmap.getHeight();
        LayerStore.layers[gr].resetMesh(true);
      }
    }
    else
    {
      // src path: the layers are not touched and the cropped copy is the result.
      if (cWidth > 0 || cHeight > 0)
      {
        //新しいビットマップを作成
        Bitmap cBitmap = Bitmap.createBitmap(cWidth, cHeight,  Bitmap.Config.ARGB_8888);
        cBitmap.setPixels(cPixels, 0, cWidth, 0, 0, cWidth, cHeight);
        result = cBitmap;
      }
      else
      {
        // With no content in src the result is an empty screen-sized bitmap, so this path does not
        // return null.
        result = Bitmap.createBitmap(ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, Bitmap.Config.ARGB_8888);
      }
    }
    return(result);
  }
  //範囲を切り取り
  public static Bitmap cropToSelection(int gr, Bitmap src, int startX, int startY, int endX, int endY, Boolean inSave)
  {
    //情報取得
    Bitmap s = src;
    // Keeps only the pixels inside a rectangle and makes every other pixel transparent; the bitmap
    // keeps its size. With src null the corners are screen points converted to layer pixels and
    // clamped, and the result replaces the layer's bitmap while null is returned. With src given
    // the corners are used as bitmap coordinates and the cleared copy is returned. inSave false on
    // the layer path only validates the rectangle.
    if (s == null)
    {
      s = LayerStore.layers[gr].bitmap;
    }
    // pixels is a copy, so s itself is never written.
    int height = s.getHeight();
    int width = s.getWidth();
    int[] pixels = new int[width * height];
    s.getPixels(pixels, 0, width, 0, 0, width, height);
    //選択範囲をレイヤ座標に変換
    int[] center = LayerStore.toLocalCoords(gr, startX, startY);
    // Both corners go through LayerStore.toLocalCoords with layer gr; center holds the first
    // corner and pos the second, both in layer pixels.
    int[] pos = LayerStore.toLocalCoords(gr, endX, endY);
    int left;
    int right;
    int top;
    int bottom;
    if (src == null)
    {
      // Only the layer path uses the converted points. Each coordinate is then clamped to 0..width
      // or 0..height, so a rectangle hanging off the layer is cut at the layer's edge, and one
      // lying wholly beside it collapses to zero width or height.
      startX = center[0];
      startY = center[1];
      endX = pos[0];
      endY = pos[1];
      //レイヤのサイズ補正
      if (startX < 0) {startX = 0;}
      if (startY < 0) {startY = 0;}
      if (endX < 0) {endX = 0;}
      if (endY < 0) {endY = 0;}
      if (startX > width) {startX = width;}
      if (startY > height) {startY = height;}
      if (endX > width) {endX = width;}
      if (endY > height) {endY = height;}
      //同じ座標の時は処理を抜ける
      if (startX == endX || startY == endY)
      {
        // A zero-width or zero-height rectangle, such as both x corners left of the layer and
        // clamped to 0, returns null and leaves the layer unchanged.
        return(null);
      }
      //処理しない時はそのまま返す
      if (inSave == false)
      {
        // Validation mode: returns the layer's bitmap s itself, not a copy, so a non-null result
        // tells the caller the rectangle overlaps the layer; nothing is written.
        return(s);
      }
      //サイズを取得
      if (startX < endX)
      {
        // Corners are ordered so a rectangle dragged in any direction gives left <= right.
        left = startX;
        right = endX;
      }
      else
      {
        left = endX;
        right = startX;
      }
      // Same ordering for the vertical corners.
      if (startY < endY)
      {
        top = startY;
        bottom = endY;
      }
      else
      {
        top = endY;
        bottom = startY;
      }
    }
    else
    {
      //補正
      left = startX - 1;
      top = startY - 1;
      // src path: the corners are used as given, with left and top moved out by one, so with the
      // inclusive test below the kept columns run from startX - 1 through endX.
      right = endX;
      bottom = endY;
    }
    // Clears every pixel outside the inclusive box left..right by top..bottom. Example: left 10
    // and right 40 keep columns 10 through 40, 31 columns; pixels that were already transparent
    // stay so.
    for (int y = 0; y < height; y ++)
    {
      int yw = y * width;
      for (int x = 0; x < width; x ++)
      {
        if (left > x || right < x || top > y || bottom < y)
        {
          pixels[x + yw] = Color.TRANSPARENT;
        }
      }
    }
    //ビットマップを作成
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // A new mutable bitmap is built instead of editing s.
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    // Layer path: the layer takes the new bitmap and null is returned; the src path returns the
    // bitmap.
    if (src == null)
    {
      LayerStore.layers[gr].bitmap = bitmap;
      bitmap = null;
    }
    return(bitmap);
  }
  //画像の輪郭補正
  private static Bitmap erodeEdgePixels(Bitmap bitmap)
  {
    //情報取得
    int height = bitmap.getHeight();
    // One erosion pass: a pixel is cleared when both its left and right neighbours, or both its
    // upper and lower neighbours, are transparent. Thin lines and isolated dots left after colour
    // erasing disappear. Example: every pixel of a vertical line one pixel wide has transparent
    // left and right neighbours, so the whole line vanishes, while a two-pixel-wide line keeps
    // both columns on the horizontal test.
    int width = bitmap.getWidth();
    int[] pixels = new int[width * height];
    // The same array is read and written, so a pixel cleared earlier in the scan (a left or upper
    // neighbour) already counts as transparent for the pixels after it, and erosion can carry on
    // rightward and downward within one pass.
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    //処理補正
    for (int y = 0; y < height; y ++)
    {
      int yw = y * width;
      for (int x = 0; x < width; x ++) 
      {
        int b = x + yw;
        // Fresh zeroed arrays per pixel: a neighbour outside the bitmap stays 0 and counts as
        // transparent, so an edge pixel is cleared whenever its single inward neighbour on that
        // axis is transparent.
        int[] side1 = new int[2];
        int[] side2 = new int[2];
        //座標補正
        if (x != 0)
        {
          side1[0] = pixels[b - 1];
        }
        if (x != width - 1)
        {
          side1[1] = pixels[b + 1];
        }
        if (y != 0)
        {
          side2[0] = pixels[b - width];
        }
        if (y != height - 1)
        {
          side2[1] = pixels[b + width];
        }
        // 左右の両側、または上下の両側が透明なら消去
        if ((side1[0] == Color.TRANSPARENT && side1[1] == Color.TRANSPARENT) || 
            (side2[0] == Color.TRANSPARENT && side2[1] == Color.TRANSPARENT))
        {
          pixels[b] = Color.TRANSPARENT;
        }
      }
    }
    //ビットマップを作成
    Bitmap result = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_8888);
    // Result is a new bitmap; the input bitmap is left as it was.
    result.setPixels(pixels, 0, width, 0, 0, width, height);
    return(result);
  }
  //透明ピクセルを塗りつぶし
  public static Bitmap fillTransparentPixels(Bitmap bitmap, int srcColor, int destColor)
  {
    //情報取得
    int height = bitmap.getHeight();
    // Replaces pixels whose alpha is 0 with destColor, but only when srcColor itself has alpha 0;
    // with any other srcColor the result is an unchanged copy. The test looks at alpha alone, so
    // pixels with zero alpha and leftover colour bits are replaced too, unlike the ==
    // Color.TRANSPARENT tests elsewhere in this class.
    int width = bitmap.getWidth();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    //処理補正
    int s = 0;
    int sr = srcColor & 0xff0000;
    int sg = srcColor & 0x00ff00;
    int sb = srcColor & 0x0000ff;
    int a;
    a = srcColor & 0xff000000;
    //指定色が透明の時
    if (a == 0)
    {
      // s walks the row starts 0, width, 2 * width and so on, the same index y * width gives.
      for (int y = 0; y < height; y ++)
      {
        for (int x = 0; x < width; x ++) 
        {
          // The mask keeps the top byte in place; any nonzero alpha leaves a nonzero int, so only
          // alpha 0 passes the test below.
          a = pixels[s + x] & 0xff000000;
          //透明ピクセルのみ処理
          if (a == 0)
          {
            // destColor is written as given, its alpha included.
            pixels[s + x] = destColor;
          }
        }
        s += width;
      }
    }
    //ビットマップを作成
    Bitmap result = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_8888);
    // Returned as a new ARGB_8888 bitmap.
    result.setPixels(pixels, 0, width, 0, 0, width, height);
    return(result);
  }
  //カラーバランス調整
  private static Bitmap adjustColorBalance(Bitmap bitmap, int rVal, int gVal, int bVal) 
  {
    //サイズ取得
    int height = bitmap.getHeight();
    // Colour balance: each channel moves toward 255 by rVal, gVal or bVal percent of its headroom
    // when the value is positive, and toward 0 by that percent of itself when the value is zero or
    // negative. Pixels equal to 0 are skipped and alpha is kept. runColorBalanceTool always passes
    // its saved original, so slider moves do not stack.
    int width = bitmap.getWidth();
    //ピクセルデータ取得
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    //カラーバランス処理
    for (int y = 0; y < height; y ++) 
    {
      int yw = y * width;
      for (int x = 0; x < width; x ++) 
      {
        int index = x + yw;
        // Only exact 0 (transparent black) is skipped; pixels with other colour bits at alpha 0
        // are still adjusted and keep alpha 0.
        if (pixels[index] != Color.TRANSPARENT) 
        {
          int a = Color.alpha(pixels[index]);
          int r = Color.red(pixels[index]);
          int g = Color.green(pixels[index]);
          int b = Color.blue(pixels[index]);
          // 各色の値を調整
          r = rVal > 0 ? r + (((255 - r) * rVal) / 100) : r + ((r * rVal) / 100);
          // Same formula as the red line above and the blue line below. Example: a channel of 100
          // with +50 becomes 100 + (155 * 50) / 100 = 177, with -50 it becomes 100 + (100 * -50) /
          // 100 = 50. Integer division truncates toward zero, and for values in -100..100 every
          // result stays within 0..255.
          g = gVal > 0 ? g + (((255 - g) * gVal) / 100) : g + ((g * gVal) / 100);
          b = bVal > 0 ? b + (((255 - b) * bVal) / 100) : b + ((b * bVal) / 100);
          // ピクセルに新しい色を設定
          pixels[index] = Color.argb(a, r, g, b);
        }
      }
    }
    // 新しいビットマップを作成してピクセルデータを設定
    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    result.setPixels(pixels, 0, width, 0, 0, width, height);
    return result;
  }
  //ビットマップ読み込み
  public static Bitmap loadScaledBitmap(String imagePath, int degrees)
  {
    // 画像のサイズを取得
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Loads the image at imagePath scaled down for the screen, rotated by degrees, and finally
    // sized by ImageEditUtil.scaleToWidth. This first pass sets inJustDecodeBounds, so decodeFile
    // fills outWidth and outHeight without allocating pixels and the sample size can be chosen
    // before the real decode.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, options);
    // 画面幅を取得
    int maxDisplayedWidth = ImageEditUtil.screenWidth;
    // ファイルの回転情報をリセット
    getExifRotation(imagePath);
    // 画像を表示領域にフィットさせるための縮小率を計算
    int scaleFactor;
    // For 90 and 270 degrees the image's height becomes its displayed width, so outHeight is
    // compared with the screen width instead of outWidth. The getExifRotation call above only
    // resets the file's orientation tag; the rotation applied comes from degrees.
    if (degrees != 90 && degrees != 270)
    {
      if (options.outWidth > maxDisplayedWidth)
      {
        int imageWidth = options.outWidth;
        // Example: a 4000-pixel-wide image on a 1080-wide screen gives 4000 / 1081 - 1 = 2, so the
        // decoder keeps every second pixel and yields 2000 pixels. BitmapFactory rounds
        // inSampleSize down to a power of 2 and treats 1 or less as 1, so a 1500-wide image (1500
        // / 1081 - 1 = 0) is decoded at full size.
        scaleFactor = imageWidth / (maxDisplayedWidth + 1) - 1;
      }
      else
      {
        // Images no wider than the screen are decoded at full size.
        scaleFactor = 1;
      }
    }
    else if (options.outHeight > maxDisplayedWidth)
    {
      int imageHeight = options.outHeight;
      // Same rule applied to the height for quarter-turn rotations.
      scaleFactor = imageHeight / (maxDisplayedWidth + 1) - 1;
    }
    else
    {
      scaleFactor = 1;
    }
    // 画像を適切なサイズで読み込む
    options.inJustDecodeBounds = false;
    // Second pass: real pixels at the chosen sample size.
    options.inSampleSize = scaleFactor;
    // decodeFile returns null when the file cannot be decoded.
    Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath, options);
    // 回転を適用
    if (degrees > 0) 
    {
      // 回転行列を作成
      Matrix matrix = new Matrix();
      // Only positive degrees are applied. postRotate turns clockwise on screen; createBitmap with
      // this matrix returns a bitmap sized to the rotated bounds, and filter true smooths the
      // resampling.
      matrix.postRotate(degrees);
      // Bitmapを回転
      originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
    }
    //リサイズ処理
    return ImageEditUtil.scaleToWidth(originalBitmap, 100.0f, true);
  }
  //テキストボックスレンダリング
  private static Bitmap renderTextBitmap(String text, Paint paint)
  {
    // Renders text into a tightly sized bitmap: width is the widest line as measured by
    // ImageEditUtil.measureText, height the line count times one line height, plus a 1-pixel
    // margin on every side. Lines are split on "\n"; String.split drops trailing empty strings, so
    // trailing newlines add no height.
    String[] lines = text.split("\n");
    // Metrics come from the same paint used to draw, so the heights match the rendered glyphs.
    Paint.FontMetrics fm = paint.getFontMetrics();
    // 文字列配列から縦横幅を割り出す
    int width = 0;
    int height;
    for (String line : lines)
    {
      int lineWidth = ImageEditUtil.measureText(line, paint);
      // The bitmap is as wide as the longest line.
      width = Math.max(width, lineWidth);
    }
    // Line height spans from the font's top (negative, above the baseline) to its bottom. Example:
    // top -30 and bottom 8 give 38 pixels per line, so three lines make a bitmap 3 * 38 + 2 = 116
    // pixels high.
    height = (int)(Math.abs(fm.top) + fm.bottom);
    // 1行ずつ空のビットマップに描画
    Bitmap bitmap = Bitmap.createBitmap(width + 2, lines.length * height + 2, Bitmap.Config.ARGB_8888);
    // The canvas draws straight into the new bitmap.
    Canvas canvas = new Canvas(bitmap);
    for (int i = 0; i < lines.length; i  ++) 
    {
        // Baseline of line i is |ascent| + 1 + i * height: the first line's ascent starts just
        // below the 1-pixel top margin, each later line sits one line height lower, and x = 1
        // leaves the left margin.
        canvas.drawText(lines[i], 1, Math.abs(fm.ascent) + 1 + i * height, paint);
    }
    return bitmap;
  }
  //四隅変形ツール
  public static Boolean runCornerDistortTool()
  {
    // Corner-distortion tool for the selected layer. Releasing a finger on a corner handle adds
    // that corner to a selection; later drags move the selected corners, or the whole layer when
    // none is selected, and after each drag the offset is re-centred on the corners. Undo turns
    // the layer back into an undistorted rectangle centred on the screen. Returns true when the
    // gesture ends on yes (changes kept, undo state pushed), false on no or when no layer is
    // selected.
    Boolean result = false;
    // Slot in LayerStore.layers of the selected layer; a negative value means none and the method
    // returns false at once.
    int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
    if (gr >= 0)
    {
      //元情報保存
      Bitmap before = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
      float beforeOffsetX = LayerStore.layers[gr].offsetX;
      float beforeOffsetY = LayerStore.layers[gr].offsetY;
      float beforeScale = LayerStore.layers[gr].scale;
      int beforeAlpha = LayerStore.layers[gr].paint.getAlpha();
      float[] beforeMesh = LayerStore.layers[gr].getMesh();
      //ボタン配置
      ImageSticker yesBtn = new ImageSticker(ImageEditUtil.screenWidth * 4 / 10, ImageEditUtil.screenHeight * 28 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_yes), ImageEditUtil.loadBitmap(R.drawable.cmd_yes2), "", null, 10, "h");
      // Buttons sit at 40, 60 and 90 percent of the width on the row at 28/30 of the screen
      // height.
      ImageSticker noBtn = new ImageSticker(ImageEditUtil.screenWidth * 6 / 10, ImageEditUtil.screenHeight * 28 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_no), ImageEditUtil.loadBitmap(R.drawable.cmd_no2), "", null, 10, "h");
      ImageSticker undoBtn = new ImageSticker(ImageEditUtil.screenWidth * 9 / 10, ImageEditUtil.screenHeight * 28 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_undo), ImageEditUtil.loadBitmap(R.drawable.cmd_undo2), "", null, 10, "h");
      //枠線用のPaint作成
      Paint paint = new Paint();
      // Handle outline: 1-pixel opaque pink stroke drawn over the shadow.
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(1.0f);
      paint.setARGB(255, 255, 128, 192);
      //影用のPaint作成
      Paint shadowPaint = new Paint();
      // Shadow: 3-pixel half-transparent black stroke drawn first, so the pink outline stays
      // visible on light and dark images.
      shadowPaint.setAntiAlias(true);
      shadowPaint.setStyle(Paint.Style.STROKE);
      shadowPaint.setStrokeWidth(3.0f);
      shadowPaint.setARGB(128, 0, 0, 0);
      //点選択用のPaint作成
      Paint selectPaint = new Paint();
      // Cyan stroke marks handles whose bit is set in dragpoint.
      selectPaint.setAntiAlias(true);
      selectPaint.setStyle(Paint.Style.STROKE);
      selectPaint.setStrokeWidth(1.0f);
      selectPaint.setARGB(255, 0, 255, 255);
      //シートの角のタッチ範囲設定
      int sheetHitArea = ImageEditUtil.screenHeight / 30;
      // Handle half-size is the larger of screenHeight / 30 and screenWidth / 20: on a 1080 by
      // 1920 screen that is max(64, 54) = 64, so each handle is a 128-pixel square that is also
      // its touch area.
      if (sheetHitArea < ImageEditUtil.screenWidth / 20)
      {
          sheetHitArea = ImageEditUtil.screenWidth / 20;
      }
      //現在のレイヤ参照作成
      Layer currentLayer = LayerStore.layers[gr];
      //メイン処理
      int dragpoint = 0;
      // dragpoint is a bit set of selected corners: 0x1 top-left, 0x2 top-right, 0x4 bottom-left,
      // 0x8 bottom-right, matching mesh pairs (0, 1), (2, 3), (4, 5), (6, 7); 0 means drags move
      // the whole layer. Coordinates start at -1, off screen, so the tap that opened the tool does
      // not reach a button or handle on the first pass.
      TouchHandler.currentX = -1;
      TouchHandler.currentY = -1;
      do 
      {
        //タッチ処理
        if (TouchHandler.touching)
        {
          // Called every frame while a finger is down; its return value is not used here.
          undoBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY);
          //ドラッグによるメッシュの移動
          float dx = TouchHandler.currentX - TouchHandler.startX;
          // dx and dy are measured from TouchHandler.startX and startY, on which resetStartPoint
          // is called after each applied drag below; every selected corner receives the same
          // shift.
          float dy = TouchHandler.currentY - TouchHandler.startY;
          //左上の角の移動
          if ((dragpoint & 0x1) != 0 && TouchHandler.dragged)
          {
              // Several bits can be set at once, so all selected corners follow the same drag
              // together.
              currentLayer.mesh[0] += dx;
              currentLayer.mesh[1] += dy;
          }
          //右上の角の移動
          if ((dragpoint & 0x2) != 0 && TouchHandler.dragged)
          {
              currentLayer.mesh[2] += dx;
              currentLayer.mesh[3] += dy;
          }
          //左下の角の移動
          if ((dragpoint & 0x4) != 0 && TouchHandler.dragged)
          {
              currentLayer.mesh[4] += dx;
              currentLayer.mesh[5] += dy;
          }
          //右下の角の移動
          if ((dragpoint & 0x8) != 0 && TouchHandler.dragged)
          {
              currentLayer.mesh[6] += dx;
              currentLayer.mesh[7] += dy;
          }
          //メッシュが選択されていない時
          if (dragpoint == 0 && TouchHandler.dragged)
          {
            //四角メッシュを移動
            LayerStore.moveLayer(LayerStore.selectedIndex, TouchHandler.getDeltaX(), TouchHandler.getDeltaY());
          }
          //レイヤセンタリング
          if (TouchHandler.dragged)
          {
            // Re-centring after any drag: the bounding box of the four corners is found, the
            // offset moves to its centre, and all corners shift back by the same amount, so the
            // picture stays put on screen while the offset remains the centre of the quad's
            // bounds.
            float xMin = currentLayer.mesh[0];
            float xMax = currentLayer.mesh[0];
            float yMin = currentLayer.mesh[1];
            float yMax = currentLayer.mesh[1];
            //Xの最小値
            if (xMin > currentLayer.mesh[2]) {xMin = currentLayer.mesh[2];}
            if (xMin > currentLayer.mesh[4]) {xMin = currentLayer.mesh[4];}
            if (xMin > currentLayer.mesh[6]) {xMin = currentLayer.mesh[6];}
            //Yの最小値
            if (yMin > currentLayer.mesh[3]) {yMin = currentLayer.mesh[3];}
            if (yMin > currentLayer.mesh[5]) {yMin = currentLayer.mesh[5];}
            if (yMin > currentLayer.mesh[7]) {yMin = currentLayer.mesh[7];}
            //Xの最大値
            if (xMax < currentLayer.mesh[2]) {xMax = currentLayer.mesh[2];}
            if (xMax < currentLayer.mesh[4]) {xMax = currentLayer.mesh[4];}
            if (xMax < currentLayer.mesh[6]) {xMax = currentLayer.mesh[6];}
            //Yの最大値
            if (yMax < currentLayer.mesh[3]) {yMax = currentLayer.mesh[3];}
            if (yMax < currentLayer.mesh[5]) {yMax = currentLayer.mesh[5];}
            if (yMax < currentLayer.mesh[7]) {yMax = currentLayer.mesh[7];}
            //左上の座標を取得
            float cX = xMin + currentLayer.offsetX;
            float cY = yMin + currentLayer.offsetY;
            //センタリング処理
            float moveX = (xMax - xMin) / 2 + cX - currentLayer.offsetX;
            // cX - offsetX is just xMin, so moveX = (xMin + xMax) / 2, the box centre relative to
            // the offset. Example: corner x values from -50 to 70 give moveX 10; the corners
            // become -60 to 60 and offsetX grows by 10. moveY works the same way.
            float moveY = (yMax - yMin) / 2 + cY - currentLayer.offsetY;
            //メッシュを逆方向に動かす
            currentLayer.mesh[0] -= moveX;
            // Corners shift opposite to the offset, leaving their screen positions (offset + mesh)
            // unchanged.
            currentLayer.mesh[1] -= moveY;
            currentLayer.mesh[2] -= moveX;
            currentLayer.mesh[3] -= moveY;
            currentLayer.mesh[4] -= moveX;
            currentLayer.mesh[5] -= moveY;
            currentLayer.mesh[6] -= moveX;
            currentLayer.mesh[7] -= moveY;
            //オフセットを移動
            currentLayer.offsetX += moveX;
            // Same shift in y for the offset.
            currentLayer.offsetY += moveY;
            //スタートポイントリセット
            TouchHandler.resetStartPoint();
          }
        }
        else
        {
          //Undoボタンのオンタッチ処理
          if (undoBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY))
          {
            //メッシュをリセット
            LayerStore.layers[gr].resetMesh(true);
            // Undo on release: resetMesh(true) and a screen-centred offset discard all distortion
            // and movement; the bitmap itself is not changed.
            LayerStore.layers[gr].offsetX = ImageEditUtil.screenWidth / 2;
            LayerStore.layers[gr].offsetY = ImageEditUtil.screenHeight / 2;
            //処理を通過させないフラグをクリア
            undoBtn.pressed = false;
            //座標クリア
            TouchHandler.currentX = -1;
            // Clearing pressed and the coordinates keeps the same release from being handled again
            // on the next pass.
            TouchHandler.currentY = -1;
          }
          else
          {
            // A release inside a handle's square selects that corner. The else-if chain tests
            // top-left, top-right, bottom-left, bottom-right in that order, so where squares
            // overlap only the first counts. Bits are ORed in, so taps accumulate: tapping
            // top-left and then top-right gives dragpoint 3, and later drags move both top
            // corners.
            if ( (currentLayer.offsetX + currentLayer.mesh[0] - sheetHitArea <= TouchHandler.currentX
              && TouchHandler.currentX <= currentLayer.offsetX + currentLayer.mesh[0] + sheetHitArea)
              && (currentLayer.offsetY + currentLayer.mesh[1] - sheetHitArea <= TouchHandler.currentY
              && TouchHandler.currentY <= currentLayer.offsetY + currentLayer.mesh[1] + sheetHitArea) )
            {
              //左上の角がつかまれた
              dragpoint |= 0x1;
            }
            //右上の角チェック
            else if ( (currentLayer.offsetX + currentLayer.mesh[2] - sheetHitArea <= TouchHandler.currentX
              && TouchHandler.currentX <= currentLayer.offsetX + currentLayer.mesh[2] + sheetHitArea)
              && (currentLayer.offsetY + currentLayer.mesh[3] - sheetHitArea <= TouchHandler.currentY
              && TouchHandler.currentY <= currentLayer.offsetY + currentLayer.mesh[3] + sheetHitArea) )
            {
              //右上の角がつかまれた
              dragpoint |= 0x2;
            }
            //左下の角チェック
            else if ( (currentLayer.offsetX + currentLayer.mesh[4] - sheetHitArea <= TouchHandler.currentX
              && TouchHandler.currentX <= currentLayer.offsetX + currentLayer.mesh[4] + sheetHitArea)
              && (currentLayer.offsetY + currentLayer.mesh[5] - sheetHitArea <= TouchHandler.currentY
              && TouchHandler.currentY <= currentLayer.offsetY + currentLayer.mesh[5] + sheetHitArea) )
            {
              //左下の角がつかまれた
              dragpoint |= 0x4;
            }
            //右下の角チェック
            else if ( (currentLayer.offsetX + currentLayer.mesh[6] - sheetHitArea <= TouchHandler.currentX
              && TouchHandler.currentX <= currentLayer.offsetX + currentLayer.mesh[6] + sheetHitArea)
              && (currentLayer.offsetY + currentLayer.mesh[7] - sheetHitArea <= TouchHandler.currentY
              && TouchHandler.currentY <= currentLayer.offsetY + currentLayer.mesh[7] + sheetHitArea) )
            {
              //右下の角がつかまれた
              dragpoint |= 0x8;
            }
            else
            {
              // A release away from every handle: right after a drag it only clears the dragged
              // flag, so moving the layer does not drop the selection; a plain tap clears all
              // selected corners.
              if (TouchHandler.dragged)
              {
                TouchHandler.dragged = false;
              }
              else
              {
                dragpoint = 0;
              }
            }
          }
        }
        //画像更新
        Canvas canvas = ImageEditUtil.surfaceHolder.lockCanvas();
        // Each frame redraws the scene, the four handles (shadow, outline, selection), the quad's
        // edges from top-left to top-right, bottom-right, bottom-left and back, and the buttons,
        // then posts the canvas.
        ImageEditUtil.drawAll(canvas);
        //四角の頂点位置にハンドルを描画(影付き)
        canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[0] - sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[1] - sheetHitArea,
            currentLayer.offsetX + currentLayer.mesh[0] + sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[1] + sheetHitArea,
            shadowPaint);
        canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[2] - sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[3] - sheetHitArea,
            currentLayer.offsetX + currentLayer.mesh[2] + sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[3] + sheetHitArea,
            shadowPaint);
        canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[4] - sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[5] - sheetHitArea,
            currentLayer.offsetX + currentLayer.mesh[4] + sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[5] + sheetHitArea,
            shadowPaint);
        canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[6] - sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[7] - sheetHitArea,
            currentLayer.offsetX + currentLayer.mesh[6] + sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[7] + sheetHitArea,
            shadowPaint);
        //四角の頂点位置にハンドルを描画
        canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[0] - sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[1] - sheetHitArea,
            currentLayer.offsetX + currentLayer.mesh[0] + sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[1] + sheetHitArea,
            paint);
        canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[2] - sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[3] - sheetHitArea,
            currentLayer.offsetX + currentLayer.mesh[2] + sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[3] + sheetHitArea,
            paint);
        canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[4] - sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[5] - sheetHitArea,
            currentLayer.offsetX + currentLayer.mesh[4] + sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[5] + sheetHitArea,
            paint);
        canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[6] - sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[7] - sheetHitArea,
            currentLayer.offsetX + currentLayer.mesh[6] + sheetHitArea,
            currentLayer.offsetY + currentLayer.mesh[7] + sheetHitArea,
            paint);
        //左上の角がつかまれた
        if ((dragpoint & 0x1) != 0)
        {
          canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[0] - sheetHitArea,
              currentLayer.offsetY + currentLayer.mesh[1] - sheetHitArea,
              currentLayer.offsetX + currentLayer.mesh[0] + sheetHitArea,
              currentLayer.offsetY + currentLayer.mesh[1] + sheetHitArea,
              selectPaint);
        }
        //右上の角がつかまれた
        if ((dragpoint & 0x2) != 0)
        {
          canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[2] - sheetHitArea,
              currentLayer.offsetY + currentLayer.mesh[3] - sheetHitArea,
              currentLayer.offsetX + currentLayer.mesh[2] + sheetHitArea,
              currentLayer.offsetY + currentLayer.mesh[3] + sheetHitArea,
              selectPaint);
        }
        //左下の角がつかまれた
        if ((dragpoint & 0x4) != 0)
        {
          canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[4] - sheetHitArea,
              currentLayer.offsetY + currentLayer.mesh[5] - sheetHitArea,
              currentLayer.offsetX + currentLayer.mesh[4] + sheetHitArea,
              currentLayer.offsetY + currentLayer.mesh[5] + sheetHitArea,
              selectPaint);
        }
        //右下の角がつかまれた
        if ((dragpoint & 0x8) != 0)
        {
          canvas.drawRect(currentLayer.offsetX + currentLayer.mesh[6] - sheetHitArea,
              currentLayer.offsetY + currentLayer.mesh[7] - sheetHitArea,
              currentLayer.offsetX + currentLayer.mesh[6] + sheetHitArea,
              currentLayer.offsetY + currentLayer.mesh[7] + sheetHitArea,
              selectPaint);
        }              
        //四角く描画
        canvas.drawLine(currentLayer.offsetX + currentLayer.mesh[0],
            currentLayer.offsetY + currentLayer.mesh[1],
            currentLayer.offsetX + currentLayer.mesh[2],
            currentLayer.offsetY + currentLayer.mesh[3],
            paint);
        canvas.drawLine(currentLayer.offsetX + currentLayer.mesh[2],
            currentLayer.offsetY + currentLayer.mesh[3],
            currentLayer.offsetX + currentLayer.mesh[6],
            currentLayer.offsetY + currentLayer.mesh[7],
            paint);
        canvas.drawLine(currentLayer.offsetX + currentLayer.mesh[6],
            currentLayer.offsetY + currentLayer.mesh[7],
            currentLayer.offsetX + currentLayer.mesh[4],
            currentLayer.offsetY + currentLayer.mesh[5],
            paint);
        canvas.drawLine(currentLayer.offsetX + currentLayer.mesh[4],
            currentLayer.offsetY + currentLayer.mesh[5],
            currentLayer.offsetX + currentLayer.mesh[0],
            currentLayer.offsetY + currentLayer.mesh[1],
            paint);
        //ボタン描画
        yesBtn.draw(canvas);
        noBtn.draw(canvas);
        undoBtn.draw(canvas);
        ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
        //ボタン判定
        TouchHandler.moved = false;
        // moved is cleared after every frame.
        TouchHandler.sleepWhileIdle(1);
      }
      // Repeats until the last release lies on yes or no while no finger is down and dragged is
      // false.
      while((yesBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == false && 
            noBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == false) ||
            TouchHandler.touching == true || TouchHandler.dragged == true);
      //ボタンを押した時の処理
      if (yesBtn.onTouchUp(TouchHandler.currentX, TouchHandler.currentY) == false)
      {
        // Anything but a release on yes counts as cancel: the layer gets a copy of the snapshot
        // bitmap, so before itself stays intact, plus its offsets and mesh.
        LayerStore.layers[gr].setBitmap(before.copy(Bitmap.Config.ARGB_8888, true));
        LayerStore.layers[gr].offsetX = beforeOffsetX;
        LayerStore.layers[gr].offsetY = beforeOffsetY;
        LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
        LayerStore.layers[gr].setMesh(beforeMesh);
        // false tells the caller nothing was kept.
        result = false;
      }
      else
      {
        LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
        result = true;
        // The snapshot, not the result, goes to UndoHistory.
        UndoHistory.pushState(0, gr, LayerStore.layers[gr].zIndex, before,
          beforeOffsetX, beforeOffsetY, beforeScale, beforeAlpha, beforeMesh);
      }
      // Touch state is cleared so the tap that ended the tool does not reach whatever runs next.
      TouchHandler.moved = false;
      TouchHandler.currentX = -1;
      TouchHandler.currentY = -1;
    }
    return(result);
  }
  //矩形選択範囲の消去
  private static Boolean eraseRectangle(int gr, 
      int srcX1, int srcY1, int srcX2, int srcY2, Boolean inErase)
  {
    // Clears an axis-aligned rectangle of layer gr given by two screen points, then crops the
    // layer to its remaining content. The points go through toLocalCoords and are clamped to the
    // layer as in cropToSelection. Returns true when the clamped rectangle has nonzero width and
    // height (with inErase false that is only a check), false otherwise, leaving the layer
    // unchanged.
    Boolean result = false;
    //情報取得
    Bitmap bitmap = LayerStore.layers[gr].bitmap;
    int height = bitmap.getHeight();
    int width = bitmap.getWidth();
    int[] pixels = new int[width * height];
    // pixels is the working copy; the layer's bitmap is replaced only when erasing.
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    //１点目、2点目の移動処理
    int[] startPos = {-1, -1};
    int[] endPos = {-1, -1};
    // Both screen points become layer-local pixel coordinates.
    int[] p1 = LayerStore.toLocalCoords(gr, srcX1, srcY1);
    int[] p2 = LayerStore.toLocalCoords(gr, srcX2, srcY2);
    srcX1 = p1[0];
    srcY1 = p1[1];
    srcX2 = p2[0];
    srcY2 = p2[1];
    //レイヤのサイズ補正
    if (srcX1 < 0) {srcX1 = 0;}
    // Clamping keeps the rectangle within 0..width and 0..height, so a rectangle extending off the
    // layer is cut at its edge.
    if (srcY1 < 0) {srcY1 = 0;}
    if (srcX2 < 0) {srcX2 = 0;}
    if (srcY2 < 0) {srcY2 = 0;}
    if (srcX1 > width) {srcX1 = width;}
    if (srcY1 > height) {srcY1 = height;}
    if (srcX2 > width) {srcX2 = width;}
    if (srcY2 > height) {srcY2 = height;}
    //同じ座標の時は処理しない
    if (srcX1 != srcX2 && srcY1 != srcY2)
    {
      //消去しない時はそのまま返す
      if (inErase == false)
      {
        // Check mode: reports a usable rectangle without touching the layer.
        result = true;
      }
      else
      {
        //サイズを取得
        int startX = 0;
        int endX = 0;
        int startY = 0;
        int endY = 0;
        // Corners are ordered so either drag direction works.
        if (srcX1 < srcX2)
        {
          startX = srcX1;
          endX = srcX2;
        }
        else
        {
          startX = srcX2;
          endX = srcX1;
        }
        if (srcY1 < srcY2)
        {
          startY = srcY1;
          endY = srcY2;
        }
        else
        {
          startY = srcY2;
          endY = srcY1;
        }
        for (int y = 0; y < height; y ++)
        {
          int yw = y * width;
          for (int x = 0; x < width; x ++)
          {
            // Bounds are inclusive: corners at x 10 and 20 clear 11 columns. A corner clamped to
            // width reaches no extra column, since x stays below width.
            if (startX <= x && x <= endX && startY <= y && y <= endY)
            {
              pixels[x + yw] = Color.TRANSPARENT;
            }
          }
        }
        //ビットマップを作成
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The edited copy becomes a new bitmap, which is stored in the layer; cropToContent then
        // trims the cleared margins and shifts offsets and mesh so what remains stays in place.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        //ビットマップ保存
        LayerStore.layers[gr].bitmap = bitmap;
        //画像センタリング
        cropToContent(gr, null);
        result = true;
      }
    }
    return(result);
  }
  //塗りつぶしツール
  public static Boolean applyPathStroke(Paint paint)
  {
      // Draws the current TouchHandler.strokePath with paint over the selected layer and bakes the
      // result into the layer's pixels: the layer is drawn into a screen-sized bitmap, the path is
      // drawn on top, and that bitmap becomes the layer, cropped to its content with a fresh mesh.
      // Returns false without changes when no layer is selected or there is no path; otherwise
      // pushes the pre-edit snapshot to UndoHistory and returns true.
      Boolean result = false;
      int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
      //描画環境チェック
      if (gr >= 0 && TouchHandler.strokePath != null)
      {
        //元情報保存
        Bitmap before = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Snapshot for UndoHistory; this tool has no cancel path.
        float beforeOffsetX = LayerStore.layers[gr].offsetX;
        float beforeOffsetY = LayerStore.layers[gr].offsetY;
        float beforeScale = LayerStore.layers[gr].scale;
        int beforeAlpha = LayerStore.layers[gr].paint.getAlpha();
        float[] beforeMesh = LayerStore.layers[gr].getMesh();
        //情報作成
        Bitmap bitmap = Bitmap.createBitmap(ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, Bitmap.Config.ARGB_8888);
        // One canvas over the screen-sized bitmap receives both the layer and the path, in the
        // same coordinate space.
        Canvas canvas = new Canvas(bitmap);
        int bWidth = (int) (LayerStore.layers[gr].width * LayerStore.layers[gr].scale);
        int bHeight = (int) (LayerStore.layers[gr].height * LayerStore.layers[gr].scale);
        int rLeft = (int)(LayerStore.layers[gr].offsetX - (bWidth / 2));
        int rTop = (int)(LayerStore.layers[gr].offsetY - (bHeight / 2));
        // The layer's draw method renders it into this bitmap before the path is drawn over it.
        LayerStore.layers[gr].draw(canvas);
        //塗りつぶし処理
        canvas.drawPath(TouchHandler.strokePath, paint);
        // The layer takes a copy of the composite; its centre is placed by the offsets set next,
        // before cropToContent moves them onto the content.
        LayerStore.layers[gr].setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        LayerStore.layers[gr].offsetX = ImageEditUtil.baseWidth / 2;
        LayerStore.layers[gr].offsetY = ImageEditUtil.screenHeight / 2;
        // The new pixels are already at on-screen size, so the scale is set to 1 before the crop
        // shifts the offsets, and the mesh is rebuilt after it.
        LayerStore.layers[gr].scale = 1.0f;
        //画像センタリング
        cropToContent(gr, null);
        LayerStore.layers[gr].resetMesh(true);
        result = true;
        // Undo records the state before the stroke.
        UndoHistory.pushState(0, gr, LayerStore.layers[gr].zIndex, before,
          beforeOffsetX, beforeOffsetY, beforeScale, beforeAlpha, beforeMesh);
      }
      return(result);
  }
  //スマッジ
  public static void smudgeStroke(float srcX1, float srcY1, float srcX2, float srcY2, float radius)
  {
      // Smudge: applies a 3-by-3 box average inside a square around the layer-local point of
      // (srcX1, srcY1) and writes it straight back into the layer's bitmap. Only nearly opaque
      // neighbourhoods get their colours averaged; elsewhere only alpha is averaged. The end point
      // sets the step size dx, dy, while the loop below runs for i = 0, so the square is centred
      // on the start point.
      int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
      //描画環境チェック
      if (gr >= 0)
      {
        //情報作成
        int height = LayerStore.layers[gr].height;
        // The layer's width and height fields must equal its bitmap's size for the whole-bitmap
        // getPixels and setPixels calls to succeed.
        int width = LayerStore.layers[gr].width;
        int[] start = {-1, -1};
        int[] srcPixels = new int[width * height];
        int[] pixels = new int[width * height];
        // srcPixels holds the original and is the write-back target; pixels receives the averaged
        // results.
        LayerStore.layers[gr].bitmap.getPixels(srcPixels, 0, width, 0, 0, width, height);
        // Start point in layer pixels.
        int[] p1 = LayerStore.toLocalCoords(gr, srcX1, srcY1);
        //座標チェック
        int state = (int) Math.abs(srcX2 - srcX1);
        // state is the larger of the x and y screen distances, at least 1, and dx, dy are the
        // per-step screen increments. Example: (0, 0) to (30, 10) gives state 30, dx 1 and dy
        // about 0.33.
        if (Math.abs(srcY2 - srcY1) > state)
        {
          state = (int) Math.abs(srcY2 - srcY1);
        }
        if (state == 0)
        {
          state ++;
        }
        //座標作成
        float dx = (srcX2 - srcX1) / state;
        float dy = (srcY2 - srcY1) / state;
        //描画
        for (int i = 0; i < 1; i ++)
        {
          int n = (int)(p1[0] + (i * dx));
          int m = (int)(p1[1] + (i * dy));
          //スタートポイント補正
          int[] q1 = {(int)(n - radius) + 1, (int)(m - radius) + 1};
          // The square spans radius - 1 on each side of (n, m): radius 10 at n = 50 gives 41 to
          // 59. Clamping then keeps x and y between 1 and size - 1, so the 3-by-3 reads below
          // never leave the array.
          int[] q2 = {(int)(n + radius) - 1, (int)(m + radius) - 1};
          //四角を整える
          if (q1[0] < 1) {q1[0] = 1;}
          if (q1[1] < 1) {q1[1] = 1;}
          if (q2[0] >= width - 1) {q2[0] = width - 1;}
          if (q2[1] >= height - 1) {q2[1] = height - 1;}
          //列ごとの縦3ピクセルの合計値
          int[][] line = new int[width][4];
          // line[c] caches, for column c, the sums of the three vertically adjacent pixels around
          // the current row: [0] masked red bits still in place, [1] green, [2] blue, [3] alpha.
          // Nine masked red values sum below 2^31, so nothing overflows.
          int u = q1[1] * width;
          //範囲がない時は処理を抜ける
          if (q1[0] > q2[0] || q1[1] > q2[1])
          {
            // A square emptied by clamping ends the call without writing anything.
            return;
          }
          //3x3の平均化処理
          for (int y = q1[1]; y < q2[1]; y ++)
          {
            // For each row, entries for the two leftmost columns are seeded; the x loop then fills
            // the column to the right of x, so each window adds three cached columns.
            int si = y - 1;
            int ei = y + 1;
            int sx = q1[0] - 1;
            int cx = q1[0];
            int ex = q1[0] + 1;
            line[sx][0] = (srcPixels[u - width] & 0xff0000) + (srcPixels[u] & 0xff0000) + (srcPixels[u + width] & 0xff0000);
            line[sx][1] = (srcPixels[u - width] & 0x00ff00) + (srcPixels[u] & 0x00ff00) + (srcPixels[u + width] & 0x00ff00);
            line[sx][2] = (srcPixels[u - width] & 0x0000ff) + (srcPixels[u] & 0x0000ff) + (srcPixels[u + width] & 0x0000ff);
            line[sx][3] = ((srcPixels[u - width] >> 24) & 0xff) + ((srcPixels[u] >> 24) & 0xff) + ((srcPixels[u + width] >> 24) & 0xff);
            line[cx][0] = (srcPixels[u - width + 1] & 0xff0000) + (srcPixels[u + 1] & 0xff0000) + (srcPixels[u + width + 1] & 0xff0000);
            line[cx][1] = (srcPixels[u - width + 1] & 0x00ff00) + (srcPixels[u + 1] & 0x00ff00) + (srcPixels[u + width + 1] & 0x00ff00);
            line[cx][2] = (srcPixels[u - width + 1] & 0x0000ff) + (srcPixels[u + 1] & 0x0000ff) + (srcPixels[u + width + 1] & 0x0000ff);
            line[cx][3] = ((srcPixels[u - width + 1] >> 24) & 0xff) + ((srcPixels[u + 1] >> 24) & 0xff) + ((srcPixels[u + width + 1] >> 24) & 0xff);
            //処理
            for (int x = q1[0]; x < q2[0]; x ++)
            {
              int sx2 = x - 1;
              int ex2 = x + 1;
              int index = u + x;
              // Column sum for x + 1, from the pixels right of index in the rows above, at and
              // below.
              line[ex2][0] = (srcPixels[index - width + 1] & 0xff0000) + (srcPixels[index + 1] & 0xff0000) + (srcPixels[index + width + 1] & 0xff0000);
              line[ex2][1] = (srcPixels[index - width + 1] & 0x00ff00) + (srcPixels[index + 1] & 0x00ff00) + (srcPixels[index + width + 1] & 0x00ff00);
              line[ex2][2] = (srcPixels[index - width + 1] & 0x0000ff) + (srcPixels[index + 1] & 0x0000ff) + (srcPixels[index + width + 1] & 0x0000ff);
              line[ex2][3] = ((srcPixels[index - width + 1] >> 24) & 0xff) + ((srcPixels[index + 1] >> 24) & 0xff) + ((srcPixels[index + width + 1] >> 24) & 0xff);
              // Window alpha is the average of nine alphas. Above 250 the colour is averaged too;
              // otherwise the pixel keeps its own colour with the averaged alpha, so edges beside
              // transparency soften without mixing in the black of transparent pixels. Example:
              // eight neighbours at 255 and one at 0 give 2040 / 9 = 226, so only alpha changes.
              int a = (line[sx2][3] + line[x][3] + line[ex2][3]) / 9;
              if (a > 250)
              {
                // Red sums still sit in bits 16 to 23, so they are shifted down before dividing:
                // nine reds of 200 give 1800 / 9 = 200.
                int r = ((line[sx2][0] + line[x][0] + line[ex2][0]) >> 16) / 9;
                int g = ((line[sx2][1] + line[x][1] + line[ex2][1]) >> 8) / 9;
                // Blue sums need no shift; the result is ORed with alpha, red and green in ARGB
                // order.
                pixels[index] = (line[sx2][2] + line[x][2] + line[ex2][2]) / 9 | ((a << 24) | (r << 16) | (g << 8));
              }
              else
              {
                pixels[index] = (a << 24) | (srcPixels[index] & 0x00ffffff);
              }
            }
            u += width;
          }
          //平均化した結果を書き戻す
          u = q1[1] * width;
          // Write-back starts two columns into the square and skips results equal to 0, so those
          // columns and any window that averaged to fully transparent black keep their original
          // pixels.
          for (int y = q1[1]; y < q2[1]; y ++)
          {
            for (int x = q1[0] + 2; x < q2[0] ; x ++)
            {
              if (pixels[u + x] != Color.TRANSPARENT)
              {
                srcPixels[u + x] = pixels[u + x];
              }
            }
            u += width;
          }
        }
        //描画
        LayerStore.layers[gr].bitmap.setPixels(srcPixels, 0, width, 0, 0, width, height);
      }
  }
  //ペイント
  public static void paintStroke(float srcX1, float srcY1, float srcX2, float srcY2, float radius, int color)
  {
    // Paints squares of solid color along the segment starting at the layer-local point of (srcX1,
    // srcY1), one per step, overwriting pixels outright, alpha included, with no blending;
    // painting Color.TRANSPARENT therefore erases. The step count and increments come from the
    // screen distance between the two points.
    int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
    //描画環境チェック
    if (gr >= 0)
    {
      //情報作成
      int height = LayerStore.layers[gr].height;
      int width = LayerStore.layers[gr].width;
      int[] start = {-1, -1};
      int[] pixels = new int[width * height];
      // Every square goes into this one copy, written back once at the end.
      LayerStore.layers[gr].bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      int[] p1 = LayerStore.toLocalCoords(gr, srcX1, srcY1);
      //座標チェック
      int state = (int) Math.abs(srcX2 - srcX1);
      // state is the larger of the x and y distances, at least 1. Example: (0, 0) to (30, 10)
      // gives 30 steps with increments 1 and 1/3; i runs 0 to 29, so the last square is centred at
      // p1 + (29, 9.67) and the end point itself is not stamped.
      if (Math.abs(srcY2 - srcY1) > state)
      {
        state = (int) Math.abs(srcY2 - srcY1);
      }
      if (state == 0)
      {
        state ++;
      }
      //座標作成
      float dx = (srcX2 - srcX1) / state;
      float dy = (srcY2 - srcY1) / state;
      //描画
      for (int i = 0; i < state; i ++)
      {
        int n = (int)(p1[0] + (i * dx));
        int m = (int)(p1[1] + (i * dy));
        //スタートポイント補正
        int[] q1 = {(int)(n - radius), (int)(m - radius)};
        // Square from (n - radius, m - radius) inclusive to (n + radius, m + radius) exclusive:
        // radius 5 at n = 20 covers columns 15 to 24.
        int[] q2 = {(int)(n + radius), (int)(m + radius)};
        //四角を整える
        if (q1[0] < 0) {q1[0] = 0;}
        // Clamping to 0 and to width or height keeps every write inside the array; a square wholly
        // off the layer leaves an empty range and writes nothing.
        if (q1[1] < 0) {q1[1] = 0;}
        if (q2[0] >= width) {q2[0] = width;}
        if (q2[1] >= height) {q2[1] = height;}
        //描画処理
        for (int y = q1[1]; y < q2[1]; y ++)
        {
          int u = y * width;
          for (int x = q1[0]; x < q2[0]; x ++)
          {
            pixels[x + u] = color;
          }
        }
      }
      //描画
      LayerStore.layers[gr].bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
  }
  //スライダー描画
  public static void drawPercentSlider(Canvas canvas, int percent)
  {
    // Draws a progress bar across the middle three-fifths of the screen, centred vertically: a
    // half-transparent white fill from the left to percent of its length and a 2-pixel white
    // rounded outline; percent is clamped to 0..100. Example on a 1080 by 2000 screen: left 216,
    // right 864, top 960, bottom 1040, and 50 puts the fill's right edge at 540.
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    int p = percent;
    if (percent < 0)
    {
      p = 0;
    }
    else if (percent > 100)
    {
      p = 100;
    }
    //四角を作成
    float sliderLeft = ImageEditUtil.screenWidth * 1 / 5;
    float sliderRight = ImageEditUtil.screenWidth * 4 / 5;
    float sliderTop = ImageEditUtil.screenHeight / 2 - ImageEditUtil.screenHeight / 50;
    float sliderBottom = ImageEditUtil.screenHeight / 2 + ImageEditUtil.screenHeight / 50;
    // Fill end proportional to p along the bar.
    float sliderMid = sliderLeft + (p * (sliderRight - sliderLeft) / 100);
    //進捗部分を描画
    paint.setARGB(128, 255, 255, 255);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRoundRect(new RectF(sliderLeft, sliderTop, sliderMid, sliderBottom), 5, 5, paint);
    //枠を描画
    paint.setStyle(Paint.Style.STROKE);
    paint.setARGB(255, 255, 255, 255);
    paint.setStrokeWidth(2.0f);
    canvas.drawRoundRect(new RectF(sliderLeft, sliderTop, sliderRight, sliderBottom), 5, 5, paint);
  }
  //カラーハンドル表示
  public static void drawColorHandle(Canvas canvas, int color, float x, float y)
  {
    // Draws a colour swatch as a rounded square of side screenWidth / 10, centred horizontally on
    // x with its top two sides above y, so it shows above a finger at (x, y). Example: width 1080,
    // x 500, y 800 give a 108-pixel square with left 446 and top 584.
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    float handleWidth = ImageEditUtil.screenWidth / 10;
    float handleHeight = ImageEditUtil.screenWidth / 10;
    int hLeft = (int)(x - handleWidth / 2);
    int hTop = (int)(y - (handleHeight * 2));
    //選択色で塗りつぶし
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);
    RectF dst = new RectF(hLeft, hTop, hLeft + handleWidth, hTop + handleHeight);
    canvas.drawRoundRect(dst, 5, 5, paint);
    //反転色で枠を描画
    paint.setARGB(128, 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    // The outline uses the RGB inverse of the colour at half alpha so it contrasts with the fill;
    // STROKE with the default width 0 draws a hairline.
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawRoundRect(dst, 5, 5, paint);
  }
  //ツールメニュー設定
  public static void setButtonBarsVisible(Boolean value)
  {
      // Disabling turns every bar off. Enabling turns ToolButtons on and each other bar only while
      // its tool button is selected: index 1 for EditToolbar, 2 for EffectButtons and 3 for
      // LayerButtons.
      if (value == false)
      {
        ToolButtons.visible = value;
        EffectButtons.visible = value;
        EditToolbar.enabled = value;
        LayerButtons.enabled = value;
      }
      else
      {
        // value is a boxed Boolean, so a null argument throws NullPointerException when it is
        // unboxed in the test above.
        ToolButtons.visible = value;
        LayerButtons.enabled = ToolButtons.buttons[3].selected;
        EffectButtons.visible = ToolButtons.buttons[2].selected;
        EditToolbar.enabled = ToolButtons.buttons[1].selected;
      }
  }
  //連続ピクセルの消去
  private static Bitmap eraseConnectedRegion(int gr, int startX, int startY, double tolerance)
  {
    // Erases the region connected to the tapped point whose colours lie within tolerance of the
    // colour sampled there. Instead of a queue it sweeps straight runs in a fixed order: the rows
    // below the start, the rows above, then the start row to the right and to the left; each run
    // stops at a colour outside tolerance or at a transparent pixel, with the stopping rules noted
    // per phase. Progress frames show 1, 20, 40, 60, 80 and 100 percent. Returns null after
    // erasing, the untouched bitmap when it exits early.
    Bitmap bitmap = LayerStore.layers[gr].bitmap;
    int height = bitmap.getHeight();
    int width = bitmap.getWidth();
    int[] pixels = new int[width * height];
    // visited[i] is true for pixels already transparent before this call. Several runs stop only
    // at such pixels and pass through pixels erased during this call; other runs stop at any
    // transparent pixel.
    Boolean[] visited = new Boolean[width * height];
    //クリックでの親ピクセル座標
    int[] center = LayerStore.toLocalCoords(gr, startX, startY);
    //レイヤの幅、高さの範囲外の場合は処理を停止
    if (center[0] < 0 || center[1] < 0 || center[0] >= LayerStore.layers[gr].width || center[1] >= LayerStore.layers[gr].height)
    {
      // A tap outside the layer's width and height returns the bitmap untouched, before any
      // progress frame.
      return bitmap;
    }
    //進捗表示処理
    Canvas canvas = ImageEditUtil.surfaceHolder.lockCanvas();
    ImageEditUtil.drawAll(canvas);
    drawPercentSlider(canvas, 1);
    ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
    // Pixels are read after the first progress frame.
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    //元から透明なピクセルを記録
    for (int i = 0; i < visited.length; i ++)
    {
      if (pixels[i] == Color.TRANSPARENT)
      {
        visited[i] = true;
      }
      else
      {
        visited[i] = false;
      }
    }
    //起点色を参照
    int startColor = LayerStore.sampleColor(startX, startY);
    // The colour comes from LayerStore.sampleColor at the screen point; a transparent sample ends
    // the call after the 1 percent frame with nothing changed.
    if (startColor == Color.TRANSPARENT)
    {
      return bitmap;
    }
    int startR = Color.red(startColor);
    int startG = Color.green(startColor);
    int startB = Color.blue(startColor);
    int px = center[0];
    int py = center[1];
    // Start index in the row-major array; center was bounds-checked above, so it lies inside the
    // array.
    int p1 = py * width + px;
    visited[p1] = true;
    //スタートポイントの色を透明化
    if (pixels[p1] != Color.TRANSPARENT)
    {
      // Masking then shifting extracts the same channels as the Color.red, green and blue calls
      // used elsewhere.
      int d1 = startR - ((pixels[p1] & 0xff0000) >> 16);
      int d2 = startG - ((pixels[p1] & 0x00ff00) >> 8);
      int d3 = startB - (pixels[p1] & 0x0000ff);
      // The same strict Euclidean test appears in every run below: start (120, 200, 80) against
      // (130, 190, 80) gives the square root of 200, about 14.1, so the pixel is erased at
      // tolerance 20, while a distance of 25 is kept and ends a run.
      if (tolerance > Math.sqrt(d1 * d1 + d2 * d2 + d3 * d3))
      {
        pixels[p1] = Color.TRANSPARENT;
      }
    }
    //進捗表示処理
    canvas = ImageEditUtil.surfaceHolder.lockCanvas();
    ImageEditUtil.drawAll(canvas);
    drawPercentSlider(canvas, 20);
    ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
    //起点より下の行を探索
    for (int y = py + 1; y < height; y ++)
    {
      // Phase 1, rows below the start. Column px is walked down: a matching pixel is erased, a
      // colour outside tolerance or a pixel transparent from the start ends the whole phase, and a
      // pixel erased earlier in this call is passed through. Each row reached spreads right and
      // left, and every pixel of those runs spreads down and up its column, with sideways spans on
      // each row reached.
      int yw = y * width;
      int k = px + yw;
      if (pixels[k] != Color.TRANSPARENT)
      {
        int dr = startR - Color.red(pixels[k]);
        int dg = startG - Color.green(pixels[k]);
        int db = startB - Color.blue(pixels[k]);
        if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
        {
          break;
        }
        pixels[k] = Color.TRANSPARENT;
      }
      else if (visited[k])
      {
        break;
      }
      //右方向
      for (int x = px + 1; x < width; x ++)
      {
        // Rightward run along row y; it stops at a colour outside tolerance or at an originally
        // transparent pixel, and each pixel passed, even one already erased, launches the vertical
        // runs below.
        int k2 = x + yw;
        if (pixels[k2] != Color.TRANSPARENT)
        {
          int dr = startR - Color.red(pixels[k2]);
          int dg = startG - Color.green(pixels[k2]);
          int db = startB - Color.blue(pixels[k2]);
          if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
          {
            break;
          }
          pixels[k2] = Color.TRANSPARENT;
        }
        else if (visited[k2])
        {
          break;
        }
        //下方向
        for (int y2 = y + 1; y2 < height; y2 ++)
        {
          int yw2 = y2 * width;
          int k3 = x + yw2;
          if (pixels[k3] != Color.TRANSPARENT)
          {
            int dr = startR - Color.red(pixels[k3]);
            int dg = startG - Color.green(pixels[k3]);
            int db = startB - Color.blue(pixels[k3]);
            if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
            {
              break;
            }
            pixels[k3] = Color.TRANSPARENT;
          }
          else if (visited[k3])
          {
            break;
          }
          // Sideways spans from a vertical run stop at the first transparent pixel of any origin,
          // so they never cross a gap, even one opened by this call.
          for (int x2 = x + 1; x2 < width; x2 ++)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
          for (int x2 = x - 1; x2 >= 0; x2 --)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
        }
        //上方向
        for (int y2 = y - 1; y2 >= 0; y2 --)
        {
          // In the rightward run the upward branch stops at any transparent pixel, including ones
          // this call has just erased, while the downward branch above passes those.
          int yw2 = y2 * width;
          int k3 = x + yw2;
          if (pixels[k3] == Color.TRANSPARENT)
          {
            break;
          }
          int dr = startR - Color.red(pixels[k3]);
          int dg = startG - Color.green(pixels[k3]);
          int db = startB - Color.blue(pixels[k3]);
          if (tolerance > Math.sqrt(dr * dr + dg * dg + db * db))
          {
            pixels[k3] = Color.TRANSPARENT;
          }
          else
          {
            break;
          }
          for (int x2 = x + 1; x2 < width; x2 ++)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
          for (int x2 = x - 1; x2 >= 0; x2 --)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
        }
      }
      //左方向
      for (int x = px - 1; x >= 0; x --)
      {
        // Leftward run along row y, mirroring the rightward run with the same vertical runs and
        // spans.
        int k2 = x + yw;
        if (pixels[k2] != Color.TRANSPARENT)
        {
          int dr = startR - Color.red(pixels[k2]);
          int dg = startG - Color.green(pixels[k2]);
          int db = startB - Color.blue(pixels[k2]);
          if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
          {
            break;
          }
          pixels[k2] = Color.TRANSPARENT;
        }
        else if (visited[k2])
        {
          break;
        }
        //下方向
        for (int y2 = y + 1; y2 < height; y2 ++)
        {
          int yw2 = y2 * width;
          int k3 = x + yw2;
          if (pixels[k3] != Color.TRANSPARENT)
          {
            int dr = startR - Color.red(pixels[k3]);
            int dg = startG - Color.green(pixels[k3]);
            int db = startB - Color.blue(pixels[k3]);
            if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
            {
              break;
            }
            pixels[k3] = Color.TRANSPARENT;
          }
          else if (visited[k3])
          {
            break;
          }
          for (int x2 = x + 1; x2 < width; x2 ++)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
          for (int x2 = x - 1; x2 >= 0; x2 --)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
        }
        //上方向
        for (int y2 = y - 1; y2 >= 0; y2 --)
        {
          // In the leftward run the upward branch passes pixels erased in this call and stops only
          // at originally transparent ones, like the downward branches.
          int yw2 = y2 * width;
          int k3 = x + yw2;
          if (pixels[k3] != Color.TRANSPARENT)
          {
            int dr = startR - Color.red(pixels[k3]);
            int dg = startG - Color.green(pixels[k3]);
            int db = startB - Color.blue(pixels[k3]);
            if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
            {
              break;
            }
            pixels[k3] = Color.TRANSPARENT;
          }
          else if (visited[k3])
          {
            break;
          }
          for (int x2 = x + 1; x2 < width; x2 ++)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
          for (int x2 = x - 1; x2 >= 0; x2 --)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
        }
      }
    }
    //進捗表示処理
    canvas = ImageEditUtil.surfaceHolder.lockCanvas();
    ImageEditUtil.drawAll(canvas);
    drawPercentSlider(canvas, 40);
    ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
    //起点より上の行を探索
    for (int y = py - 1; y >= 0; y --)
    {
      // Phase 2, rows above the start, mirrors phase 1 walking up column px; here all four
      // vertical branches pass pixels erased in this call and stop only at originally transparent
      // ones.
      int yw = y * width;
      int k = px + yw;
      if (pixels[k] != Color.TRANSPARENT)
      {
        int dr = startR - Color.red(pixels[k]);
        int dg = startG - Color.green(pixels[k]);
        int db = startB - Color.blue(pixels[k]);
        if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
        {
          break;
        }
        pixels[k] = Color.TRANSPARENT;
      }
      else if (visited[k])
      {
        break;
      }
      //右方向
      for (int x = px + 1; x < width; x ++)
      {
        int k2 = x + yw;
        if (pixels[k2] != Color.TRANSPARENT)
        {
          int dr = startR - Color.red(pixels[k2]);
          int dg = startG - Color.green(pixels[k2]);
          int db = startB - Color.blue(pixels[k2]);
          if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
          {
            break;
          }
          pixels[k2] = Color.TRANSPARENT;
        }
        else if (visited[k2])
        {
          break;
        }
        //下方向
        for (int y2 = y + 1; y2 < height; y2 ++)
        {
          int yw2 = y2 * width;
          int k3 = x + yw2;
          if (pixels[k3] != Color.TRANSPARENT)
          {
            int dr = startR - Color.red(pixels[k3]);
            int dg = startG - Color.green(pixels[k3]);
            int db = startB - Color.blue(pixels[k3]);
            if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
            {
              break;
            }
            pixels[k3] = Color.TRANSPARENT;
          }
          else if (visited[k3])
          {
            break;
          }
          for (int x2 = x + 1; x2 < width; x2 ++)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
          for (int x2 = x - 1; x2 >= 0; x2 --)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
        }
        //上方向
        for (int y2 = y - 1; y2 >= 0; y2 --)
        {
          int yw2 = y2 * width;
          int k3 = x + yw2;
          if (pixels[k3] != Color.TRANSPARENT)
          {
            int dr = startR - Color.red(pixels[k3]);
            int dg = startG - Color.green(pixels[k3]);
            int db = startB - Color.blue(pixels[k3]);
            if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
            {
              break;
            }
            pixels[k3] = Color.TRANSPARENT;
          }
          else if (visited[k3])
          {
            break;
          }
          for (int x2 = x + 1; x2 < width; x2 ++)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
          for (int x2 = x - 1; x2 >= 0; x2 --)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
        }
      }
      //左方向
      for (int x = px - 1; x >= 0; x --)
      {
        int k2 = x + yw;
        if (pixels[k2] != Color.TRANSPARENT)
        {
          int dr = startR - Color.red(pixels[k2]);
          int dg = startG - Color.green(pixels[k2]);
          int db = startB - Color.blue(pixels[k2]);
          if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
          {
            break;
          }
          pixels[k2] = Color.TRANSPARENT;
        }
        else if (visited[k2])
        {
          break;
        }
        //下方向
        for (int y2 = y + 1; y2 < height; y2 ++)
        {
          int yw2 = y2 * width;
          int k3 = x + yw2;
          if (pixels[k3] != Color.TRANSPARENT)
          {
            int dr = startR - Color.red(pixels[k3]);
            int dg = startG - Color.green(pixels[k3]);
            int db = startB - Color.blue(pixels[k3]);
            if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
            {
              break;
            }
            pixels[k3] = Color.TRANSPARENT;
          }
          else if (visited[k3])
          {
            break;
          }
          for (int x2 = x + 1; x2 < width; x2 ++)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
          for (int x2 = x - 1; x2 >= 0; x2 --)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
        }
        //上方向
        for (int y2 = y - 1; y2 >= 0; y2 --)
        {
          int yw2 = y2 * width;
          int k3 = x + yw2;
          if (pixels[k3] != Color.TRANSPARENT)
          {
            int dr = startR - Color.red(pixels[k3]);
            int dg = startG - Color.green(pixels[k3]);
            int db = startB - Color.blue(pixels[k3]);
            if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
            {
              break;
            }
            pixels[k3] = Color.TRANSPARENT;
          }
          else if (visited[k3])
          {
            break;
          }
          for (int x2 = x + 1; x2 < width; x2 ++)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
          for (int x2 = x - 1; x2 >= 0; x2 --)
          {
            int k4 = x2 + yw2;
            if (pixels[k4] == Color.TRANSPARENT)
            {
              break;
            }
            int tr = startR - Color.red(pixels[k4]);
            int tg = startG - Color.green(pixels[k4]);
            int tb = startB - Color.blue(pixels[k4]);
            if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
            {
              break;
            }
            pixels[k4] = Color.TRANSPARENT;
          }
        }
      }
    }
    //進捗表示処理
    canvas = ImageEditUtil.surfaceHolder.lockCanvas();
    ImageEditUtil.drawAll(canvas);
    drawPercentSlider(canvas, 60);
    ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
    //起点の行を右方向に探索
    for (int x = px + 1; x < width; x ++)
    {
      // Phase 3, the start row to the right. Every run here, horizontal and vertical, stops at the
      // first transparent pixel of any origin, so pixels erased in phases 1 and 2 block these
      // runs.
      int k = py * width + x;
      if (pixels[k] == Color.TRANSPARENT)
      {
        break;
      }
      int dr = startR - Color.red(pixels[k]);
      int dg = startG - Color.green(pixels[k]);
      int db = startB - Color.blue(pixels[k]);
      if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
      {
        break;
      }
      // Each matching pixel of the start row launches a downward and an upward run on its column,
      // each with sideways spans.
      pixels[k] = Color.TRANSPARENT;
      //下方向
      for (int y2 = py + 1; y2 < height; y2 ++)
      {
        int yw2 = y2 * width;
        int k3 = x + yw2;
        if (pixels[k3] == Color.TRANSPARENT)
        {
          break;
        }
        int vr = startR - Color.red(pixels[k3]);
        int vg = startG - Color.green(pixels[k3]);
        int vb = startB - Color.blue(pixels[k3]);
        if (!(tolerance > Math.sqrt(vr * vr + vg * vg + vb * vb)))
        {
          break;
        }
        pixels[k3] = Color.TRANSPARENT;
        for (int x2 = x + 1; x2 < width; x2 ++)
        {
          int k4 = x2 + yw2;
          if (pixels[k4] == Color.TRANSPARENT)
          {
            break;
          }
          int tr = startR - Color.red(pixels[k4]);
          int tg = startG - Color.green(pixels[k4]);
          int tb = startB - Color.blue(pixels[k4]);
          if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
          {
            break;
          }
          pixels[k4] = Color.TRANSPARENT;
        }
        for (int x2 = x - 1; x2 >= 0; x2 --)
        {
          int k4 = x2 + yw2;
          if (pixels[k4] == Color.TRANSPARENT)
          {
            break;
          }
          int tr = startR - Color.red(pixels[k4]);
          int tg = startG - Color.green(pixels[k4]);
          int tb = startB - Color.blue(pixels[k4]);
          if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
          {
            break;
          }
          pixels[k4] = Color.TRANSPARENT;
        }
      }
      //上方向
      for (int y2 = py - 1; y2 >= 0; y2 --)
      {
        int yw2 = y2 * width;
        int k3 = x + yw2;
        if (pixels[k3] == Color.TRANSPARENT)
        {
          break;
        }
        int vr = startR - Color.red(pixels[k3]);
        int vg = startG - Color.green(pixels[k3]);
        int vb = startB - Color.blue(pixels[k3]);
        if (!(tolerance > Math.sqrt(vr * vr + vg * vg + vb * vb)))
        {
          break;
        }
        pixels[k3] = Color.TRANSPARENT;
        for (int x2 = x + 1; x2 < width; x2 ++)
        {
          int k4 = x2 + yw2;
          if (pixels[k4] == Color.TRANSPARENT)
          {
            break;
          }
          int tr = startR - Color.red(pixels[k4]);
          int tg = startG - Color.green(pixels[k4]);
          int tb = startB - Color.blue(pixels[k4]);
          if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
          {
            break;
          }
          pixels[k4] = Color.TRANSPARENT;
        }
        for (int x2 = x - 1; x2 >= 0; x2 --)
        {
          int k4 = x2 + yw2;
          if (pixels[k4] == Color.TRANSPARENT)
          {
            break;
          }
          int tr = startR - Color.red(pixels[k4]);
          int tg = startG - Color.green(pixels[k4]);
          int tb = startB - Color.blue(pixels[k4]);
          if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
          {
            break;
          }
          pixels[k4] = Color.TRANSPARENT;
        }
      }
    }
    //進捗表示処理
    canvas = ImageEditUtil.surfaceHolder.lockCanvas();
    ImageEditUtil.drawAll(canvas);
    drawPercentSlider(canvas, 80);
    ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
    //起点の行を左方向に探索
    for (int x = px - 1; x >= 0; x --)
    {
      // Phase 4, the start row to the left, with the same stopping rule as phase 3.
      int k = py * width + x;
      if (pixels[k] == Color.TRANSPARENT)
      {
        break;
      }
      int dr = startR - Color.red(pixels[k]);
      int dg = startG - Color.green(pixels[k]);
      int db = startB - Color.blue(pixels[k]);
      if (!(tolerance > Math.sqrt(dr * dr + dg * dg + db * db)))
      {
        break;
      }
      pixels[k] = Color.TRANSPARENT;
      //下方向
      for (int y2 = py + 1; y2 < height; y2 ++)
      {
        int yw2 = y2 * width;
        int k3 = x + yw2;
        if (pixels[k3] == Color.TRANSPARENT)
        {
          break;
        }
        int vr = startR - Color.red(pixels[k3]);
        int vg = startG - Color.green(pixels[k3]);
        int vb = startB - Color.blue(pixels[k3]);
        if (!(tolerance > Math.sqrt(vr * vr + vg * vg + vb * vb)))
        {
          break;
        }
        pixels[k3] = Color.TRANSPARENT;
        for (int x2 = x + 1; x2 < width; x2 ++)
        {
          int k4 = x2 + yw2;
          if (pixels[k4] == Color.TRANSPARENT)
          {
            break;
          }
          int tr = startR - Color.red(pixels[k4]);
          int tg = startG - Color.green(pixels[k4]);
          int tb = startB - Color.blue(pixels[k4]);
          if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
          {
            break;
          }
          pixels[k4] = Color.TRANSPARENT;
        }
        for (int x2 = x - 1; x2 >= 0; x2 --)
        {
          int k4 = x2 + yw2;
          if (pixels[k4] == Color.TRANSPARENT)
          {
            break;
          }
          int tr = startR - Color.red(pixels[k4]);
          int tg = startG - Color.green(pixels[k4]);
          int tb = startB - Color.blue(pixels[k4]);
          if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
          {
            break;
          }
          pixels[k4] = Color.TRANSPARENT;
        }
      }
      //上方向
      for (int y2 = py - 1; y2 >= 0; y2 --)
      {
        int yw2 = y2 * width;
        int k3 = x + yw2;
        if (pixels[k3] == Color.TRANSPARENT)
        {
          break;
        }
        int vr = startR - Color.red(pixels[k3]);
        int vg = startG - Color.green(pixels[k3]);
        int vb = startB - Color.blue(pixels[k3]);
        if (!(tolerance > Math.sqrt(vr * vr + vg * vg + vb * vb)))
        {
          break;
        }
        pixels[k3] = Color.TRANSPARENT;
        for (int x2 = x + 1; x2 < width; x2 ++)
        {
          int k4 = x2 + yw2;
          if (pixels[k4] == Color.TRANSPARENT)
          {
            break;
          }
          int tr = startR - Color.red(pixels[k4]);
          int tg = startG - Color.green(pixels[k4]);
          int tb = startB - Color.blue(pixels[k4]);
          if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
          {
            break;
          }
          pixels[k4] = Color.TRANSPARENT;
        }
        for (int x2 = x - 1; x2 >= 0; x2 --)
        {
          int k4 = x2 + yw2;
          if (pixels[k4] == Color.TRANSPARENT)
          {
            break;
          }
          int tr = startR - Color.red(pixels[k4]);
          int tg = startG - Color.green(pixels[k4]);
          int tb = startB - Color.blue(pixels[k4]);
          if (!(tolerance > Math.sqrt(tr * tr + tg * tg + tb * tb)))
          {
            break;
          }
          pixels[k4] = Color.TRANSPARENT;
        }
      }
    }
    //進捗表示処理
    canvas = ImageEditUtil.surfaceHolder.lockCanvas();
    ImageEditUtil.drawAll(canvas);
    drawPercentSlider(canvas, 100);
    ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
    //ビットマップを保存
    LayerStore.layers[gr].bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    //画像の輪郭補正
    LayerStore.layers[gr].bitmap = erodeEdgePixels(LayerStore.layers[gr].bitmap);
    // The array was written into the layer's bitmap in place (which needs it mutable) and the
    // eroded copy replaced it; no crop follows, so the layer keeps its size. runFloodEraseTool
    // does not use the return value.
    return null;
  }
  //コントラスト処理
  private static Bitmap adjustChannelLevels(int level, Bitmap bitmap) 
  {
    //取得情報
    int height = bitmap.getHeight();
    // Contrast: for level 0 or below, every channel moves toward 127 by -level percent of its
    // distance; for positive levels, channels at or below 127 move toward 0 and those above toward
    // 255, by level percent. Pixels equal to 0 are skipped, alpha is kept, and a new bitmap is
    // returned.
    int width = bitmap.getWidth();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    for (int y = 0; y < height; y ++) 
    {
      int yw = y * width;
      for (int x = 0; x < width; x ++) 
      {
        int index = x + yw;
        if (pixels[index] != Color.TRANSPARENT)
        {
          int A = Color.alpha(pixels[index]);
          int R = Color.red(pixels[index]);
          int G = Color.green(pixels[index]);
          int B = Color.blue(pixels[index]);
          // 中間値からの距離を調整
          if (level <= 0)
          {
            // Example level -50: 227 becomes 227 + (-100 * 50) / 100 = 177 and 27 becomes 27 +
            // (100 * 50) / 100 = 77; level -100 maps every channel to 127.
            R = R + ((127 - R) * -level / 100);
            G = G + ((127 - G) * -level / 100);
            B = B + ((127 - B) * -level / 100);
          }
          else
          {
            // Example level 50: 100 becomes 100 - 50 = 50 and 200 becomes 200 + (55 * 50) / 100 =
            // 227; at level 100, channels of 127 or less go to 0 and all others to 255.
            R = R <= 127 ? R - (R * level / 100) : R + ((255 - R) * level / 100);
            G = G <= 127 ? G - (G * level / 100) : G + ((255 - G) * level / 100);
            B = B <= 127 ? B - (B * level / 100) : B + ((255 - B) * level / 100);
          }
          // Results stay within 0..255 for levels in -100..100, the range
          // runBrightnessContrastTool passes.
          pixels[index] = Color.argb(A, R, G, B);
        }
      }
    }
    //ビットマップを作成
    Bitmap result = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_8888);
    result.setPixels(pixels, 0, width, 0, 0, width, height);
    return(result);
  }
  //輝度・コントラスト処理
  public static Boolean runBrightnessContrastTool()
  {
    // Brightness, contrast and opacity tool. Three sliders give brightness -100..100, contrast
    // -100..100 and opacity 1..100 percent; each slider touch rebuilds the layer from the saved
    // original, contrast first and brightness second, so adjustments do not stack, and sets the
    // paint alpha. Holding the invisible button shows the original. A release on yes keeps the
    // result and pushes undo; a release on no or a stop request restores the original. Returns
    // true only for yes.
    Boolean result = false;
    int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
    if (gr >= 0)
    {
      //元情報保存
      Bitmap before = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
      // before is the source of every preview, so it must stay unmodified; the layer only ever
      // receives copies of it or new bitmaps derived from it.
      float beforeOffsetX = LayerStore.layers[gr].offsetX;
      float beforeOffsetY = LayerStore.layers[gr].offsetY;
      float beforeScale = LayerStore.layers[gr].scale;
      int beforeAlpha = LayerStore.layers[gr].paint.getAlpha();
      float[] beforeMesh = LayerStore.layers[gr].getMesh();
      //ボタン配置
      ImageSticker yesBtn = new ImageSticker(ImageEditUtil.screenWidth * 4 / 10, ImageEditUtil.screenHeight * 21 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_yes), ImageEditUtil.loadBitmap(R.drawable.cmd_yes2), "", null, 10, "h");
      // Buttons at 40, 60 and 90 percent of the width on the row at 21/30 of the height, above the
      // slider panel that starts at 23/30.
      ImageSticker noBtn = new ImageSticker(ImageEditUtil.screenWidth * 6 / 10, ImageEditUtil.screenHeight * 21 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_no), ImageEditUtil.loadBitmap(R.drawable.cmd_no2), "", null, 10, "h");
      ImageSticker invsBtn = new ImageSticker(ImageEditUtil.screenWidth * 9 / 10, ImageEditUtil.screenHeight * 21 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_invisible), ImageEditUtil.loadBitmap(R.drawable.cmd_invisible2), "", null, 10, "h");
      //スライダーの座標設定
      int[] sliderX = {ImageEditUtil.screenWidth * 3 / 20, ImageEditUtil.screenWidth * 19 / 20};
      // Slider rows occupy 24-25, 26-27 and 28-29 thirtieths of the height; all three share the x
      // range from 15 to 95 percent of the width.
      int[][] sliderY = {
          {ImageEditUtil.screenHeight * 24 / 30, ImageEditUtil.screenHeight * 25 / 30},
          {ImageEditUtil.screenHeight * 26 / 30, ImageEditUtil.screenHeight * 27 / 30},
          {ImageEditUtil.screenHeight * 28 / 30, ImageEditUtil.screenHeight * 29 / 30}
      };
      int sliderBackY = ImageEditUtil.screenHeight * 23 / 30;
      int sliderMidX = sliderX[0] + (sliderX[1] - sliderX[0]) / 2;
      // Corner radius one more than half a slider's height, so the ends are fully rounded.
      int roundRadius = (sliderY[0][1] - sliderY[0][0]) / 2 + 1;
      int valueR = 0;
      int valueG = 0;
      int valueT = 100;
      // Fill edges start at the centre for the two signed sliders (value 0) and at the right end
      // for opacity 100.
      int lineR = sliderMidX;
      int lineG = sliderMidX;
      int lineB = sliderX[1];
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setTextSize(ImageEditUtil.screenWidth / 20);
      //ループ
      do 
      {
        //表示リセット
        if (invsBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == true && TouchHandler.touching == true)
        {
          // While a finger is on the invisible button the layer shows an unedited copy with the
          // original alpha; the values are kept, so the next slider touch brings the adjustments
          // back.
          LayerStore.layers[gr].bitmap = before.copy(Bitmap.Config.ARGB_8888, true);
          LayerStore.layers[gr].paint.setAlpha(beforeAlpha);
        }
        else if (sliderY[0][0] <= TouchHandler.currentY && TouchHandler.currentY <= sliderY[2][1])
        {
          //座標移動
          if (sliderY[0][0] <= TouchHandler.currentY && TouchHandler.currentY <= sliderY[0][1])
          {
            //明るさの移動
            valueR = (int)(((TouchHandler.currentX - sliderX[0]) / (sliderX[1] - sliderX[0])) * 200 - 100);
            // Maps x to -100..100 as (x - left) / (right - left) * 200 - 100. Example on a
            // 1080-wide screen, left 162 and right 1026: x 594 gives 0 and x 810 gives 50; the
            // clamp below catches touches past either end.
            lineR = (int)TouchHandler.currentX;
            if (valueR <= -100)
            {
              valueR = -100;
              lineR = sliderX[0];
            }
            else if (valueR >= 100)
            {
              valueR = 100;
              lineR = sliderX[1];
            }
          }
          else if (sliderY[1][0] <= TouchHandler.currentY && TouchHandler.currentY <= sliderY[1][1])
          {
            //コントラストの移動
            valueG = (int)(((TouchHandler.currentX - sliderX[0]) / (sliderX[1] - sliderX[0])) * 200 - 100);
            lineG = (int)TouchHandler.currentX;
            if (valueG <= -100)
            {
              valueG = -100;
              lineG = sliderX[0];
            }
            else if (valueG >= 100)
            {
              valueG = 100;
              lineG = sliderX[1];
            }
          }
          else if (sliderY[2][0] <= TouchHandler.currentY && TouchHandler.currentY <= sliderY[2][1])
          {
            //透明度の移動
            valueT = (int)(((TouchHandler.currentX - sliderX[0]) / (sliderX[1] - sliderX[0])) * 100);
            lineB = (int)TouchHandler.currentX;
            if (valueT <= 0)
            {
              // Opacity is floored at 1 percent, alpha 1 * 255 / 100 = 2, so this slider cannot
              // make the layer fully invisible.
              valueT = 1;
              lineB = sliderX[0];
            }
            else if (valueT >= 100)
            {
              valueT = 100;
              lineB = sliderX[1];
            }
          }
          //クリア
          TouchHandler.currentX = -1;
          // Resetting the coordinates applies each reported position once, and keeps a touch in
          // the panel from reaching the yes and no checks.
          TouchHandler.currentY = -1;
          //画像更新
          LayerStore.layers[gr].bitmap = adjustChannelLevels(valueG, before);
          // Both stages start from before: contrast builds a new bitmap and brightness another
          // from it, and the layer keeps the second.
          LayerStore.layers[gr].bitmap = adjustLightness(valueR, LayerStore.layers[gr].bitmap);
          // Opacity goes to the layer's paint; 50 percent gives alpha 127.
          LayerStore.layers[gr].paint.setAlpha(valueT * 255 / 100);
        }
        //背景黒丸角長方形
        Canvas canvas = ImageEditUtil.surfaceHolder.lockCanvas();
        // Every pass redraws the scene, a dark panel at alpha 196 from sliderBackY down, the
        // buttons, the three fills and outlines, centre marks on the two signed sliders, and the
        // current values.
        ImageEditUtil.drawAll(canvas);
        paint.setARGB(196, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, sliderBackY, ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, paint);
        //ボタン描画
        yesBtn.draw(canvas);
        noBtn.draw(canvas);
        invsBtn.draw(canvas);
        //スライダーの値部分を描画
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(128, 255, 255, 255);
        canvas.drawRoundRect(new RectF(sliderX[0], sliderY[0][0], lineR, sliderY[0][1]), roundRadius, roundRadius, paint);
        paint.setARGB(128, 255, 255, 255);
        canvas.drawRoundRect(new RectF(sliderX[0], sliderY[1][0], lineG, sliderY[1][1]), roundRadius, roundRadius, paint);
        paint.setARGB(128, 255, 255, 255);
        canvas.drawRoundRect(new RectF(sliderX[0], sliderY[2][0], lineB, sliderY[2][1]), roundRadius, roundRadius, paint);
        //スライダーの枠を描画
        paint.setStyle(Paint.Style.STROKE);
        paint.setARGB(255, 128, 128, 128);
        canvas.drawRoundRect(new RectF(sliderX[0], sliderY[0][0], sliderX[1], sliderY[0][1]), roundRadius, roundRadius, paint);
        canvas.drawRoundRect(new RectF(sliderX[0], sliderY[1][0], sliderX[1], sliderY[1][1]), roundRadius, roundRadius, paint);
        canvas.drawRoundRect(new RectF(sliderX[0], sliderY[2][0], sliderX[1], sliderY[2][1]), roundRadius, roundRadius, paint);
        //ミッドラインを描画
        canvas.drawLine(sliderMidX, sliderY[0][0], sliderMidX, sliderY[0][1], paint);
        canvas.drawLine(sliderMidX, sliderY[1][0], sliderMidX, sliderY[1][1], paint);
        //数値表示
        ImageEditUtil.drawText(canvas, " B:" + String.valueOf(valueR), 0, sliderY[0][1], "left", paint);
        ImageEditUtil.drawText(canvas, " C:" + String.valueOf(valueG), 0, sliderY[1][1], "left", paint);
        ImageEditUtil.drawText(canvas, " T:" + String.valueOf(valueT), 0, sliderY[2][1], "left", paint);
        ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
      }
      // Loops while the last release is on neither yes nor no or a finger is down, and ends at
      // once when ImageEditUtil.stopRequested is set.
      while((
          (yesBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == false && 
           noBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == false) ||
          TouchHandler.touching == true
          ) &&
          ImageEditUtil.stopRequested == false);
      //ボタンを押した時の処理
      if (yesBtn.onTouchUp(TouchHandler.currentX, TouchHandler.currentY) == false)
      {
        // Cancel, including a stop request: the layer gets a copy of the original and its original
        // alpha.
        LayerStore.layers[gr].bitmap = before.copy(Bitmap.Config.ARGB_8888, true);
        LayerStore.layers[gr].paint.setAlpha(beforeAlpha);
        LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
        result = false;
      }
      else
      {
        LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
        result = true;
        // Undo records the original bitmap, geometry and alpha.
        UndoHistory.pushState(0, gr, LayerStore.layers[gr].zIndex, before,
          beforeOffsetX, beforeOffsetY, beforeScale, beforeAlpha, beforeMesh);
      }
      TouchHandler.moved = false;
      TouchHandler.currentX = -1;
      TouchHandler.currentY = -1;
    }
    return(result);
  }
  //明るさ処理
  private static Bitmap adjustLightness(int lightValue, Bitmap bitmap) 
  {
    //情報取得
    int height = bitmap.getHeight();
    // Brightness: positive lightValue moves each channel toward 255 by that percent of its
    // headroom, negative moves it toward 0 by that percent of itself. Example for a channel of
    // 100: +40 gives 100 + (155 * 40) / 100 = 162, -40 gives 100 - 40 = 60. Pixels equal to 0 are
    // skipped, alpha is kept, and a new bitmap is returned.
    int width = bitmap.getWidth();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    for (int y = 0; y < height; y ++) 
    {
      int yw = y * width;
      for (int x = 0; x < width; x ++) 
      {
        int index = x + yw;
        if (pixels[index] != Color.TRANSPARENT)
        {
          int A = Color.alpha(pixels[index]);
          int R = Color.red(pixels[index]);
          int G = Color.green(pixels[index]);
          int B = Color.blue(pixels[index]);
          // 各チャンネルの明るさ調整
          R = lightValue <= 0 ? R + (R * lightValue / 100) : R + ((255 - R) * lightValue / 100);
          G = lightValue <= 0 ? G + (G * lightValue / 100) : G + ((255 - G) * lightValue / 100);
          B = lightValue <= 0 ? B + (B * lightValue / 100) : B + ((255 - B) * lightValue / 100);
          pixels[index] = Color.argb(A, R, G, B);
        }
      }
    }
    //ビットマップを作成
    Bitmap result = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_8888);
    result.setPixels(pixels, 0, width, 0, 0, width, height);
    return(result);
  }
  //カラーバランス処理
  public static Boolean runColorBalanceTool()
  {
    // Red, green and blue balance tool: three sliders give -100..100 per channel, and each touch
    // in the slider area rebuilds the layer with adjustColorBalance from the saved original.
    // Holding the invisible button shows the original; a release on yes keeps the result and
    // pushes undo, while no or a stop request restores. The paint alpha is never changed, so none
    // is saved. Returns true only for yes.
    Boolean result = false;
    int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
    if (gr >= 0)
    {
      //元情報保存
      Bitmap before = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
      float beforeOffsetX = LayerStore.layers[gr].offsetX;
      float beforeOffsetY = LayerStore.layers[gr].offsetY;
      float beforeScale = LayerStore.layers[gr].scale;
      float[] beforeMesh = LayerStore.layers[gr].getMesh();
      //ボタン配置
      ImageSticker yesBtn = new ImageSticker(ImageEditUtil.screenWidth * 4 / 10, ImageEditUtil.screenHeight * 21 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_yes), ImageEditUtil.loadBitmap(R.drawable.cmd_yes2), "", null, 10, "h");
      ImageSticker noBtn = new ImageSticker(ImageEditUtil.screenWidth * 6 / 10, ImageEditUtil.screenHeight * 21 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_no), ImageEditUtil.loadBitmap(R.drawable.cmd_no2), "", null, 10, "h");
      ImageSticker invsBtn = new ImageSticker(ImageEditUtil.screenWidth * 9 / 10, ImageEditUtil.screenHeight * 21 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_invisible), ImageEditUtil.loadBitmap(R.drawable.cmd_invisible2), "", null, 10, "h");
      //RGBスライダーの座標設定
      int[] rgbSliderX = {ImageEditUtil.screenWidth * 3 / 20, ImageEditUtil.screenWidth * 19 / 20};
      int[][] rgbSliderY = {
          {ImageEditUtil.screenHeight * 24 / 30, ImageEditUtil.screenHeight * 25 / 30},
          {ImageEditUtil.screenHeight * 26 / 30, ImageEditUtil.screenHeight * 27 / 30},
          {ImageEditUtil.screenHeight * 28 / 30, ImageEditUtil.screenHeight * 29 / 30}
      };
      int sliderBackY = ImageEditUtil.screenHeight * 23 / 30;
      // Centre mark shared by all three sliders, where a value reads 0.
      int sliderMidX = rgbSliderX[0] + (rgbSliderX[1] - rgbSliderX[0]) / 2;
      int roundRadius = (rgbSliderY[0][1] - rgbSliderY[0][0]) / 2 + 1;
      int valueR = 0;
      int valueG = 0;
      int valueB = 0;
      int lineR = sliderMidX;
      int lineG = sliderMidX;
      int lineB = sliderMidX;
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setTextSize(ImageEditUtil.screenWidth / 20);
      //ループ
      do 
      {
        //表示リセット
        if (invsBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == true && TouchHandler.touching == true)
        {
          // While held, the invisible button shows an unedited copy; the slider values are kept
          // and return with the next slider touch.
          LayerStore.layers[gr].bitmap = before.copy(Bitmap.Config.ARGB_8888, true);
        }
        else if (rgbSliderX[0] <= TouchHandler.currentX && TouchHandler.currentX <= rgbSliderX[1]
            && rgbSliderY[0][0] <= TouchHandler.currentY && TouchHandler.currentY <= rgbSliderY[2][1])
        {
          //座標移動
          if (rgbSliderY[0][0] <= TouchHandler.currentY && TouchHandler.currentY <= rgbSliderY[0][1])
          {
            //Rの移動
            valueR = (int)(((TouchHandler.currentX - rgbSliderX[0]) / (rgbSliderX[1] - rgbSliderX[0])) * 200 - 100);
            // The touch must fall inside the slider's x range as well as the row band, so values
            // stay within -100..100 without clamping: the left end gives -100, the right +100, the
            // centre 0.
            lineR = (int)TouchHandler.currentX;
          }
          else if (rgbSliderY[1][0] <= TouchHandler.currentY && TouchHandler.currentY <= rgbSliderY[1][1])
          {
            //Gの移動
            valueG = (int)(((TouchHandler.currentX - rgbSliderX[0]) / (rgbSliderX[1] - rgbSliderX[0])) * 200 - 100);
            lineG = (int)TouchHandler.currentX;
          }
          else if (rgbSliderY[2][0] <= TouchHandler.currentY && TouchHandler.currentY <= rgbSliderY[2][1])
          {
            //Bの移動
            valueB = (int)(((TouchHandler.currentX - rgbSliderX[0]) / (rgbSliderX[1] - rgbSliderX[0])) * 200 - 100);
            lineB = (int)TouchHandler.currentX;
          }
          //クリア
          TouchHandler.currentX = -1;
          // Clearing the coordinates applies each reported position once; the preview below always
          // uses all three current values, so moving one slider keeps the other two.
          TouchHandler.currentY = -1;
          //画像更新
          LayerStore.layers[gr].bitmap = adjustColorBalance(before, valueR, valueG, valueB);
        }
        //背景黒丸角長方形
        Canvas canvas = ImageEditUtil.surfaceHolder.lockCanvas();
        ImageEditUtil.drawAll(canvas);
        paint.setARGB(196, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, sliderBackY, ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, paint);
        //ボタン描画
        yesBtn.draw(canvas);
        noBtn.draw(canvas);
        invsBtn.draw(canvas);
        //スライダーの値部分を描画
        paint.setStyle(Paint.Style.FILL);
        // Each fill is drawn in its own channel's colour at half alpha.
        paint.setARGB(128, 255, 0, 0);
        canvas.drawRoundRect(new RectF(rgbSliderX[0], rgbSliderY[0][0], lineR, rgbSliderY[0][1]), roundRadius, roundRadius, paint);
        paint.setARGB(128, 0, 255, 0);
        canvas.drawRoundRect(new RectF(rgbSliderX[0], rgbSliderY[1][0], lineG, rgbSliderY[1][1]), roundRadius, roundRadius, paint);
        paint.setARGB(128, 0, 0, 255);
        canvas.drawRoundRect(new RectF(rgbSliderX[0], rgbSliderY[2][0], lineB, rgbSliderY[2][1]), roundRadius, roundRadius, paint);
        //スライダーの枠を描画
        paint.setStyle(Paint.Style.STROKE);
        paint.setARGB(255, 128, 128, 128);
        canvas.drawRoundRect(new RectF(rgbSliderX[0], rgbSliderY[0][0], rgbSliderX[1], rgbSliderY[0][1]), roundRadius, roundRadius, paint);
        canvas.drawRoundRect(new RectF(rgbSliderX[0], rgbSliderY[1][0], rgbSliderX[1], rgbSliderY[1][1]), roundRadius, roundRadius, paint);
        canvas.drawRoundRect(new RectF(rgbSliderX[0], rgbSliderY[2][0], rgbSliderX[1], rgbSliderY[2][1]), roundRadius, roundRadius, paint);
        //ミッドラインを描画
        canvas.drawLine(sliderMidX, rgbSliderY[0][0], sliderMidX, rgbSliderY[0][1], paint);
        canvas.drawLine(sliderMidX, rgbSliderY[1][0], sliderMidX, rgbSliderY[1][1], paint);
        canvas.drawLine(sliderMidX, rgbSliderY[2][0], sliderMidX, rgbSliderY[2][1], paint);
        //数値表示
        ImageEditUtil.drawText(canvas, " R:" + String.valueOf(valueR), 0, rgbSliderY[0][1], "left", paint);
        ImageEditUtil.drawText(canvas, " G:" + String.valueOf(valueG), 0, rgbSliderY[1][1], "left", paint);
        ImageEditUtil.drawText(canvas, " B:" + String.valueOf(valueB), 0, rgbSliderY[2][1], "left", paint);
        ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
      }
      while((
          (yesBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == false && 
           noBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == false) ||
          TouchHandler.touching == true
          ) &&
          ImageEditUtil.stopRequested == false);
      //ボタンを押した時の処理
      if (yesBtn.onTouchUp(TouchHandler.currentX, TouchHandler.currentY) == false)
      {
        LayerStore.layers[gr].bitmap = before.copy(Bitmap.Config.ARGB_8888, true);
        LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
        result = false;
      }
      else
      {
        LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
        result = true;
        // The alpha recorded is the paint's current one, which this tool leaves unchanged.
        UndoHistory.pushState(0, gr, LayerStore.layers[gr].zIndex, before,
          beforeOffsetX, beforeOffsetY, beforeScale, LayerStore.layers[gr].paint.getAlpha(), beforeMesh);
      }
      TouchHandler.moved = false;
      TouchHandler.currentX = -1;
      TouchHandler.currentY = -1;
    }
    return(result);
  }
  //連続領域の消去ツール
  public static Boolean runFloodEraseTool()
  {
    // Flood-erase tool: each release on the image samples the colour there and erases the
    // connected region with eraseConnectedRegion at fillTolerance, which the slider sets. A
    // one-step undo swaps the layer with its state before the last erase; a release on yes keeps
    // the result and pushes the pre-tool snapshot, while no or a stop request restores it. Returns
    // false when no layer is selected or it has no bitmap.
    Boolean result = false;
    int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
    //描画環境チェック
    if (gr >= 0 && LayerStore.layers[gr].bitmap != null)
    {
      //元情報保存
      Bitmap before = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
      // The snapshot is taken before the fitToScreen call below, so cancelling also reverses that
      // step.
      float beforeOffsetX = LayerStore.layers[gr].offsetX;
      float beforeOffsetY = LayerStore.layers[gr].offsetY;
      float beforeScale = LayerStore.layers[gr].scale;
      int beforeAlpha = LayerStore.layers[gr].paint.getAlpha();
      float[] beforeMesh = LayerStore.layers[gr].getMesh();
      //メッシュが歪んでいたら補正
      if (LayerStore.layers[gr].isDistorted() == true)
      {
        //画像を四角メッシュに合わせる
        LayerStore.layers[gr].fitToScreen();
      }
      //一つ前の状態を保存
      Bitmap work = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
      // work, beforeX and beforeY hold the single undo step: the layer before the latest erase, or
      // after fitToScreen when nothing has been erased yet.
      float beforeX = LayerStore.layers[gr].offsetX;
      float beforeY = LayerStore.layers[gr].offsetY;
      //ボタン配置
      ImageSticker yesBtn = new ImageSticker(ImageEditUtil.screenWidth * 4 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_yes), ImageEditUtil.loadBitmap(R.drawable.cmd_yes2), "", null, 10, "h");
      ImageSticker noBtn = new ImageSticker(ImageEditUtil.screenWidth * 6 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_no), ImageEditUtil.loadBitmap(R.drawable.cmd_no2), "", null, 10, "h");
      ImageSticker undoBtn = new ImageSticker(ImageEditUtil.screenWidth * 9 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_undo), ImageEditUtil.loadBitmap(R.drawable.cmd_undo2), "", null, 10, "h");
      //スライダーの座標設定
      int[] sliderX = {ImageEditUtil.screenWidth * 3 / 20, ImageEditUtil.screenWidth * 19 / 20};
      int[] sliderY = {ImageEditUtil.screenHeight * 28 / 30, ImageEditUtil.screenHeight * 29 / 30};
      int sliderBackY = ImageEditUtil.screenHeight * 27 / 30;
      int roundRadius = (sliderY[1] - sliderY[0]) / 2 + 1;
      // The slider fill starts at the stored tolerance: 20 on a slider from 162 to 1026 gives 162
      // + 864 * 20 / 100 = 334.8, truncated to 334.
      int lineX = (int) (sliderX[0] + (sliderX[1] - sliderX[0]) * fillTolerance / 100);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setTextSize(ImageEditUtil.screenWidth / 20);
      Paint selectPaint = new Paint();
      selectPaint.setAntiAlias(true);
      selectPaint.setStyle(Paint.Style.STROKE);
      selectPaint.setARGB(255, 0, 255, 255);
      int pickedColor;
      // Coordinates start off screen so the tap that opened the tool does not erase.
      TouchHandler.currentX = -1;
      TouchHandler.currentY = -1;
      //現在のレイヤ参照作成
      Layer currentLayer = LayerStore.layers[gr];
      //メイン処理
      while(true) 
      {
        //Undoボタンのオンタッチ処理
        if (undoBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) && !TouchHandler.touching)
        {
          //現在の状態を保存
          Bitmap beforeBitmap = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
          // Undo acts on release over the undo button. The current state is saved and then swapped
          // with work, so a second undo returns to the state before the first; undo toggles
          // between the last two states rather than reaching further back.
          float beforeOffsetX2 = LayerStore.layers[gr].offsetX;
          float beforeOffsetY2 = LayerStore.layers[gr].offsetY;
          //一つ前の状態に戻す
          LayerStore.layers[gr].setBitmap(work.copy(Bitmap.Config.ARGB_8888, true));
          // Offsets are restored with the bitmap; eraseConnectedRegion changes neither size nor
          // mesh, so no mesh is saved in this tool.
          LayerStore.layers[gr].offsetX = beforeX;
          LayerStore.layers[gr].offsetY = beforeY;
          //処理を通過させないフラグをクリア
          work = beforeBitmap.copy(Bitmap.Config.ARGB_8888, true);
          // Clearing pressed and the coordinates makes one release act once.
          undoBtn.pressed = false;
          //座標クリア
          TouchHandler.currentX = -1;
          TouchHandler.currentY = -1;
          // No colour, so the erase step below is skipped this pass.
          pickedColor = Color.TRANSPARENT;
          beforeX = beforeOffsetX2;
          beforeY = beforeOffsetY2;
        }
        else if (sliderY[0] <= TouchHandler.currentY && TouchHandler.currentY <= sliderY[1])
        {
          //スライド
          fillTolerance = (int)( ((TouchHandler.currentX - sliderX[0]) / (sliderX[1] - sliderX[0])) * 100);
          // Tolerance is (x - left) / (right - left) * 100, truncated to a whole number; 0 or less
          // becomes 1, 100 or more becomes 100. Example: x 594 on a 1080-wide screen gives 432 /
          // 864 * 100 = 50.
          lineX = (int) TouchHandler.currentX;
          if (fillTolerance <= 0)
          {
            fillTolerance = 1;
            lineX = sliderX[0];
          }
          else if (fillTolerance >= 100)
          {
            fillTolerance = 100;
            lineX = sliderX[1];
          }
          //クリア
          TouchHandler.currentX = -1;
          TouchHandler.currentY = -1;
          pickedColor = Color.TRANSPARENT;
        }
        else
        {
          //色サンプリング
          pickedColor = LayerStore.sampleColor(TouchHandler.currentX, TouchHandler.currentY);
        }
        //色が取れたら消去処理
        if (pickedColor != Color.TRANSPARENT && !TouchHandler.touching
            && !yesBtn.contains(TouchHandler.currentX, TouchHandler.currentY) && !noBtn.contains(TouchHandler.currentX, TouchHandler.currentY))
        {
          //現在の状態を保存
          Bitmap beforeBitmap = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
          // The erase runs only after the finger is lifted, with a non-transparent sample, away
          // from yes and no, so while a finger is down only the swatch follows it. Before erasing,
          // the current bitmap and offsets become the undo step.
          float beforeOffsetX2 = LayerStore.layers[gr].offsetX;
          float beforeOffsetY2 = LayerStore.layers[gr].offsetY;
          work = beforeBitmap.copy(Bitmap.Config.ARGB_8888, true);
          //エリア消去処理
          eraseConnectedRegion(gr, (int)TouchHandler.currentX, (int)TouchHandler.currentY, fillTolerance);
          //クリア
          TouchHandler.currentX = -1;
          // Clearing the coordinates makes one release erase once.
          TouchHandler.currentY = -1;
          pickedColor = Color.TRANSPARENT;
          beforeX = beforeOffsetX2;
          beforeY = beforeOffsetY2;
        }
        Canvas canvas = ImageEditUtil.surfaceHolder.lockCanvas();
        ImageEditUtil.drawAll(canvas);
        //レイヤを長方形で囲む
        RectF rect = new RectF(currentLayer.offsetX + currentLayer.mesh[0], currentLayer.offsetY + currentLayer.mesh[1],
          currentLayer.offsetX + currentLayer.mesh[6], currentLayer.offsetY + currentLayer.mesh[7]);
        // The outline joins the layer's top-left and bottom-right mesh corners, which frame it
        // exactly while the mesh is an undistorted rectangle.
        canvas.drawRect(rect, selectPaint);
        //背景黒長方形
        paint.setARGB(196, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, sliderBackY, ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, paint);
        //ボタン描画
        yesBtn.draw(canvas);
        noBtn.draw(canvas);
        undoBtn.draw(canvas);
        //スライダーの値部分を描画
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(128, 255, 255, 255);
        canvas.drawRoundRect(new RectF(sliderX[0], sliderY[0], lineX, sliderY[1]), roundRadius, roundRadius, paint);
        //スライダーの枠を描画
        paint.setStyle(Paint.Style.STROKE);
        paint.setARGB(255, 128, 128, 128);
        canvas.drawRoundRect(new RectF(sliderX[0], sliderY[0], sliderX[1], sliderY[1]), roundRadius, roundRadius, paint);
        //数値表示
        ImageEditUtil.drawText(canvas, "" + String.valueOf((int)fillTolerance), sliderX[0] - 10, sliderY[1], "right", paint);
        //選択色のラベルを表示
        if (pickedColor != Color.TRANSPARENT)
        {
          // The swatch follows the finger while the sampled colour is not transparent.
          ImageEditTools.drawColorHandle(canvas, pickedColor, TouchHandler.currentX, TouchHandler.currentY);
        }
        ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
        ImageEditUtil.sleep(1);
        //ループ終了条件
        if (((yesBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) || 
           noBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY)) && 
          !TouchHandler.touching) || ImageEditUtil.stopRequested)
        {
          // The loop ends on a release over yes or no, or at once on a stop request.
          break;
        }
      }
      //ボタンを押した時の処理
      if (yesBtn.onTouchUp(TouchHandler.currentX, TouchHandler.currentY) == false)
      {
        // Cancel restores a copy of the snapshot bitmap with its offsets and mesh.
        LayerStore.layers[gr].setBitmap(before.copy(Bitmap.Config.ARGB_8888, true));
        LayerStore.layers[gr].offsetX = beforeOffsetX;
        LayerStore.layers[gr].offsetY = beforeOffsetY;
        LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
        LayerStore.layers[gr].setMesh(beforeMesh);
        result = false;
      }
      else
      {
        LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
        result = true;
        UndoHistory.pushState(0, gr, LayerStore.layers[gr].zIndex, before,
          beforeOffsetX, beforeOffsetY, beforeScale, beforeAlpha, beforeMesh);
      }
      TouchHandler.moved = false;
      TouchHandler.currentX = -1;
      TouchHandler.currentY = -1;
    }
    return(result);
  }
  //色消しツール
  public static Boolean runEraseTool()
  {
    // Colour-erase tool with the structure of runFloodEraseTool, but each release calls
    // eraseSimilarColorRegion, which clears every pixel of the layer within eraseTolerance of the
    // sampled colour and then crops the layer. Because that crop rewrites the layer's size and
    // mesh, the one-step undo here also saves and restores the mesh.
    Boolean result = false;
    int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
    //描画環境チェック
    if (gr >= 0)
    {
      //元情報保存
      Bitmap before = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
      float beforeOffsetX = LayerStore.layers[gr].offsetX;
      float beforeOffsetY = LayerStore.layers[gr].offsetY;
      float beforeScale = LayerStore.layers[gr].scale;
      int beforeAlpha = LayerStore.layers[gr].paint.getAlpha();
      float[] beforeMesh = LayerStore.layers[gr].getMesh();
      //メッシュが歪んでいたら補正
      if (LayerStore.layers[gr].isDistorted() == true)
      {
        //画像を四角メッシュに合わせる
        LayerStore.layers[gr].fitToScreen();
      }
      //一つ前の状態を保存
      Bitmap work = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
      // workMesh pairs with work; restoring the bitmap without it would leave the mesh sized for
      // the cropped bitmap.
      float[] workMesh = LayerStore.layers[gr].getMesh();
      float beforeX = LayerStore.layers[gr].offsetX;
      float beforeY = LayerStore.layers[gr].offsetY;
      //ボタン配置
      ImageSticker yesBtn = new ImageSticker(ImageEditUtil.screenWidth * 4 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_yes), ImageEditUtil.loadBitmap(R.drawable.cmd_yes2), "", null, 10, "h");
      ImageSticker noBtn = new ImageSticker(ImageEditUtil.screenWidth * 6 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_no), ImageEditUtil.loadBitmap(R.drawable.cmd_no2), "", null, 10, "h");
      ImageSticker undoBtn = new ImageSticker(ImageEditUtil.screenWidth * 9 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_undo), ImageEditUtil.loadBitmap(R.drawable.cmd_undo2), "", null, 10, "h");
      //スライダーの座標設定
      int[] sliderX = {ImageEditUtil.screenWidth * 3 / 20, ImageEditUtil.screenWidth * 19 / 20};
      int[] sliderY = {ImageEditUtil.screenHeight * 28 / 30, ImageEditUtil.screenHeight * 29 / 30};
      int sliderBackY = ImageEditUtil.screenHeight * 27 / 30;
      int roundRadius = (sliderY[1] - sliderY[0]) / 2 + 1;
      int lineX = (int) (sliderX[0] + (sliderX[1] - sliderX[0]) * eraseTolerance / 100);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setTextSize(ImageEditUtil.screenWidth / 20);
      Paint selectPaint = new Paint();
      selectPaint.setAntiAlias(true);
      selectPaint.setStyle(Paint.Style.STROKE);
      selectPaint.setARGB(255, 0, 255, 255);
      int pickedColor;
      TouchHandler.currentX = -1;
      TouchHandler.currentY = -1;
      //現在のレイヤ参照作成
      Layer currentLayer = LayerStore.layers[gr];
      //メイン処理
      while(true) 
      {
        //Undoボタンのオンタッチ処理
        if (undoBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) && !TouchHandler.touching)
        {
          //現在の状態を保存
          Bitmap beforeBitmap = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
          float beforeOffsetX2 = LayerStore.layers[gr].offsetX;
          float beforeOffsetY2 = LayerStore.layers[gr].offsetY;
          // The current mesh is saved with the bitmap so the swap works in both directions.
          float[] beforeMesh2 = LayerStore.layers[gr].getMesh();
          //一つ前の状態に戻す
          LayerStore.layers[gr].setBitmap(work.copy(Bitmap.Config.ARGB_8888, true));
          LayerStore.layers[gr].setMesh(workMesh);
          LayerStore.layers[gr].offsetX = beforeX;
          LayerStore.layers[gr].offsetY = beforeY;
          //処理を通過させないフラグをクリア
          work = beforeBitmap.copy(Bitmap.Config.ARGB_8888, true);
          undoBtn.pressed = false;
          workMesh = beforeMesh2;
          //座標クリア
          TouchHandler.currentX = -1;
          TouchHandler.currentY = -1;
          pickedColor = Color.TRANSPARENT;
          beforeX = beforeOffsetX2;
          beforeY = beforeOffsetY2;
        }
        else if (sliderY[0] <= TouchHandler.currentY && TouchHandler.currentY <= sliderY[1])
        {
          //スライド
          eraseTolerance = (int)( ((TouchHandler.currentX - sliderX[0]) / (sliderX[1] - sliderX[0])) * 100);
          // Same mapping and clamping as the flood tool, stored in eraseTolerance.
          lineX = (int) TouchHandler.currentX;
          if (eraseTolerance <= 0)
          {
            eraseTolerance = 1;
            lineX = sliderX[0];
          }
          else if (eraseTolerance >= 100)
          {
            eraseTolerance = 100;
            lineX = sliderX[1];
          }
          //クリア
          TouchHandler.currentX = -1;
          TouchHandler.currentY = -1;
          pickedColor = Color.TRANSPARENT;
        }
        else
        {
          //色サンプリング
          pickedColor = LayerStore.sampleColor(TouchHandler.currentX, TouchHandler.currentY);
        }
        //色が取れたら消去処理
        if (pickedColor != Color.TRANSPARENT && !TouchHandler.touching
            && !yesBtn.contains(TouchHandler.currentX, TouchHandler.currentY) && !noBtn.contains(TouchHandler.currentX, TouchHandler.currentY))
        {
          //現在の状態を保存
          Bitmap beforeBitmap = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
          float beforeOffsetX2 = LayerStore.layers[gr].offsetX;
          float beforeOffsetY2 = LayerStore.layers[gr].offsetY;
          work = beforeBitmap.copy(Bitmap.Config.ARGB_8888, true);
          // Mesh saved before the erase rewrites it through cropToContent.
          workMesh = LayerStore.layers[gr].getMesh();
          //近い色の消去処理
          eraseSimilarColorRegion(gr, (int)TouchHandler.currentX, (int)TouchHandler.currentY, eraseTolerance);
          //クリア
          TouchHandler.currentX = -1;
          TouchHandler.currentY = -1;
          pickedColor = Color.TRANSPARENT;
          beforeX = beforeOffsetX2;
          beforeY = beforeOffsetY2;
        }
        Canvas canvas = ImageEditUtil.surfaceHolder.lockCanvas();
        ImageEditUtil.drawAll(canvas);
        //レイヤを長方形で囲む
        RectF rect = new RectF(currentLayer.offsetX + currentLayer.mesh[0], currentLayer.offsetY + currentLayer.mesh[1],
          currentLayer.offsetX + currentLayer.mesh[6], currentLayer.offsetY + currentLayer.mesh[7]);
        canvas.drawRect(rect, selectPaint);
        //背景黒長方形
        paint.setARGB(196, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, sliderBackY, ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, paint);
        //ボタン描画
        yesBtn.draw(canvas);
        noBtn.draw(canvas);
        undoBtn.draw(canvas);
        //スライダーの値部分を描画
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(128, 255, 255, 255);
        canvas.drawRoundRect(new RectF(sliderX[0], sliderY[0], lineX, sliderY[1]), roundRadius, roundRadius, paint);
        //スライダーの枠を描画
        paint.setStyle(Paint.Style.STROKE);
        paint.setARGB(255, 128, 128, 128);
        canvas.drawRoundRect(new RectF(sliderX[0], sliderY[0], sliderX[1], sliderY[1]), roundRadius, roundRadius, paint);
        //数値表示
        ImageEditUtil.drawText(canvas, "" + String.valueOf((int)eraseTolerance), sliderX[0] - 10, sliderY[1], "right", paint);
        //選択色のラベルを表示
        if (pickedColor != Color.TRANSPARENT)
        {
          ImageEditTools.drawColorHandle(canvas, pickedColor, TouchHandler.currentX, TouchHandler.currentY);
        }
        ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
        ImageEditUtil.sleep(1);
        //ループ終了条件
        if (((yesBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) || 
           noBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY)) && 
          !TouchHandler.touching) || ImageEditUtil.stopRequested)
        {
          break;
        }
      }
      //ボタンを押した時の処理
      if (yesBtn.onTouchUp(TouchHandler.currentX, TouchHandler.currentY) == false)
      {
        LayerStore.layers[gr].setBitmap(before.copy(Bitmap.Config.ARGB_8888, true));
        LayerStore.layers[gr].offsetX = beforeOffsetX;
        LayerStore.layers[gr].offsetY = beforeOffsetY;
        LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
        LayerStore.layers[gr].setMesh(beforeMesh);
        result = false;
      }
      else
      {
        LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
        result = true;
        UndoHistory.pushState(0, gr, LayerStore.layers[gr].zIndex, before,
          beforeOffsetX, beforeOffsetY, beforeScale, beforeAlpha, beforeMesh);
      }
      TouchHandler.moved = false;
      TouchHandler.currentX = -1;
      TouchHandler.currentY = -1;
    }
    return(result);
  }
  //範囲選択を処理
  public static Boolean runRangeSelectTool()
  {
    // Rectangle tool. Each pass first lets the user drag out a rectangle; a gesture that starts
    // and ends on undo, yes or no acts as that button instead. Otherwise the range buttons replace
    // yes and no: dragging moves the rectangle, a tap on range-in clears everything outside it
    // with cropToSelection, and range-out clears the inside with eraseRectangle. The method
    // returns only on yes (true, undo pushed), no (false, snapshot restored) or a stop request
    // (true).
    Boolean result = false;
    int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
    //描画環境チェック
    if (gr >= 0)
    {
      //元情報保存
      Bitmap before = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
      float beforeOffsetX = LayerStore.layers[gr].offsetX;
      float beforeOffsetY = LayerStore.layers[gr].offsetY;
      float beforeScale = LayerStore.layers[gr].scale;
      int beforeAlpha = LayerStore.layers[gr].paint.getAlpha();
      float[] beforeMesh = LayerStore.layers[gr].getMesh();
      //メッシュが歪んでいたら補正
      if (LayerStore.layers[gr].isDistorted() == true)
      {
        //画像を四角メッシュに合わせる
        LayerStore.layers[gr].fitToScreen();
      }
      //一つ前の状態を保存
      Bitmap work = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
      float[] workMesh = LayerStore.layers[gr].getMesh();
      float beforeX = LayerStore.layers[gr].offsetX;
      float beforeY = LayerStore.layers[gr].offsetY;
      //ボタン配置
      ImageSticker yesBtn = new ImageSticker(ImageEditUtil.screenWidth * 4 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_yes), ImageEditUtil.loadBitmap(R.drawable.cmd_yes2), "", null, 10, "h");
      ImageSticker noBtn = new ImageSticker(ImageEditUtil.screenWidth * 6 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_no), ImageEditUtil.loadBitmap(R.drawable.cmd_no2), "", null, 10, "h");
      ImageSticker undoBtn = new ImageSticker(ImageEditUtil.screenWidth * 9 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_undo), ImageEditUtil.loadBitmap(R.drawable.cmd_undo2), "", null, 10, "h");
      // The range buttons share the yes and no positions and are drawn only in the selection
      // phase, when yes and no are hidden.
      ImageSticker rangeInBtn = new ImageSticker(ImageEditUtil.screenWidth * 4 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_range_in), ImageEditUtil.loadBitmap(R.drawable.cmd_range_in2), "", null, 10, "h");
      ImageSticker rangeOutBtn = new ImageSticker(ImageEditUtil.screenWidth * 6 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_range_out), ImageEditUtil.loadBitmap(R.drawable.cmd_range_out2), "", null, 10, "h");
      // These initial values are overwritten before first use.
      float startX = TouchHandler.currentX;
      float startY = TouchHandler.currentY;
      float endX = TouchHandler.currentX + 1;
      float endY = TouchHandler.currentY + 1;
      Paint paint = new Paint();
      paint.setARGB(255, 0, 255, 255);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(2.0f);
      // Clearing start and current keeps the tap that opened the tool from starting a rectangle.
      TouchHandler.startX = -1;
      TouchHandler.currentX = -1;
      TouchHandler.startY = -1;
      TouchHandler.currentY = -1;
      while(true)
      {
        //ボタンのみ描画
        Canvas canvas = ImageEditUtil.surfaceHolder.lockCanvas();
        ImageEditUtil.drawAll(canvas);
        yesBtn.draw(canvas);
        noBtn.draw(canvas);
        undoBtn.draw(canvas);
        ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
        // Current is cleared before waiting, so startX and startY below take the first position
        // reported after sleepWhileIdle returns.
        TouchHandler.currentX = -1;
        TouchHandler.currentY = -1;
        TouchHandler.moved = false;
        TouchHandler.sleepWhileIdle(1);
        startX = TouchHandler.currentX;
        startY = TouchHandler.currentY;
        //長方形の作成
        do
        {
          // The far corner follows the finger until release; equal coordinates are nudged by 1 so
          // the rectangle never has zero size.
          endX = TouchHandler.currentX;
          endY = TouchHandler.currentY;
          if (startX == endX) {endX ++;}
          if (startY == endY) {endY ++;}
          canvas = ImageEditUtil.surfaceHolder.lockCanvas();
          ImageEditUtil.drawAll(canvas);
          //ボタン描画
          yesBtn.draw(canvas);
          noBtn.draw(canvas);
          undoBtn.draw(canvas);
          //長方形の描画処理
          canvas.drawRect(startX, startY, endX, endY, paint);
          ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
        }
        while(TouchHandler.touching);
        // Final corner from the release point, nudged the same way.
        endX = TouchHandler.currentX;
        endY = TouchHandler.currentY;
        if (startX == endX) {endX ++;}
        if (startY == endY) {endY ++;}
        //UNDOタッチ
        if (undoBtn.onTouchDown(startX, startY) && undoBtn.onTouchDown(endX, endY))
        {
          //現在の状態を保存
          Bitmap workBitmap = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
          // Undo swaps the layer with the saved step, mesh and offsets included, so a second undo
          // returns to the state before the first.
          float workOffsetX = LayerStore.layers[gr].offsetX;
          float workOffsetY = LayerStore.layers[gr].offsetY;
          float[] workMesh2 = LayerStore.layers[gr].getMesh();
          //一つ前の状態に戻す
          LayerStore.layers[gr].setBitmap(work.copy(Bitmap.Config.ARGB_8888, true));
          LayerStore.layers[gr].setMesh(workMesh);
          LayerStore.layers[gr].offsetX = beforeX;
          LayerStore.layers[gr].offsetY = beforeY;
          //処理を通過させないフラグをクリア
          work = workBitmap.copy(Bitmap.Config.ARGB_8888, true);
          workMesh = workMesh2;
          undoBtn.pressed = false;
          beforeX = workOffsetX;
          beforeY = workOffsetY;
        }
        //終了OKと判断
        else if (yesBtn.onTouchDown(startX, startY) && yesBtn.onTouchDown(endX, endY))
        {
          LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
          // Yes returns at once after pushing the pre-tool snapshot.
          result = true;
          UndoHistory.pushState(0, gr, LayerStore.layers[gr].zIndex, before,
            beforeOffsetX, beforeOffsetY, beforeScale, beforeAlpha, beforeMesh);
          TouchHandler.moved = false;
          TouchHandler.currentX = -1;
          TouchHandler.currentY = -1;
          return(result);
        }
        //終了キャンセルと判断
        else if (noBtn.onTouchDown(startX, startY) && noBtn.onTouchDown(endX, endY))
        {
          // No restores bitmap, offsets and mesh from the pre-tool snapshot and returns false.
          LayerStore.layers[gr].setBitmap(before.copy(Bitmap.Config.ARGB_8888, true));
          LayerStore.layers[gr].offsetX = beforeOffsetX;
          LayerStore.layers[gr].offsetY = beforeOffsetY;
          LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
          LayerStore.layers[gr].setMesh(beforeMesh);
          TouchHandler.moved = false;
          TouchHandler.currentX = -1;
          TouchHandler.currentY = -1;
          return(false);
        }
        else
        {
          // Any other rectangle becomes the selection: the frame shows undo, range-in, range-out
          // and the rectangle.
          canvas = ImageEditUtil.surfaceHolder.lockCanvas();
          ImageEditUtil.drawAll(canvas);
          //ボタン描画
          undoBtn.draw(canvas);
          rangeInBtn.draw(canvas);
          rangeOutBtn.draw(canvas);
          //長方形の描画処理
          canvas.drawRect(startX, startY, endX, endY, paint);
          ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
          //クリック処理待機
          do 
          {
            //タッチ座標をリセット
            TouchHandler.currentX = -1;
            // Each gesture starts with cleared coordinates and flags; after sleepWhileIdle the
            // gesture's start point seeds the drag reference below. The wait repeats while the
            // last gesture was a drag, so only a tap leaves it for the button checks.
            TouchHandler.currentY = -1;
            TouchHandler.dragged = false;
            TouchHandler.moved = false;
            TouchHandler.sleepWhileIdle(1);
            //ドラッグ距離を追加して再描画
            float bDragX = TouchHandler.startX;
            float bDragY = TouchHandler.startY;
            do 
            {
                // ドラッグの動きに応じて矩形を移動
                if (TouchHandler.dragged)
                {
                    // While dragging, both corners move by the finger's movement since the
                    // previous frame, so the rectangle keeps its size: a finger going from x 300
                    // to 320 shifts startX and endX by 20.
                    startX += TouchHandler.currentX - bDragX;
                    endX += TouchHandler.currentX - bDragX;
                    startY += TouchHandler.currentY - bDragY;
                    endY += TouchHandler.currentY - bDragY;
                    // The reference follows the finger so each bit of movement is counted once.
                    bDragX = TouchHandler.currentX;
                    bDragY = TouchHandler.currentY;
                }
                // キャンバスの再描画
                canvas = ImageEditUtil.surfaceHolder.lockCanvas();
                ImageEditUtil.drawAll(canvas);
                // ボタン描画
                undoBtn.draw(canvas);
                rangeInBtn.draw(canvas);
                rangeOutBtn.draw(canvas);
                // 矩形の描画処理
                canvas.drawRect(startX, startY, endX, endY, paint);
                ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
            } 
            while (TouchHandler.touching);
            //UNDOタッチ
            if (undoBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) && undoBtn.onTouchDown(TouchHandler.startX, TouchHandler.startY))
            {
              //現在の状態を保存
              Bitmap workBitmap = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
              // Undo inside the selection phase performs the same swap; the gesture must both
              // start and end on the button.
              float workOffsetX = LayerStore.layers[gr].offsetX;
              float workOffsetY = LayerStore.layers[gr].offsetY;
              float[] workMesh2 = LayerStore.layers[gr].getMesh();
              //一つ前の状態に戻す
              LayerStore.layers[gr].setBitmap(work.copy(Bitmap.Config.ARGB_8888, true));
              LayerStore.layers[gr].setMesh(workMesh);
              LayerStore.layers[gr].offsetX = beforeX;
              LayerStore.layers[gr].offsetY = beforeY;
              //処理を通過させないフラグをクリア
              work = workBitmap.copy(Bitmap.Config.ARGB_8888, true);
              workMesh = workMesh2;
              undoBtn.pressed = false;
              undoBtn.pressed = false;
              beforeX = workOffsetX;
              beforeY = workOffsetY;
            }
          }
          while(TouchHandler.dragged);
          //レンジイン
          if (rangeInBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) && rangeInBtn.onTouchDown(TouchHandler.startX, TouchHandler.startY))
          {
            //現在の状態を保存
            work = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Range-in: the current state becomes the undo step, then cropToSelection clears
            // everything outside the rectangle; the screen corners are truncated to int and
            // converted to layer pixels there, and the bitmap keeps its size.
            workMesh = LayerStore.layers[gr].getMesh();
            float workOffsetX = LayerStore.layers[gr].offsetX;
            float workOffsetY = LayerStore.layers[gr].offsetY;
            //矩形外を削除
            cropToSelection(gr, null, (int)startX, (int)startY, (int)endX, (int)endY, true);
            beforeX = workOffsetX;
            beforeY = workOffsetY;
          }
          //レンジアウト
          else if (rangeOutBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) && rangeOutBtn.onTouchDown(TouchHandler.startX, TouchHandler.startY))
          {
            //現在の状態を保存
            work = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Range-out: same undo step, then eraseRectangle clears the inside and crops the layer
            // to what remains.
            workMesh = LayerStore.layers[gr].getMesh();
            float workOffsetX = LayerStore.layers[gr].offsetX;
            float workOffsetY = LayerStore.layers[gr].offsetY;
            //矩形内を削除
            eraseRectangle(gr, (int)startX, (int)startY, (int)endX, (int)endY, true);
            beforeX = workOffsetX;
            beforeY = workOffsetY;
          }
        }
        //フラグが立ったら関数を抜ける
        if (ImageEditUtil.stopRequested)
        {
          // The stop flag is checked once per rectangle pass.
          return(true);
        }
      }
    }
    return(result);
  }
  //回転処理
  public static Boolean runRotateTool()
  {
    // Rotation tool: rotationDegrees comes from the slider (0 to 360 across its width), the
    // 90-degree button, or horizontal drags elsewhere. Each pass rebuilds the layer from the
    // unrotated copy in work, so repeated previews do not degrade it, rotates it with filtering,
    // and crops it around the original offsets. A gesture starting and ending on yes keeps the
    // result and pushes undo; on no the snapshot is restored. Returns false when no layer is
    // selected.
    Boolean result = false;
    int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
    //レイヤがない場合はスキップ
    if (gr < 0)
    {
      return(false);
    }
    //元情報保存
    Bitmap before = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
    float beforeOffsetX = LayerStore.layers[gr].offsetX;
    float beforeOffsetY = LayerStore.layers[gr].offsetY;
    float beforeScale = LayerStore.layers[gr].scale;
    int beforeAlpha = LayerStore.layers[gr].paint.getAlpha();
    float[] beforeMesh = LayerStore.layers[gr].getMesh();
    //メッシュが歪んでいたら補正
    if (LayerStore.layers[gr].isDistorted() == true)
    {
      //画像を四角メッシュに合わせる
      LayerStore.layers[gr].fitToScreen();
    }
    //回転前の画像を保存
    Bitmap work = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
    //ボタン配置
    ImageSticker yesBtn = new ImageSticker(ImageEditUtil.screenWidth * 4 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_yes), ImageEditUtil.loadBitmap(R.drawable.cmd_yes2), "", null, 10, "h");
    ImageSticker noBtn = new ImageSticker(ImageEditUtil.screenWidth * 6 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_no), ImageEditUtil.loadBitmap(R.drawable.cmd_no2), "", null, 10, "h");
    ImageSticker rollBtn = new ImageSticker(ImageEditUtil.screenWidth * 9 / 10, ImageEditUtil.screenHeight * 25 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_roll90), ImageEditUtil.loadBitmap(R.drawable.cmd_roll902), "", null, 10, "h");
    //情報取得
    int width = LayerStore.layers[gr].bitmap.getWidth();
    // Size of the unrotated copy, used by every createBitmap call below.
    int height = LayerStore.layers[gr].bitmap.getHeight();
    //スライダーの座標設定
    int[] sliderX = {ImageEditUtil.screenWidth * 3 / 20, ImageEditUtil.screenWidth * 19 / 20};
    int[] sliderY = {ImageEditUtil.screenHeight * 28 / 30, ImageEditUtil.screenHeight * 29 / 30};
    int sliderBackY = ImageEditUtil.screenHeight * 27 / 30;
    int roundRadius = (sliderY[1] - sliderY[0]) / 2 + 1;
    // Slider fill placed from the stored angle: 90 on a slider from 162 to 1026 gives 162 + 864 *
    // 90 / 360 = 378.
    int lineX = (int) (sliderX[0] + (sliderX[1] - sliderX[0]) * rotationDegrees / 360);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setTextSize(ImageEditUtil.screenWidth / 20);
    //ループ
    do 
    {
      //初期化
      Matrix matrix = new Matrix();
      //スライダー操作
      if (sliderBackY <= TouchHandler.currentY)
      {
        // Any touch at or below the panel top counts as slider: angle = (x - left) / (right -
        // left) * 360, truncated, so the middle of the slider gives 180.
        rotationDegrees = (int)( ((TouchHandler.currentX - sliderX[0]) / (sliderX[1] - sliderX[0])) * 360);
        lineX = (int) TouchHandler.currentX;
        //スタートポイントを更新
        TouchHandler.startX = TouchHandler.currentX;
        // The start point moves with the finger, so if it leaves the panel the drag branch
        // measures only movement from there.
        TouchHandler.startY = TouchHandler.currentY;
        //範囲補正
        if (rotationDegrees <= 0)
        {
          rotationDegrees = 0;
          lineX = sliderX[0];
        }
        else if (rotationDegrees >= 360)
        {
          rotationDegrees = 360;
          lineX = sliderX[1];
        }
      }
      //90度回転ボタン
      else if (rollBtn.onTouchDown(TouchHandler.startX, TouchHandler.startY) && rollBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY))
      {
        //回転処理
        rotationDegrees += 90;
        // A gesture starting and ending on the button adds 90, wrapping past 360: 300 becomes 390
        // and then 30.
        if (rotationDegrees > 360.0f)
        {
          rotationDegrees -= 360.0f;
        }
        lineX = (int) (sliderX[0] + (sliderX[1] - sliderX[0]) * rotationDegrees / 360);
        //指が離れるまで待機
        while(TouchHandler.touching)
        {
          // Waits for release so one press turns once, then clears the coordinates.
          ImageEditUtil.sleep(10);
        }
        TouchHandler.startX = -1;
        TouchHandler.currentX = -1;
        TouchHandler.startY = -1;
        TouchHandler.currentY = -1;
      }
      else
      {
        //ドラッグ量で回転
        float beforeX = TouchHandler.startX;
        float afterX = TouchHandler.currentX;
        float beforeY = TouchHandler.startY;
        float afterY = TouchHandler.currentY;
        // A drag rotates by half its horizontal movement per pass. Both sign branches flip moveX
        // when the gesture start lies below the layer centre (larger y), so the sign depends only
        // on that: dragging right by 20 pixels above the centre adds 10 degrees, below it
        // subtracts 10. Without movement start equals current, since both are copied at the end of
        // each pass, and the angle holds.
        float moveX = afterX - beforeX;
        if (moveX >= 0)
        {
          if (beforeY > LayerStore.layers[gr].offsetY)
          {
            moveX *= -1;
          }
        }
        else
        {
          if (beforeY > LayerStore.layers[gr].offsetY)
          {
            moveX *= -1;
          }
        }
        rotationDegrees += moveX / 2;
        //範囲補正
        if (rotationDegrees < 0.0f)
        {
          // Wraps by one turn, so -5 becomes 355.
          rotationDegrees += 360.0f;
        }
        else if (rotationDegrees > 360.0f)
        {
          rotationDegrees -= 360.0f;
        }
        lineX = (int) (sliderX[0] + (sliderX[1] - sliderX[0]) * rotationDegrees / 360);
        //タッチ座標を交代
        TouchHandler.startX = TouchHandler.currentX;
        // The start point follows the finger so each pass applies only new movement.
        TouchHandler.startY = TouchHandler.currentY;
      }
      //範囲補正
      if (rotationDegrees <= 0)
      {
        // Clamp shared by all three branches.
        rotationDegrees = 0;
        lineX = sliderX[0];
      }
      else if (rotationDegrees >= 360)
      {
        rotationDegrees = 360;
        lineX = sliderX[1];
      }
      //画像処理
      matrix.postRotate(rotationDegrees);
      // The layer first gets a fresh copy of the unrotated image, then the rotated one;
      // createBitmap with a rotation matrix returns a bitmap sized to the rotated bounds with
      // transparent corners, which cropToContent trims.
      LayerStore.layers[gr].setBitmap(work.copy(Bitmap.Config.ARGB_8888, true));
      LayerStore.layers[gr].bitmap = Bitmap.createBitmap(LayerStore.layers[gr].bitmap, 
          0, 0, width, height, matrix, true);
      // Offsets go back to the pre-tool values before cropping, so each pass's crop shift starts
      // from the original position instead of accumulating.
      LayerStore.layers[gr].offsetX = beforeOffsetX;
      LayerStore.layers[gr].offsetY = beforeOffsetY;
      //画像センタリング
      cropToContent(gr, null);
      Canvas canvas = ImageEditUtil.surfaceHolder.lockCanvas();
      ImageEditUtil.drawAll(canvas);
      //背景黒長方形
      paint.setARGB(196, 0, 0, 0);
      paint.setStyle(Paint.Style.FILL);
      canvas.drawRect(0, sliderBackY, ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, paint);
      //ボタン描画
      yesBtn.draw(canvas);
      noBtn.draw(canvas);
      rollBtn.draw(canvas);
      //スライダーの値部分を描画
      paint.setStyle(Paint.Style.FILL);
      paint.setARGB(128, 255, 255, 255);
      canvas.drawRoundRect(new RectF(sliderX[0], sliderY[0], lineX, sliderY[1]), roundRadius, roundRadius, paint);
      //スライダーの枠を描画
      paint.setStyle(Paint.Style.STROKE);
      paint.setARGB(255, 128, 128, 128);
      canvas.drawRoundRect(new RectF(sliderX[0], sliderY[0], sliderX[1], sliderY[1]), roundRadius, roundRadius, paint);
      //数値表示
      ImageEditUtil.drawText(canvas, "" + String.valueOf((int)rotationDegrees), sliderX[0] - 10, sliderY[1], "right", paint);
      ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
      TouchHandler.moved = false;
    }
    // The loop ends when the start and current points of the last gesture both lie on yes, or both
    // on no, and no finger is down.
    while((
        (yesBtn.onTouchDown(TouchHandler.startX, TouchHandler.startY) == false || 
         yesBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == false) &&
        (noBtn.onTouchDown(TouchHandler.startX, TouchHandler.startY) == false || 
         noBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == false)
        ) ||
        TouchHandler.touching == true);
    //ボタンを押した時の処理
    if (yesBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY))
    {
      LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
      result = true;
      UndoHistory.pushState(0, gr, LayerStore.layers[gr].zIndex, before,
        beforeOffsetX, beforeOffsetY, beforeScale, beforeAlpha, beforeMesh);
    }
    else
    {
      // Anything but ending on yes restores the snapshot bitmap, offsets and mesh.
      LayerStore.layers[gr].setBitmap(before.copy(Bitmap.Config.ARGB_8888, true));
      LayerStore.layers[gr].offsetX = beforeOffsetX;
      LayerStore.layers[gr].offsetY = beforeOffsetY;
      LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
      LayerStore.layers[gr].setMesh(beforeMesh);
      result = false;
    }
    TouchHandler.moved = false;
    TouchHandler.dragged = false;
    TouchHandler.currentX = -1;
    TouchHandler.currentY = -1;
    return(result);
  }
  //文字処理
  public static Boolean runTextTool()
  {
    // Text tool: waits for pendingText, then overlays it on the selected layer. Drags move the
    // text's centre, which starts at the screen centre, and three sliders set its colour, white at
    // first. Each pass restores the layer from work, composites layer and text into a screen-sized
    // bitmap, and makes that the layer at scale 1 cropped to its content. Yes keeps it and pushes
    // undo; no or a stop request restores the snapshot. Returns false for an empty string or no
    // selected layer.
    Boolean result = false;
    //テキスト情報を待機
    while(pendingText == null)
    {
      // Blocks the calling thread, polling every 20 ms, until pendingText is non-null.
      ImageEditUtil.sleep(20);
    }
    //空文字の時は処理しない
    if (!pendingText.equals(""))
    {
      //レイヤの取得
      int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
      //描画環境チェック
      if (gr >= 0)
      {
        //元情報保存
        Bitmap before = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
        float beforeOffsetX = LayerStore.layers[gr].offsetX;
        float beforeOffsetY = LayerStore.layers[gr].offsetY;
        float beforeScale = LayerStore.layers[gr].scale;
        int beforeAlpha = LayerStore.layers[gr].paint.getAlpha();
        float[] beforeMesh = LayerStore.layers[gr].getMesh();
        //メッシュが歪んでいたら補正
        if (LayerStore.layers[gr].isDistorted() == true)
        {
          //画像を四角メッシュに合わせる
          LayerStore.layers[gr].fitToScreen();
        }
        //文字を描く前の状態を保存
        Bitmap work = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // work, beforeX, beforeY and beforeScale2 describe the layer after fitToScreen, the base
        // every frame redraws the text onto.
        float beforeX = LayerStore.layers[gr].offsetX;
        float beforeY = LayerStore.layers[gr].offsetY;
        float beforeScale2 = LayerStore.layers[gr].scale;
        // Text centre in screen coordinates.
        float currentX = ImageEditUtil.screenWidth / 2;
        float currentY = ImageEditUtil.screenHeight / 2;
        //ボタン配置
        ImageSticker yesBtn = new ImageSticker(ImageEditUtil.screenWidth * 4 / 10, ImageEditUtil.screenHeight * 21 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_yes), ImageEditUtil.loadBitmap(R.drawable.cmd_yes2), "", null, 10, "h");
        ImageSticker noBtn = new ImageSticker(ImageEditUtil.screenWidth * 6 / 10, ImageEditUtil.screenHeight * 21 / 30, ImageEditUtil.loadBitmap(R.drawable.cmd_no), ImageEditUtil.loadBitmap(R.drawable.cmd_no2), "", null, 10, "h");
        //文字用のPaint作成
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Text size is reset each run to a fifteenth of the screen width, 72 on a 1080-wide
        // screen.
        textSize = ImageEditUtil.screenWidth / 15;
        paint.setTextSize(textSize);
        paint.setARGB(255, 255, 255, 255);
        //テキスト操作中フラグ
        TouchHandler.zooming = true;
        //スライダーの座標設定
        int[] sliderX = {ImageEditUtil.screenWidth * 3 / 20, ImageEditUtil.screenWidth * 19 / 20};
        // Slider rows as in the other slider tools, 24/30 to 29/30 of the height, with the panel
        // from 23/30.
        int[][] sliderY = {
            {ImageEditUtil.screenHeight * 24 / 30, ImageEditUtil.screenHeight * 25 / 30},
            {ImageEditUtil.screenHeight * 26 / 30, ImageEditUtil.screenHeight * 27 / 30},
            {ImageEditUtil.screenHeight * 28 / 30, ImageEditUtil.screenHeight * 29 / 30}
        };
        int sliderBackY = ImageEditUtil.screenHeight * 23 / 30;
        int roundRadius = (sliderY[0][1] - sliderY[0][0]) / 2 + 1;
        // The colour starts white, matching the paint, with every fill at the right end.
        int valueR = 255;
        int valueG = 255;
        int valueB = 255;
        int lineR = sliderX[1];
        int lineG = sliderX[1];
        int lineB = sliderX[1];
        // paint1 draws the panel, sliders and labels, so the text paint keeps its colour and size.
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setTextSize(ImageEditUtil.screenWidth / 20);
        // The tap on the text button lies in the slider rows; it must not set a colour.
        TouchHandler.currentX = -1;
        TouchHandler.currentY = -1;
        //テキスト配置のループ
        do 
        {
          //文字色の変更処理
          if (TouchHandler.pinching == false && (sliderY[0][0] <= TouchHandler.currentY && TouchHandler.currentY <= sliderY[2][1]))
          {
            //座標移動
            if (sliderY[0][0] <= TouchHandler.currentY && TouchHandler.currentY <= sliderY[0][1])
            {
              //Rの移動
              valueR = (int)(((TouchHandler.currentX - sliderX[0]) / (sliderX[1] - sliderX[0])) * 255);
              // Maps x to 0..255 as (x - left) / (right - left) * 255, truncated and clamped
              // below: x 594 on a 1080-wide screen gives 127.
              lineR = (int)TouchHandler.currentX;
              if (valueR < 0)
              {
                valueR = 0;
                lineR = sliderX[0];
              }
              else if (valueR > 255)
              {
                valueR = 255;
                lineR = sliderX[1];
              }
            }
            else if (sliderY[1][0] <= TouchHandler.currentY && TouchHandler.currentY <= sliderY[1][1])
            {
              //Gの移動
              valueG = (int)(((TouchHandler.currentX - sliderX[0]) / (sliderX[1] - sliderX[0])) * 255);
              lineG = (int)TouchHandler.currentX;
              if (valueG < 0)
              {
                valueG = 0;
                lineG = sliderX[0];
              }
              else if (valueG > 255)
              {
                valueG = 255;
                lineG = sliderX[1];
              }
            }
            else if (sliderY[2][0] <= TouchHandler.currentY && TouchHandler.currentY <= sliderY[2][1])
            {
              //Bの移動
              valueB = (int)(((TouchHandler.currentX - sliderX[0]) / (sliderX[1] - sliderX[0])) * 255);
              lineB = (int)TouchHandler.currentX;
              if (valueB < 0)
              {
                valueB = 0;
                lineB = sliderX[0];
              }
              else if (valueB > 255)
              {
                valueB = 255;
                lineB = sliderX[1];
              }
            }
            //クリア
            TouchHandler.currentX = -1;
            TouchHandler.currentY = -1;
            // start is cleared too, so the next drag is not measured from the slider tap.
            TouchHandler.startX = -1;
            TouchHandler.startY = -1;
            //カラーを変更
            paint.setARGB(255, valueR, valueG, valueB);
          }
          //文字座標の移動処理
          else if (TouchHandler.pinching == false && (TouchHandler.touching == true && TouchHandler.dragged == true))
          {
            // A drag outside the panel and not a pinch moves the text centre by the finger's
            // movement since the last pass; the start point then follows the finger.
            currentX += TouchHandler.currentX - TouchHandler.startX;
            currentY += TouchHandler.currentY - TouchHandler.startY;
            TouchHandler.startX = TouchHandler.currentX;
            TouchHandler.startY = TouchHandler.currentY;
          }
          //レイヤを文字を描く前の状態に戻す
          LayerStore.layers[gr].setBitmap(work.copy(Bitmap.Config.ARGB_8888, true));
          // Restoring bitmap, offsets and scale undoes the previous frame's composite and crop, so
          // the text is drawn once on the clean base rather than piling up.
          LayerStore.layers[gr].offsetX = beforeX;
          LayerStore.layers[gr].offsetY = beforeY;
          LayerStore.layers[gr].scale = beforeScale2;
          //描画処理
          paint.setTextSize(textSize);
          // Rendered each pass with the current colour and textSize.
          Bitmap textBitmap = renderTextBitmap(pendingText, paint);
          //レイヤと文字を画面サイズのビットマップに合成
          Bitmap bitmap = Bitmap.createBitmap(ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          // The base layer goes into the screen-sized bitmap first, then the text centred on
          // (currentX, currentY).
          LayerStore.layers[gr].draw(canvas);
          // The text bitmap is drawn with the same paint; for a bitmap only the paint's alpha, 255
          // here, affects the draw.
          canvas.drawBitmap(textBitmap, currentX - textBitmap.getWidth() / 2, currentY - textBitmap.getHeight() / 2, paint);
          //ビットマップをセンタリングしてサイズ補正
          LayerStore.layers[gr].setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
          LayerStore.layers[gr].offsetX = ImageEditUtil.baseWidth / 2;
          LayerStore.layers[gr].offsetY = ImageEditUtil.screenHeight / 2;
          // Scale 1 because the composite is already at screen size.
          LayerStore.layers[gr].scale = 1;
          //画像センタリング
          cropToContent(gr, null);
          canvas = ImageEditUtil.surfaceHolder.lockCanvas();
          ImageEditUtil.drawAll(canvas);
          //背景黒長方形
          paint1.setARGB(196, 0, 0, 0);
          paint1.setStyle(Paint.Style.FILL);
          canvas.drawRect(0, sliderBackY, ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, paint1);
          //ボタン描画
          yesBtn.draw(canvas);
          noBtn.draw(canvas);
          //スライダーの値部分を描画
          paint1.setStyle(Paint.Style.FILL);
          paint1.setARGB(128, 255, 0, 0);
          canvas.drawRoundRect(new RectF(sliderX[0], sliderY[0][0], lineR, sliderY[0][1]), roundRadius, roundRadius, paint1);
          paint1.setARGB(128, 0, 255, 0);
          canvas.drawRoundRect(new RectF(sliderX[0], sliderY[1][0], lineG, sliderY[1][1]), roundRadius, roundRadius, paint1);
          paint1.setARGB(128, 0, 0, 255);
          canvas.drawRoundRect(new RectF(sliderX[0], sliderY[2][0], lineB, sliderY[2][1]), roundRadius, roundRadius, paint1);
          //スライダーの枠を描画
          paint1.setStyle(Paint.Style.STROKE);
          paint1.setARGB(255, 128, 128, 128);
          canvas.drawRoundRect(new RectF(sliderX[0], sliderY[0][0], sliderX[1], sliderY[0][1]), roundRadius, roundRadius, paint1);
          canvas.drawRoundRect(new RectF(sliderX[0], sliderY[1][0], sliderX[1], sliderY[1][1]), roundRadius, roundRadius, paint1);
          canvas.drawRoundRect(new RectF(sliderX[0], sliderY[2][0], sliderX[1], sliderY[2][1]), roundRadius, roundRadius, paint1);
          //数値表示
          ImageEditUtil.drawText(canvas, " R:" + String.valueOf(valueR), 0, sliderY[0][1], "left", paint1);
          ImageEditUtil.drawText(canvas, " G:" + String.valueOf(valueG), 0, sliderY[1][1], "left", paint1);
          ImageEditUtil.drawText(canvas, " B:" + String.valueOf(valueB), 0, sliderY[2][1], "left", paint1);
          ImageEditUtil.surfaceHolder.unlockCanvasAndPost(canvas);
          ImageEditUtil.sleep(1);
        }
        // Exits on a release over yes or no with no finger down, or at once on a stop request.
        while((
            (yesBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == false && 
             noBtn.onTouchDown(TouchHandler.currentX, TouchHandler.currentY) == false) ||
            TouchHandler.touching == true
            ) &&
            ImageEditUtil.stopRequested == false);
        // zooming is set before the loop and cleared once it ends.
        TouchHandler.zooming = false;
        //ボタンを押した時の処理
        if (yesBtn.onTouchUp(TouchHandler.currentX, TouchHandler.currentY) == false)
        {
          // Cancel restores bitmap, offsets, scale and mesh from the snapshot.
          LayerStore.layers[gr].setBitmap(before.copy(Bitmap.Config.ARGB_8888, true));
          LayerStore.layers[gr].offsetX = beforeOffsetX;
          LayerStore.layers[gr].offsetY = beforeOffsetY;
          LayerStore.layers[gr].scale = beforeScale;
          LayerStore.layers[gr].setMesh(beforeMesh);
          result = false;
        }
        else
        {
          LayerStore.layers[gr].scale = LayerStore.layers[gr].scale;
          result = true;
          UndoHistory.pushState(0, gr, LayerStore.layers[gr].zIndex, before,
            beforeOffsetX, beforeOffsetY, beforeScale, beforeAlpha, beforeMesh);
        }
        TouchHandler.moved = false;
        TouchHandler.dragged = false;
        TouchHandler.currentX = -1;
        TouchHandler.currentY = -1;
      }
    }
    return(result);
  }
  //オーバーレイ処理
  public static Boolean runOverlayTool()
  {
    // Stamps StampToolbar.currentStamp onto the selected layer without interaction: the layer is
    // drawn into a screen-sized bitmap, the scaled stamp over it, and the composite becomes the
    // layer at scale 1, cropped to its content with a fresh mesh. The pre-edit snapshot goes to
    // UndoHistory. Returns false only when no layer is selected.
    Boolean result = false;
    //描画環境チェック
    int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
    //レイヤがない場合はスキップ
    if (gr < 0)
    {
      return(false);
    }
    //元情報保存
    Bitmap before = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
    float beforeOffsetX = LayerStore.layers[gr].offsetX;
    float beforeOffsetY = LayerStore.layers[gr].offsetY;
    float beforeScale = LayerStore.layers[gr].scale;
    int beforeAlpha = LayerStore.layers[gr].paint.getAlpha();
    float[] beforeMesh = LayerStore.layers[gr].getMesh();
    //情報作成
    Bitmap bitmap = Bitmap.createBitmap(ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    //描画処理
    int bWidth = (int) (LayerStore.layers[gr].width * LayerStore.layers[gr].scale);
    int bHeight = (int) (LayerStore.layers[gr].height * LayerStore.layers[gr].scale);
    int rLeft = (int)(LayerStore.layers[gr].offsetX - (bWidth / 2));
    int rTop = (int)(LayerStore.layers[gr].offsetY - (bHeight / 2));
    LayerStore.layers[gr].draw(canvas);
    //スタンプ画像を重ねて描画
    bWidth = (int) (StampToolbar.currentStamp.getWidth() * StampToolbar.penScale);
    // Stamp size: a 200 by 100 stamp at penScale 1.5 becomes 300 by 150, and with stampX 540 its
    // left edge is 540 - 150 = 390.
    bHeight = (int) (StampToolbar.currentStamp.getHeight() * StampToolbar.penScale);
    // The stamp's centre comes from StampToolbar.stampX and StampToolbar.stampY, and its
    // size from penScale.
    rLeft = (int)(StampToolbar.stampX - (bWidth / 2));
    rTop = (int)(StampToolbar.stampY - (bHeight / 2));
    Rect src = new Rect(0, 0, StampToolbar.currentStamp.getWidth(), StampToolbar.currentStamp.getHeight());
    Rect dst = new Rect(rLeft, rTop, rLeft + bWidth, rTop + bHeight);
    // drawBitmap scales the whole stamp from src into dst; with a null paint it is drawn at full
    // opacity.
    canvas.drawBitmap(StampToolbar.currentStamp, src, dst, null);
    //ビットマップをセンタリングしてサイズ補正
    LayerStore.layers[gr].setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    LayerStore.layers[gr].offsetX = ImageEditUtil.baseWidth / 2;
    LayerStore.layers[gr].offsetY = ImageEditUtil.screenHeight / 2;
    LayerStore.layers[gr].scale = 1;
    //画像センタリング
    cropToContent(gr, null);
    // resetMesh runs after the crop so the mesh fits the cropped size.
    LayerStore.layers[gr].resetMesh(true);
    UndoHistory.pushState(0, gr, LayerStore.layers[gr].zIndex, before,
      beforeOffsetX, beforeOffsetY, beforeScale, beforeAlpha, beforeMesh);
    result = true;
    return(result);
  }
  //画像の合成
  public static Bitmap renderEditedBitmap()
  {
    // Composites the scene. With no layer selected, shade, all layers and frame are drawn into a
    // screen-sized bitmap and a copy cropped to its content is returned. With a layer selected,
    // the layers alone (no shade or frame) are flattened into that layer at scale 1, cropped and
    // re-meshed, the previous state is pushed to UndoHistory, and null is returned.
    Bitmap result = null;
    //描画環境チェック
    int gr = LayerStore.findLayerIndex(LayerStore.selectedIndex);
    //情報作成
    Bitmap bitmap = Bitmap.createBitmap(ImageEditUtil.screenWidth, ImageEditUtil.screenHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    //レイヤ未選択時はフレームも合成
    if (gr < 0)
    {
      // Shade goes under the layers and the frame over them.
      FrameOverlay.drawShade(canvas);
    }
    LayerStore.drawLayers(canvas);
    if (gr < 0)
    {
      FrameOverlay.drawFrame(canvas);
    }
    //レイヤを選択している時
    if (gr >= 0)
    {
      //元情報保存
      Bitmap before = LayerStore.layers[gr].bitmap.copy(Bitmap.Config.ARGB_8888, true);
      float beforeOffsetX = LayerStore.layers[gr].offsetX;
      float beforeOffsetY = LayerStore.layers[gr].offsetY;
      float beforeScale = LayerStore.layers[gr].scale;
      int beforeAlpha = LayerStore.layers[gr].paint.getAlpha();
      //情報をセット
      LayerStore.layers[gr].bitmap = bitmap;
      // The composite is already at screen size, so the layer takes scale 1 and an offset at the
      // screen centre before cropToContent trims it.
      LayerStore.layers[gr].scale = 1;
      LayerStore.layers[gr].offsetX = ImageEditUtil.screenWidth / 2;
      LayerStore.layers[gr].offsetY = ImageEditUtil.screenHeight / 2;
      //画像センタリング
      cropToContent(gr, null);
      //メッシュをリセット
      LayerStore.layers[gr].mesh = new float[]{-LayerStore.layers[gr].width / 2, -LayerStore.layers[gr].height / 2, 
        LayerStore.layers[gr].width / 2, -LayerStore.layers[gr].height / 2, 
        -LayerStore.layers[gr].width / 2, LayerStore.layers[gr].height / 2, 
        LayerStore.layers[gr].width / 2, LayerStore.layers[gr].height / 2};
      // The mesh assigned just above is an axis-aligned rectangle at half the unscaled size,
      // corners top-left, top-right, bottom-left, bottom-right; the undo record gets the pre-edit
      // bitmap, offsets, scale and alpha, with null for the mesh.
      UndoHistory.pushState(0, gr, LayerStore.layers[gr].zIndex, before,
        beforeOffsetX, beforeOffsetY, beforeScale, beforeAlpha, null);
    }
    else
    {
      // cropToContent with a bitmap leaves the layers alone and returns a cropped copy, or an
      // empty screen-sized bitmap when nothing was drawn; the -1 index is not read on that path.
      result = cropToContent(-1, bitmap);
    }
    return(result);
  }
}
