/*
 * Stand-in for the vendor MP4 codec's frame rotation (com.tg.sdk.codec.model.Rotation): clockwise
 * quarter turns, in order.
 */
package com.tg.sdk.codec.model;

public enum Rotation {
    Rotation_0,
    Rotation_90,
    Rotation_180,
    Rotation_270
}
