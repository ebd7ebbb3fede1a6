/*
 * Darkens everything except a central rectangle by painting four translucent black bands (top,
 * left, right, bottom) around it, leaving a clear window in the middle of the view.
 */
package com.jalnorio.imooc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {
	

	public ClipView(Context context) {
		super(context);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		
        Paint paint = new Paint(); 
        paint.setColor(0xAA000000);
        
        //top
        canvas.drawRect(0, 0, width, height/4, paint);
        // The side bands stop at a window h/2 wide, centred horizontally, and running vertically
        // from h/4 to 2h/3. With integer division, width 1080 and height 1920 give a window from x
        // 60 to 1020 and y 480 to 1280.
        canvas.drawRect(0, height/4, (width-height/2)/2, height*2/3, paint);
        canvas.drawRect((height/2+width)/2, height/4, width, height*2/3, paint);
        canvas.drawRect(0, height*2/3, width, height, paint);
	}

}
