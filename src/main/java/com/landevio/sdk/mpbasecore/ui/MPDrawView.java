/*
 * Draws a green outline, 4 pixels wide, around the rectangle passed to drawLine. Each call
 * replaces the previous rectangle and asks for a redraw.
 */
package com.landevio.sdk.mpbasecore.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Face frame: draws the rectangle last given to drawLine, in this view's coordinates.
 */
public class MPDrawView extends View {
    private final Paint mPaint = new Paint();
    private final Rect mRect = new Rect();

    public MPDrawView(Context context) {
        this(context, null);
    }

    public MPDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    public void drawLine(int left, int top, int right, int bottom) {
        mRect.set(left, top, right, bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty rectangle draws nothing, so the view starts blank. This covers the initial
        // all-zero one and any with left >= right or top >= bottom, for example (10, 10, 10, 50).
        if (!mRect.isEmpty()) {
            canvas.drawRect(mRect, mPaint);
        }
    }
}
