/*
 * Checks how licence limits are read from a certificate's extended key usage. limits.pem carries
 * both the testing-only and realtime usages. A certificate without that extension and a null
 * certificate both fall back to no realtime and all environments.
 */
package com.gitlab.fenteto.crp.gateway.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.gitlab.fenteto.crp.gateway.license.LicenseExtensionReader.LicenseLimitations;
import com.gitlab.fenteto.crp.gateway.license.LicenseInfo.EnvironmentType;

class LicenseExtensionReaderTest {

    @Test
    void readsTestingOnlyAndRealtimeFromExtendedKeyUsage() throws Exception {
        LicenseLimitations limits = LicenseExtensionReader.extractLimitations(TestCertificates.load("limits.pem"));
        assertTrue(limits.isRealtimeChannelEnabled());
        assertEquals(EnvironmentType.TESTING_ONLY, limits.getEnvironmentType());
    }

    @Test
    void withoutExtendedKeyUsageOrCertificateGrantsNoRealtimeAndAllEnvironments() throws Exception {
        // The same assertions run over both inputs, so a null certificate must return the defaults
        // rather than throw.
        for (LicenseLimitations limits : new LicenseLimitations[] {
                LicenseExtensionReader.extractLimitations(TestCertificates.load("plain.pem")),
                LicenseExtensionReader.extractLimitations(null) }) {
            assertFalse(limits.isRealtimeChannelEnabled());
            assertEquals(EnvironmentType.ALL_ENVIRONMENTS, limits.getEnvironmentType());
        }
    }
}
