/*
 * Drag-handling View that keeps the drag position in left and top. A press counts only if it falls
 * in a 40-pixel box at that position, widened by 20 pixels on each side. Later move, up and cancel
 * events shift the position by the finger's offset from where it first pressed. Each event redraws
 * the view.
 */
package com.pririra.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DraggableView extends View 
{
	private static final String TAG = "Draggable";
	private float offsetX, offsetY;
	private float left = 0.0f;
	private float top = 0.0f;

	public DraggableView(Context context) 
	{
		this(context, null);
	}

	public DraggableView( Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		Paint pt = new Paint();
		// background
		pt.setColor( Color.WHITE );
		pt.setAntiAlias( true );
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		
		System.out.println("Draggable onTouchEvent");
		
		if( action == MotionEvent.ACTION_DOWN )
		{
			// With left=0 and top=0, a press counts only when -20<x<60 and -20<y<60. A press at
			// (30,10) stores offsets 30 and 10.
			if ((left - 20 < x && x < left + 40 + 20) 
					&& (top - 20 < y && y < top + 40 + 20)) 
			{
				offsetX = x - left;
				offsetY = y - top;
			}
			else // touch out of view 
			{
				// Returning false on a missed press means this view receives no further events of
				// that gesture.
				return false;
			}
		} 
		else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) 
		{
			// Continuing the example, a move to (50,40) sets left=20 and top=30.
			left = x - offsetX;
			top = y - offsetY;
			if (action == MotionEvent.ACTION_UP) {
				Log.v(TAG, "stop left=" + left + " top=" + top);
			}
		}

		invalidate();
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) 
	{
		// The canvas shifts vertically by the stored grab offset before the default drawing runs.
		canvas.translate( 0, offsetY );
		
		super.onDraw(canvas);
	}

}
