/*
 * Stand-in for the vendor card-OCR engine's parameter ids (com.idcard.TParam): the one the code sets.
 */
package com.idcard;

public enum TParam {
    T_SET_RECMODE
}
