/*
 * Covers LicenseInfo's key format, its expiry check and the list of hosts a licence allows.
 */
package com.gitlab.fenteto.crp.gateway.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.gitlab.fenteto.crp.gateway.license.LicenseInfo.EnvironmentType;

class LicenseInfoTest {

    @Test
    void licenseKeyJoinsCodeNameWithoutSpacesAndLocalExpiryDay() {
        // Noon in the system zone keeps the expected calendar day stable, since the key uses the
        // local expiry day. Spaces in the name are dropped, so "Org A B" becomes "OrgAB".
        Instant until = LocalDate.of(2031, 3, 9).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant();
        assertEquals("P1-OrgAB-20310309", new LicenseInfo("Org A B", "P1", until).getLicenseKey());
    }

    @Test
    void isValidOnlyBeforeLicensedUntil() {
        assertTrue(new LicenseInfo("Org", "P1", Instant.now().plus(Duration.ofHours(1))).isValid());
        // One second in the past already counts as expired. The hour ahead keeps the first case
        // well clear of the time the test takes to run.
        assertFalse(new LicenseInfo("Org", "P1", Instant.now().minusSeconds(1)).isValid());
    }

    @Test
    void onlyTestingOnlyLicencesGetTheFixedHost() {
        Instant until = Instant.now();
        assertEquals(List.of("https://api-mem.crp.iclnet2.hk"),
                new LicenseInfo("Org", "P1", until, false, EnvironmentType.TESTING_ONLY).getAllowedCrpHosts());
        // A licence built with the short constructor gets an empty list, not null.
        assertEquals(List.of(), new LicenseInfo("Org", "P1", until).getAllowedCrpHosts());
    }
}
