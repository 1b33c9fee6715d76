/*
 * Text view that, after normal text drawing, paints a thin vertical line near its right edge as a
 * column divider; the line is white when the id given at construction is -1 and black for any
 * other id.
 */
package com.talvenix.generaltracking.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

public class BorderedTextView extends TextView{
	private Paint paint = new Paint();
	private int id;
	
    public BorderedTextView(Context context, int id) {
        super(context);
        this.id = id;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(id==-1)
        	paint.setColor(Color.WHITE);
        else
        	paint.setColor(Color.BLACK);
        
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        // x is width-4, e.g. 96 on a 100px-wide view, so the line sits 4px inside the right edge;
        // height+2 just runs past the bottom.
        int height = getHeight()+2;
        int width = getWidth()-4;
        canvas.drawLine(width, 0, width, height, paint); //right border
    }
}
