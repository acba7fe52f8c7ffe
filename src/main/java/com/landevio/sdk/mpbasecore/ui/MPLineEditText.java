/*
 * Draws a gray line, 2 pixels wide, along the bottom edge of an EditText after its normal content.
 */
package com.landevio.sdk.mpbasecore.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Underlined input box: an EditText drawn with a line under its text.
 */
public class MPLineEditText extends EditText {
    private final Paint mLinePaint = new Paint();

    public MPLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is shifted by the scroll offset, so adding getScrollX and getScrollY keeps
        // the line on the visible bottom edge while the text scrolls.
        int y = getHeight() - 1 + getScrollY();
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mLinePaint);
    }
}
