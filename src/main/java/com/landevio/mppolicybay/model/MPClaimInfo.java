/*
 * Carries a claim's policy number, company, holder, time and status as strings.
 */
package com.landevio.mppolicybay.model;

public class MPClaimInfo {

    public String policyNum;
    public String policyCompany;
    public String policyHolder;
    public String claimTime;
    public String claimStatus;
}
