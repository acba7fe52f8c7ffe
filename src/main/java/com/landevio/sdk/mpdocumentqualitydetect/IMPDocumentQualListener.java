/*
 * Listener type for document quality detection, adding nothing to IMPAlgorithmListener.
 */
package com.landevio.sdk.mpdocumentqualitydetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

public  interface IMPDocumentQualListener extends IMPAlgorithmListener
{
}
