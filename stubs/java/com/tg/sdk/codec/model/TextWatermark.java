/*
 * Stand-in for the vendor MP4 codec's text watermark (com.tg.sdk.codec.model.TextWatermark). The
 * stand-in codec does not draw it; it only keeps what MPFFMpegLib sets.
 */
package com.tg.sdk.codec.model;

public class TextWatermark {
    private final int textSize;
    private final int textColor;
    private final int x;
    private final int y;
    private final int style;
    private volatile String text;

    public TextWatermark(int textSize, int textColor, int x, int y, int style) {
        this.textSize = textSize;
        this.textColor = textColor;
        this.x = x;
        this.y = y;
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }
}
