/*
 * Tests the licence loader's refusal path and its rule of keeping the licence that expires last.
 * The loader works through static state and the baseDir system property, which every test would
 * otherwise leave behind for the next one, so reset clears licenseInfo and baseDir after each
 * test.
 */
package com.gitlab.fenteto.crp.gateway.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CRPGatewayLicenseTest {

    @AfterEach
    void reset() {
        CRPGatewayLicense.licenseInfo = null;
        System.clearProperty("baseDir");
    }

    @Test
    void refusesEveryLicenceWithoutTheIssuerCertificate(@TempDir Path baseDir) throws Exception {
        // One real certificate goes a folder below license and a non-certificate file goes
        // directly under it. The load then meets both a nested file and unreadable content.
        Path dir = Files.createDirectories(baseDir.resolve("license/sub"));
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("limits.pem")) {
            Files.copy(in, dir.resolve("a.license"));
        }
        Files.writeString(dir.getParent().resolve("b.license"), "not a certificate");
        System.setProperty("baseDir", baseDir.toString());

        CRPGatewayLicense.loadApplicationLicense();

        // No issuer certificate is loaded here, so validation refuses both a null certificate and
        // a well-formed one, and no licence is kept.
        assertNull(CRPGatewayLicense.CA_CERT);
        assertNull(CRPGatewayLicense.licenseInfo);
        assertFalse(CRPGatewayLicense.validateCertificateLicense(null));
        assertFalse(CRPGatewayLicense.validateCertificateLicense(TestCertificates.load("limits.pem")));
    }

    @Test
    void keepsTheLicenceThatExpiresLast() throws Exception {
        // Calls the selection directly, without the file load, so only the keep-the-latest rule is
        // exercised. plain.pem expires before limits.pem, so the second call replaces the first
        // and the third changes nothing.
        CRPGatewayLicense.storeLatestCertificate(TestCertificates.detail("plain.pem"));
        assertEquals("Org B", CRPGatewayLicense.licenseInfo.getLicensedTo());

        CRPGatewayLicense.storeLatestCertificate(TestCertificates.detail("limits.pem"));
        LicenseInfo later = CRPGatewayLicense.licenseInfo;
        assertEquals("Org A", later.getLicensedTo());
        assertEquals("P1", later.getParticipantCode());
        // The licensed-until instant is the certificate's notAfter converted to an Instant.
        assertEquals(TestCertificates.load("limits.pem").getNotAfter().toInstant(), later.getLicensedUntil());
        // Both flags come from the extended key usages in limits.pem.
        assertTrue(later.isRealtimeChannelEnabled());
        assertTrue(later.isTestingOnlyEnvironment());

        CRPGatewayLicense.storeLatestCertificate(TestCertificates.detail("plain.pem"));
        // assertSame shows that an earlier-expiring certificate leaves the very same object in
        // place, not a replacement.
        assertSame(later, CRPGatewayLicense.licenseInfo);
    }
}
