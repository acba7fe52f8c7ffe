/*
 * Stand-in for the vendor bank-card SDK's authorisation request (com.kernal.bankcard.AuthParameterMessage).
 * Only the fields com.kernal.bankcard.AuthService reads.
 */
package com.kernal.bankcard;

public class AuthParameterMessage {
    public String sn;
    public String datefile;
    public String devcode;
    public String authfile;
    public String versionfile;
    public String idtype;
    public String server;
}
