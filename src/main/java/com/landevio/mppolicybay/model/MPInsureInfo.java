/*
 * Carries an insurance policy's number, holder, time, type and company name.
 */
package com.landevio.mppolicybay.model;

public class MPInsureInfo {

    public String insureNum;
    public String insureHolder;
    public String insureTime;
    public String insureType;
    public String companyName;
}
