/*
 * Turns raw MotionEvents into static gesture state read elsewhere: start and current points, a
 * stroke Path, and flags for dragging, pinching and movement. A single-finger down starts a new
 * stroke at the touch point, each move extends it and the final up adds the last point. A second
 * finger switches to pinch mode, where moves become a signed amount that changes
 * ImageEditTools.textSize, FrameOverlay's crop zoom or the selected layer's scale. On up, a touch
 * that starts and ends inside toolbar button 5 opens a text-entry dialog, and one inside layer
 * button 0 opens the save dialog. While ToolHelp.helpActive is set, touches only show help on
 * lift.
 */
package strand.app.img_editer;

import android.app.AlertDialog;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.EditText;

public class TouchHandler
{
	static boolean touching = false;
	static boolean moved = false;
	static int pointerId = 0;
	static int pointerMode = 0;	//0: single, -1:up, 1:dn
	static boolean pinching = false;
	static boolean zooming = false;
	
	static float startX = 0f;
	static float startY = 0f;
	static float currentX = 0f;
	static float currentY = 0f;
	/**
	 * Set once a move travels more than 9 from the start point or when the last finger lifts after
	 * a pinch; cleared while a drawing panel or stamp toolbar is in use.
	 */
	static boolean dragged = false;
	/**
	 * Becomes null when a second finger goes down and stays null until the next single-finger
	 * down.
	 */
	static Path strokePath = new Path();
	
	static public float getDeltaX()
	{
		return (currentX - startX);
	}

	static public float getDeltaY()
	{
		return (currentY - startY);
	}
	
	static public void resetStartPoint()
	{
		startX = currentX;
		startY = currentY;
	}
	
	/**
	 * Sleeps in steps of timeMilliSeconds until a refresh is requested or moved is set, sleeping
	 * at least once even if one already is; moved is not cleared anywhere in this class.
	 */
	static public void sleepWhileIdle( int timeMilliSeconds )
	{
		do
		{
			try
			{
			Thread.sleep(timeMilliSeconds);
			} catch (InterruptedException e)
			{
			}
		} while( ImageEditUtil.refreshRequested == false && moved == false );
	}
	
