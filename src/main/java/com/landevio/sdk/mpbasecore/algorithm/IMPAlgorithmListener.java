package com.landevio.sdk.mpbasecore.algorithm;

/**
 * Algorithm callbacks: the facade asks for the init param once in initAlgorithm and reports each result
 * on the thread that ran executeAlgorithm.
 */
public interface IMPAlgorithmListener {

    MPAlgorithmInitParam onAlgorithmInit();

    /**
     * The return value is not read by the facades.
     */
    int onAlgorithmFinished(MPAlgorithmResult result);
}
