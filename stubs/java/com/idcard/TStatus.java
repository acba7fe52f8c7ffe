/*
 * Stand-in for the vendor card-OCR engine's status codes (com.idcard.TStatus): the two the code tests.
 */
package com.idcard;

public enum TStatus {
    TR_OK,
    TR_TIME_OUT
}
