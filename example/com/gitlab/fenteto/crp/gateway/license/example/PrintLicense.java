/*
 * Loads the licences and prints the one that was kept, or a notice when none passed. The baseDir
 * system property must be set before running.
 */
package com.gitlab.fenteto.crp.gateway.license.example;

import com.gitlab.fenteto.crp.gateway.license.CRPGatewayLicense;
import com.gitlab.fenteto.crp.gateway.license.LicenseInfo;

/**
 * Example caller: loads the licences under -DbaseDir=... and prints the one kept.
 */
public class PrintLicense {

    public static void main(String[] args) throws Exception {
        CRPGatewayLicense.loadApplicationLicense();
        // The load hands back nothing and publishes its result only through this static field, so
        // the field is read after the call; null means no licence was kept.
        LicenseInfo info = CRPGatewayLicense.licenseInfo;
        if (info == null) {
            System.out.println("No valid licence is loaded");
        } else {
            System.out.println("Loaded licence: " + info + ", key " + info.getLicenseKey());
        }
    }
}
