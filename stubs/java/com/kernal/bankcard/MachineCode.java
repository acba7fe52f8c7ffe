/*
 * Stand-in for the vendor bank-card SDK's machine-code builder (com.kernal.bankcard.MachineCode).
 * It makes no code: the stand-in's authorisations refuse whatever machine code they get.
 */
package com.kernal.bankcard;

public class MachineCode {
    public String MachineNO(String version, String deviceId, String androidId, String simId) {
        return "";
    }
}
