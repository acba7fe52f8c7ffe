/*
 * Stand-in for the vendor MP4 codec's image watermark (com.tg.sdk.codec.model.ImageWatermark). The
 * stand-in codec does not draw it.
 */
package com.tg.sdk.codec.model;

import android.graphics.Bitmap;

public class ImageWatermark {
    private final Bitmap bitmap;

    public ImageWatermark(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
