/*
 * Stand-in for the vendor card-OCR engine's result field ids (com.idcard.TFieldID): the two the code reads.
 */
package com.idcard;

public enum TFieldID {
    TBANK_NAME,
    TBANK_NUM
}
