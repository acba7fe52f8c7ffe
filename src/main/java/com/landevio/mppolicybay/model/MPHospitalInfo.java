/*
 * Holds a numeric id and a name with insurance number, company, type and time.
 */
package com.landevio.mppolicybay.model;

public class MPHospitalInfo {

    public long id;
    public String name;
    public String insuranceNum;
    public String insuranceCompany;
    public String insuranceType;
    public String insuranceTime;

}