	static public boolean handleTouch(MotionEvent event)
	{
		if(ToolHelp.helpActive)
		{
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				ToolHelp.showHelpAt(event.getX(), event.getY());
			}
			// Returning false reports the event as unhandled while help is active.
			return false;
		}else
		{	
			if( event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startX = event.getX();
				startY = event.getY();
				currentX = startX;
				currentY = startY;
				moved = true;
				touching = true;
				pointerMode = 0;
				strokePath = new Path();
				strokePath.moveTo(startX, startY);
			}
			else if( event.getAction() == MotionEvent.ACTION_POINTER_DOWN 
					|| event.getAction() == (MotionEvent.ACTION_POINTER_DOWN + (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)) 
					|| event.getAction() == (MotionEvent.ACTION_POINTER_DOWN + (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)) )
			{
				// The three codes matched above are pointer-down for pointer indexes 0, 1 and 2;
				// only an extra finger arriving in single mode sets up the pinch.
				if( pointerMode == 0 )
				{
					pointerId = event.getPointerId(0);
					startX = event.getX(0);
					startY = event.getY(0);
					currentX = event.getX(0);
					currentY = event.getY(0);
					// pointerMode -1 means the first pointer is above the second on screen
					// (smaller y), 1 otherwise.
					if( startY < event.getY(1) )
						pointerMode = -1;
					else
						pointerMode = 1;
					pinching = true;
					strokePath = null;
				}
			}
			else if( event.getAction() == MotionEvent.ACTION_UP )
			{
				currentX = event.getX();
	            currentY = event.getY();
	            moved = true;
	            touching = false;
	            pointerMode = 0;
	            if( pinching )
	            {
	            	pinching = false;
	            	dragged = true;
	    			strokePath = null;
	            }else
	            {
	            	strokePath.lineTo(currentX, currentY);
	            }
				// Both start and end must fall inside the button, so a drag that leaves it does
				// not open the dialog.
				if( EditToolbar.enabled == true
						&& EditToolbar.toolButtons[5].contains(startX,startY) == true
						&& EditToolbar.toolButtons[5].contains(currentX,currentY) == true  )
				{
					// pendingText is null while the dialog is open; OK stores the typed text and
					// cancelling stores an empty string.
					ImageEditTools.pendingText = null;
					final EditText input = new EditText(ImageEditUtil.context);
					AlertDialog.Builder builder=new AlertDialog.Builder(ImageEditUtil.context);
					builder.setTitle("ABC");
					builder.setView(input);
					builder.setPositiveButton("OK", new TextConfirmListener(input) );
					builder.setOnCancelListener( new TextCancelListener() );
					builder.show();
				}
				else if( LayerButtons.enabled == true
						&& LayerButtons.layerButtons[0].contains(startX,startY) == true
						&& LayerButtons.layerButtons[0].contains(currentX,currentY) == true  )
				{
					LayerStore.showSaveDialog();
				}
			}
			else if( event.getAction() == MotionEvent.ACTION_POINTER_UP
					|| event.getAction() == (MotionEvent.ACTION_POINTER_UP + (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT))
					|| event.getAction() == (MotionEvent.ACTION_POINTER_UP + (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)) )
			{
				// Lifting an extra finger leaves single mode, but pinching stays set until the
				// last finger lifts.
				currentX = event.getX();
				currentY = event.getY();
				moved = true;
				touching = false;
				pointerMode = 0;
				if( pinching )
				{
					// dragged is cleared here but set to true again when the last finger lifts
					// with pinching still set.
					dragged = false;
				}
			}
			else if( event.getAction() == MotionEvent.ACTION_MOVE )
			{
				// Counts as a drag once the first pointer moves more than 9 on either axis, e.g.
				// from (100,100) to (105,110).
				if( Math.abs(startX - event.getX(0)) > 9 || Math.abs(startY - event.getY(0)) > 9 )
					dragged = true;
				currentX = event.getX(0);
				currentY = event.getY(0);
				// Any active drawing panel or stamp touch cancels the drag flag for this move.
				if( PenPanel.drawing || StrokeToolPanel.isPressed || PenWidthPicker.drawing || WidthPanel.drawing || StampToolbar.touching )
					dragged = false;
				// pinching is false only after a plain down, which always creates strokePath.
				if( pinching == false )
				{
			    	strokePath.lineTo(currentX, currentY);
				}
				if( pointerMode != 0 )
				{
					//pinch distance change, signed by the relative position of the second pointer
					float pointDir = 0f;
					
					// Trace: start (100,100), current (100,80), second pointer at (100,300): y
					// adds -(80-100) = 20 and x adds 0, so spreading the fingers gives a positive
					// amount.
					if( startY < event.getY(1) )
						pointDir += -(currentY - startY);
					else
						pointDir += (currentY - startY);
					if( startX < event.getX(1) )
						pointDir += -(currentX - startX);
					else
						pointDir += (currentX - startX);
					
					
					if( zooming )
					{
						// Half the pinch amount goes to text size, clamped between 2 and
						// screenWidth: pointDir 20 adds 10.
						ImageEditTools.textSize += pointDir / 2f;
						if( ImageEditTools.textSize < 2 )
							ImageEditTools.textSize = 2;
						else if( ImageEditTools.textSize > ImageEditUtil.screenWidth )
							ImageEditTools.textSize = ImageEditUtil.screenWidth;
					}else
					{
						if( FrameOverlay.cropping	)
						{
							FrameOverlay.zoomBy(pointDir);
						}else
						{
							LayerStore.scaleLayer( LayerStore.selectedIndex, pointDir );
						}
					}
				
					// Resetting the start point makes the next move report only new travel, not
					// the total since the pinch began.
					startX = currentX;
					startY = currentY;
				}
				// Set once the whole move is in, so the loop never takes one that is only partly in.
				moved = true;
			}
		}
		// Every event outside help mode is reported as handled.
		return true;
	};
}
