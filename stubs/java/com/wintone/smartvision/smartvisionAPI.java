/*
 * Stand-in for the vendor text-recognition engine (com.wintone.smartvision.smartvisionAPI) that
 * com.kernal.smartvisionocr.RecogOpera drives; the engine can't be had here. Only the members
 * RecogOpera calls. Its start-up carries the engine's licence check, which stays in force: it always
 * refuses, and an engine that did not start recognises nothing.
 */
package com.wintone.smartvision;

public class smartvisionAPI {
    /** Code of a refused engine start-up; the stand-in never grants one. */
    public static final int LICENCE_REFUSED = -1;

    /** Refuses whatever directory and key it is given. */
    public int svInitOcrEngine(String engineDir, String key) {
        return LICENCE_REFUSED;
    }

    public void svUninitOcrEngine() {
    }

    public void svSetROI(int[] regionPos, int width, int height) {
    }

    public void svLoadStreamNV21(byte[] nv21, int width, int height) {
    }

    public void svLoadImageFile(String imagePath) {
    }

    public void svAddTemplateFile(String templatePath) {
    }

    public void svSetCurrentTemplate(String templateId) {
    }

    public void svRemoveTemplate(String templateId) {
    }

    public void svSaveImage(String fileName) {
    }

    public void svRemoveAllTemplates() {
    }

    /** The engine never started, so recognition fails with the refusal. */
    public int svRecognize() {
        return LICENCE_REFUSED;
    }

    /** Nothing was recognised; RecogOpera trims the text, so it is empty rather than null. */
    public String svGetResults(int[] nCharCount) {
        return "";
    }

    public void svGetResLinePos(int[] leftUpPoint, int[] rightDownPoint) {
    }

    public void svSaveImageResLine(String fileName) {
    }
}
