/*
 * Holds the text fields of an identity card: name, sex, nation, birth, address, number, issuing
 * unit and validity.
 */
package com.landevio.mppolicybay.model;

public class MPIdCardInfo {

    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String num;
    public String issueUnit;
    public String validDate;
}
