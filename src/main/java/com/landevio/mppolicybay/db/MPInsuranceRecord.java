/*
 * Mirrors one mp_insurance_record row, with every column held as a String.
 */
package com.landevio.mppolicybay.db;

public class MPInsuranceRecord {

    /**
     * These are codes for the status field. The values jump from 1 to 9, so compare them against
     * these constants rather than by number order.
     */
    public static final String STATE_ON_CREATE = "0";
    public static final String STATE_ON_SUBMIT = "1";
    public static final String STATE_SUBMIT = "9";

    public String Id;
    public String insuredUserId;
    public String insuredName;
    public String policyId;
    public String insuranceType;
    public String insuranceCompany;
    public String insuranceCity;
    public String submitUser;
    public String createDate;
    public String submitDate;
    public String status;
    public String ext1;
    public String ext2;
    public String ext3;


    public MPInsuranceRecord() {}
}
