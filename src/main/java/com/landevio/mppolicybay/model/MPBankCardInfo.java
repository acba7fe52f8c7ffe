/*
 * Holds one bank card's image path, bank, type, number and OCR data; selected starts false.
 */
package com.landevio.mppolicybay.model;

public class MPBankCardInfo {

    public String imagePath;
    public String bankName;
    public String cardType;
    public String cardNum;
    public boolean selected = false;
    public String refId;
    public String ocrCode;
}
