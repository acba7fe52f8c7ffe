/*
 * Declares an empty public class with no fields or methods.
 */
package com.landevio.sdk.mpdrivinglicenceocr.algorithm;

public class MPDrivingLicenceAlgWrapper {
}
