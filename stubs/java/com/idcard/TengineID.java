/*
 * Stand-in for the vendor card-OCR engine's engine ids (com.idcard.TengineID): the one the code uses.
 */
package com.idcard;

public enum TengineID {
    TIDBANK
}
