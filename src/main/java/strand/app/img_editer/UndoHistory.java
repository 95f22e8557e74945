/*
 * Keeps a fixed-size ring of undo records in parallel static arrays indexed by cursor, each record
 * covering one layer action of type 0 edit, 1 addition, 2 deletion or 3 reordering. pushState
 * writes the next slot from the layer's current state plus before-values passed by the caller,
 * wrapping cursor at capacity and capping count there, so the oldest record is overwritten. undo
 * reverses the cursor slot's action and steps back; redo steps forward and reapplies it.
 * lastApplied holds the slot where undoing began, and redo clears it on reaching that slot, as
 * does pushState. Bitmaps are held as in-memory copies or, when isExternal is set, as
 * tmp_old_/tmp_new_ PNG files read back by loadUndoBitmap.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class UndoHistory
{
	static Boolean isExternal = false;
	
	/**
	 * cursor is the slot of the newest applied record, -1 before any push; count is how many
	 * records can still be undone, at most capacity.
	 */
	static int cursor = -1;
	static int count = 0;
	/**
	 * -1 when redo has nothing to do; otherwise the slot at which redo stops.
	 */
	static int lastApplied = -1;
	/**
	 * Defaults to a single record; resizeHistory replaces it and all arrays.
	 */
	static int capacity = 1;
	static int[] layerIds = new int[capacity];
	static int[] actionTypes = new int[capacity];	//type of undo task
	static Bitmap[] bitmaps = new Bitmap[capacity];	//bitmap to be stored for undo
	static int[] layerIndexes = new int[capacity];	//index of layers
	/**
	 * These new* arrays, with alphas, kinds and names, hold the layer state read from LayerStore
	 * at push time.
	 */
	static float[] newOffsetXs = new float[capacity];
	static float[] newOffsetYs = new float[capacity];
	static float[] newScales = new float[capacity];
	static int[] alphas = new int[capacity];
	static float[][] newMeshes = new float[capacity][8];
	static int[] kinds = new int[capacity];
	static String[] names = new String[capacity];
	
	/**
	 * This group holds the caller-supplied state from before the action, restored by an edit undo.
	 */
	static Bitmap[] oldBitmaps = new Bitmap[capacity];	//before edit
	static int[] orders = new int[capacity];			//before edit
	static float[] offsetXs = new float[capacity];
	static float[] offsetYs = new float[capacity];
	static int[] opacities = new int[capacity];			//before edit
	static float [][] savedMeshes = new float[capacity][8];
	static float[] scales = new float[capacity];
	
	/**
	 * Reads tmp_old_<index>.png when oldOrNew is true and tmp_new_<index>.png otherwise, from
	 * PhotoEditerData/PhotoEditerUndo under external storage; decodeFile gives null when the file
	 * cannot be decoded.
	 */
	public static Bitmap loadUndoBitmap( int index, Boolean oldOrNew )
	{
        String file_path = "";
        if( oldOrNew == true )
        {
        	file_path = Environment.getExternalStorageDirectory().toString() + "/" +
    				"PhotoEditerData/PhotoEditerUndo" + "/" + "tmp_old_" + index + ".png";
        }
        else
        {
        	file_path = Environment.getExternalStorageDirectory().toString() + "/" +
    				"PhotoEditerData/PhotoEditerUndo" + "/" + "tmp_new_" + index + ".png";
        }
        File file = new File( file_path );
        return BitmapFactory.decodeFile(file.getAbsolutePath()) ;
	}
	
	/**
	 * Requires count above zero, cursor not equal to lastApplied and, in memory mode, a stored
	 * bitmap in the cursor slot.
	 */
	public static void undo()
	{
		if( lastApplied != cursor && count > 0 ) 
			if( isExternal || bitmaps[cursor] != null )
		{
			// The first undo after a push records the newest slot, which is where redo stops
			// later.
			if( lastApplied == -1 ) lastApplied = cursor;
			switch( actionTypes[cursor] )
			{
				//Undo edit
				case 0:
					// Restores the before bitmap, z-order, offset, scale, alpha and mesh saved by
					// pushState.
					if( isExternal == false )
						LayerStore.layers[layerIds[cursor]].setBitmap( oldBitmaps[cursor].copy(Config.ARGB_8888,true) );
					else
						LayerStore.layers[layerIds[cursor]].setBitmap( loadUndoBitmap(cursor, true).copy(Config.ARGB_8888,true) );
					LayerStore.layers[layerIds[cursor]].zIndex = orders[cursor];
					LayerStore.layers[layerIds[cursor]].offsetX = offsetXs[cursor];
					LayerStore.layers[layerIds[cursor]].offsetY = offsetYs[cursor];
					LayerStore.layers[layerIds[cursor]].scale = scales[cursor];
					LayerStore.layers[layerIds[cursor]].paint.setAlpha(opacities[cursor]);
					LayerStore.layers[layerIds[cursor]].setMesh( savedMeshes[cursor] );
					break;
					
					//Undo addition
				case 1:
					// Passes the z index recorded at push time to removeLayer.
					LayerStore.removeLayer(layerIndexes[cursor]);
					break;
					
					//Undo deletion
				case 2:
					// Re-adds the layer from the slot's stored bitmap and push-time state, under
					// its original id and z index.
					if( isExternal == false )
						LayerStore.addLayer( bitmaps[cursor].copy(Config.ARGB_8888,true), layerIndexes[cursor], layerIds[cursor] );
					else
						LayerStore.addLayer( loadUndoBitmap(cursor, false).copy(Config.ARGB_8888,true), layerIndexes[cursor], layerIds[cursor] );
					LayerStore.layers[layerIds[cursor]].offsetX = newOffsetXs[cursor];
					LayerStore.layers[layerIds[cursor]].offsetY = newOffsetYs[cursor];
					LayerStore.layers[layerIds[cursor]].scale = newScales[cursor];
					LayerStore.layers[layerIds[cursor]].kind = kinds[cursor];
					LayerStore.layers[layerIds[cursor]].paint.setAlpha(alphas[cursor]);
					LayerStore.layers[layerIds[cursor]].setMesh( newMeshes[cursor] );
					LayerStore.layers[layerIds[cursor]].name = names[cursor];
					break;
					
					//Undo reordering
				case 3:
					// e.g. a layer moved from order 2 to 5 gives indexDiff -3, so the layers
					// findLayerIndex returns for 4, 3 and 2 each go up one and the layer returns
					// to 2.
					int indexDiff = orders[cursor] - layerIndexes[cursor];
					if( indexDiff > 0 )
					{
						for( int j=1; j<=indexDiff; j++ )
						{
							int nextIndex = LayerStore.findLayerIndex(layerIndexes[cursor]+j);
							LayerStore.layers[nextIndex].zIndex --;
						}
					}else if( indexDiff < 0 )
					{
						for( int j=-1; j>=indexDiff; j-- )
						{
							int nextIndex = LayerStore.findLayerIndex(layerIndexes[cursor]+j);
							LayerStore.layers[nextIndex].zIndex ++;
						}
					}
					LayerStore.layers[layerIds[cursor]].zIndex = orders[cursor];
					break;
			}
			// Steps back with wraparound: with capacity 5, cursor 0 becomes 4.
			cursor --;
			count --;
			if( cursor < 0 ) cursor = capacity-1;
		}
	}
	
	/**
	 * Discards all history, since every array is reallocated and the counters reset; in external
	 * mode it also calls AppSettings.createFolders.
	 */
	public static void resizeHistory(int newCapacity)
	{
		capacity = newCapacity;
		cursor = -1;
		count = 0;
		lastApplied = -1;
		layerIds = new int[capacity];
		actionTypes = new int[capacity];
		bitmaps = new Bitmap[capacity];
		layerIndexes = new int[capacity];
		newOffsetXs = new float[capacity];
		newOffsetYs = new float[capacity];
		newScales = new float[capacity];
		alphas = new int[capacity];
		newMeshes = new float[capacity][8];
		kinds = new int[capacity];
		names = new String[capacity];
		
		oldBitmaps = new Bitmap[capacity];
		orders = new int[capacity];
		offsetXs = new float[capacity];
		offsetYs = new float[capacity];
		opacities = new int[capacity];
		savedMeshes = new float[capacity][8];
		scales = new float[capacity];
		
		if( isExternal )
		{
			AppSettings.createFolders();
		}
	}
	
	public static void pushState(int actionType, int layerId, int layerOrder, Bitmap beforeBitmap, float offsetX, float offsetY, float beforeScale, int preAlpha, float[] preMesh )
	{
		// Advances with wraparound: with capacity 3 and cursor 2, the push writes slot 0 and count
		// stays 3, overwriting the oldest record.
		cursor ++;
		count ++;
		if( cursor >= capacity ) cursor = 0;
		if( count > capacity ) count = capacity;
		
		// A new action clears the redo chain, so redo does nothing until the next undo.
		lastApplied = -1;
		layerIds[cursor] = layerId;
		// What is read from the layer here is what redo, and an undo of a deletion, later restore.
		layerIndexes[cursor] = LayerStore.layers[layerIds[cursor]].zIndex;
		actionTypes[cursor] = actionType;
		newOffsetXs[cursor] = LayerStore.layers[layerIds[cursor]].offsetX;
		newOffsetYs[cursor] = LayerStore.layers[layerIds[cursor]].offsetY;
		newScales[cursor] = LayerStore.layers[layerIds[cursor]].scale;
		alphas[cursor] = LayerStore.layers[layerIds[cursor]].paint.getAlpha();
		// The getMesh result is stored as returned, while preMesh values are copied into the
		// slot's own array.
		newMeshes[cursor] = LayerStore.layers[layerIds[cursor]].getMesh();
		kinds[cursor] = LayerStore.layers[layerIds[cursor]].kind;
		names[cursor] = LayerStore.layers[layerIds[cursor]].name;

		// In memory mode each slot holds its own mutable ARGB_8888 copy, so later edits to the
		// layer leave the record unchanged.
		if( isExternal == false )
			bitmaps[cursor] = LayerStore.layers[layerIds[cursor]].bitmap.copy(Config.ARGB_8888,true);
		else
			AppSettings.savePng( ImageEditUtil.context.getContentResolver(), LayerStore.layers[layerIds[cursor]].bitmap, "PhotoEditerData/PhotoEditerUndo", "tmp_new_"+cursor+".png" );
		offsetXs[cursor] = offsetX;
		offsetYs[cursor] = offsetY;
		scales[cursor] = beforeScale;
		opacities[cursor] = preAlpha;
		// A null preMesh falls back to the layer's current mesh.
		if( preMesh != null )
		{
			for( int j=0; j<8; j++ )savedMeshes[cursor][j] = preMesh[j];
		}
		else savedMeshes[cursor] = LayerStore.layers[layerIds[cursor]].getMesh();
		
		// In external mode a non-null beforeBitmap is written as tmp_old_ for this slot; a null
		// one writes nothing and only clears oldBitmaps.
		if( beforeBitmap != null )
		{
			if( isExternal == false )
				oldBitmaps[cursor] = beforeBitmap.copy(Config.ARGB_8888,true);
			else
				AppSettings.savePng( ImageEditUtil.context.getContentResolver(), beforeBitmap, "PhotoEditerData/PhotoEditerUndo", "tmp_old_"+cursor+".png" );
		}
		else oldBitmaps[cursor] = null;
		orders[cursor] = layerOrder;
	}
	
	/**
	 * Only acts after an undo; steps forward with the same wraparound as pushState and reapplies
	 * the slot's stored state.
	 */
	public static void redo()
	{
		if( lastApplied >= 0 )
    	{ 
			cursor ++;
			count ++;
			if( cursor >= capacity ) cursor = 0;
			if( count > capacity ) count = capacity;
			
    		switch( actionTypes[cursor] )
    		{
				//Redo edit
    			case 0:
    				if( isExternal == false )
    				{
	    				// For an edit, a missing layer is re-created from the stored bitmap under
	    				// its id and z index instead of updated.
	    				if( LayerStore.layers[layerIds[cursor]] != null )
	    					LayerStore.layers[layerIds[cursor]].setBitmap( bitmaps[cursor].copy(Config.ARGB_8888,true) );
	    				else
	    					LayerStore.addLayer( bitmaps[cursor].copy(Config.ARGB_8888,true), layerIndexes[cursor], layerIds[cursor] );
    				}
    				else
    				{
	    				if( LayerStore.layers[layerIds[cursor]] != null )
	    					LayerStore.layers[layerIds[cursor]].setBitmap( loadUndoBitmap(cursor, false).copy(Config.ARGB_8888,true) );
	    				else
	    					LayerStore.addLayer( loadUndoBitmap(cursor, false).copy(Config.ARGB_8888,true), layerIndexes[cursor], layerIds[cursor] );
    				}
					LayerStore.layers[layerIds[cursor]].zIndex = layerIndexes[cursor];
					LayerStore.layers[layerIds[cursor]].offsetX = newOffsetXs[cursor];
					LayerStore.layers[layerIds[cursor]].offsetY = newOffsetYs[cursor];
					LayerStore.layers[layerIds[cursor]].scale = newScales[cursor];
					LayerStore.layers[layerIds[cursor]].paint.setAlpha(alphas[cursor]);
					LayerStore.layers[layerIds[cursor]].setMesh( newMeshes[cursor] );
    				break;
    			
					//Redo addition
    			case 1:
    				if( isExternal == false )
    					LayerStore.addLayer( bitmaps[cursor].copy(Config.ARGB_8888,true), layerIndexes[cursor], layerIds[cursor] );
    				else
    					LayerStore.addLayer( loadUndoBitmap(cursor,false).copy(Config.ARGB_8888,true), layerIndexes[cursor], layerIds[cursor] );
					LayerStore.layers[layerIds[cursor]].offsetX = newOffsetXs[cursor];
					LayerStore.layers[layerIds[cursor]].offsetY = newOffsetYs[cursor];
					LayerStore.layers[layerIds[cursor]].scale = newScales[cursor];
					LayerStore.layers[layerIds[cursor]].kind = kinds[cursor];
					LayerStore.layers[layerIds[cursor]].paint.setAlpha(alphas[cursor]);
					LayerStore.layers[layerIds[cursor]].setMesh( newMeshes[cursor] );
					LayerStore.layers[layerIds[cursor]].name = names[cursor];
    				break;

					//Redo deletion
    			case 2:
					// Removes the layer again by its recorded z index.
					LayerStore.removeLayer(layerIndexes[cursor]);
					break;
					
					//Redo reordering
    			case 3:
    				// e.g. order 2 to 5 gives indexDiff 3: the layers findLayerIndex returns for
    				// 3, 4 and 5 each drop one and the layer returns to 5.
    				int indexDiff = layerIndexes[cursor] - orders[cursor];
					if( indexDiff > 0 )
					{
						for( int j=1; j<=indexDiff; j++ )
						{
							int nextIndex = LayerStore.findLayerIndex(orders[cursor]+j);
							LayerStore.layers[nextIndex].zIndex --;
						}
					}else if( indexDiff < 0 )
					{
						for( int j=-1; j>=indexDiff; j-- )
						{
							int nextIndex = LayerStore.findLayerIndex(orders[cursor]+j);
							LayerStore.layers[nextIndex].zIndex ++;
						}
					}
					LayerStore.layers[layerIds[cursor]].zIndex = layerIndexes[cursor];
					break;
    		}
    		// Reaching the slot where undoing began means every undone step is back, so redo is
    		// switched off.
    		if( lastApplied == cursor ) lastApplied = -1;
    	}
	}
}
