package com.gitlab.fenteto.crp.gateway.license;

import com.gitlab.vincenthung.commons.security.certificate.reader.CertificateDetail;
import com.gitlab.vincenthung.commons.security.util.CertificateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.StandardEnvironment;

@Slf4j
public class CRPGatewayLicense {
    
    /**
     * Stays null until a signed license is stored. Each accepted license replaces the whole object
     * rather than changing it.
     */
    public static LicenseInfo licenseInfo;

    public static final Certificate CA_CERT;

    public static final String CRP_GATEWAY_LICENSE_DIRECTORY = "${baseDir}/license";

    public static final String LICENSE_EXTENSION = ".license";

    static {
        // Held in a local so the final field is assigned exactly once. If loading fails, CA_CERT
        // stays null and every license is then rejected.
        Certificate caCert = null;
        try {
            caCert = CertificateUtils.loadCertificate(CRPGatewayLicense.class.getClassLoader()
                .getResourceAsStream("license-ca.crt"), "X509");
        } catch (CertificateException ce) {
            log.error("Failed to load CA certificate for CRP Gateway License", ce);
        }
        CA_CERT = caCert;
    }
    
    private CRPGatewayLicense() {
        // private constructor for utility class
    }

    /**
     * Load the license certificates from the license directory and keep the latest valid one
     */
    public static void loadApplicationLicense() throws Exception {
        // StandardEnvironment resolves baseDir from JVM system properties or environment
        // variables. An unresolvable placeholder is left in the path as-is.
        String licenseDirName = new StandardEnvironment().resolvePlaceholders(CRP_GATEWAY_LICENSE_DIRECTORY);
        File dir = new File(licenseDirName);
        // A missing directory is not an error: nothing is loaded and licenseInfo keeps its value.
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                log.error("The path {} cannot be a file, it should be a directory for storing the licenses", licenseDirName);
                return;
            }
           // Get the list of license files in the directory 
           List<File> files = List.of();
           // Files.walk also descends into subdirectories. The stream holds open directory
           // handles, so it must be closed. If listing fails, files stays empty.
           try (Stream<Path> filesInPath = Files.walk(dir.toPath())) {
                files = filesInPath
                    .filter(file -> Files.isRegularFile(file))
                    .filter(p -> p.getFileName().toString().endsWith(LICENSE_EXTENSION))
                    .map(path -> path.toFile())
                    .toList();
            } catch (Exception e) {
                log.error("Failed to list files in directory: {}", licenseDirName, e);
            }
            // Load and validate the license certificate of each license file
            for (File file : files) {
                // Each file is handled on its own, so one unreadable or unsigned file is logged
                // and skipped without stopping the rest.
                try (FileInputStream fis = new FileInputStream(file)) {
                    Certificate cert = CertificateUtils.loadCertificate(fis, "X509");
                    if (validateCertificateLicense(cert)) {
                        CertificateDetail detail = new CertificateDetail(cert.getEncoded());
                        storeLatestCertificate(detail);
                    }
                } catch (Exception e) {
                    log.error("Failed to load or validate license certificate from file: {}", file.getAbsolutePath(), e);
                }
            }
        }
    }

    /**
     * Validate the license certificate by checking if it is signed by the CA certificate
     * @param cert the Certificate to be validated
     * @return true if the certificate is valid, false otherwise
     */
    public static boolean validateCertificateLicense(Certificate cert) {
        if (CA_CERT == null) {
            log.error("CA certificate is not loaded, cannot validate the license certificate");
            return false;
        }
        // The CA certificate itself is refused as a license. Only certificates it signed are
        // accepted.
        if (cert == null || cert.equals(CA_CERT)) {
            log.warn("Certificate is null or equals to CA certificate, not valid for license");
            return false;
        }
        try {
            // Only the signature is checked here. The certificate's own validity dates are not.
            cert.verify(CA_CERT.getPublicKey());
        } catch (Exception e) {
            log.error("Failed to verify the license certificate with CA certificate", e);
            return false;
        }
        return true;
    }

    /**
     * Store the CertificateDetail object unless it expires before the current license
     * @param detail the CertificateDetail to be checked and stored
     */
    public static void storeLatestCertificate(CertificateDetail detail) {
        // Keeps the license with the latest expiry. An equal expiry still replaces the current
        // one, so with ties the file processed last wins.
        if (licenseInfo == null || !detail.getValidUntil().toInstant().isBefore(licenseInfo.getLicensedUntil())) {
            // Determine realtime channel enabled status from certificate extension
            boolean realtimeChannelEnabled = true; // Default to enabled
            // These defaults survive only when the detail carries no X509 certificate. Otherwise
            // the values read from the extension replace them.
            LicenseInfo.EnvironmentType environmentType = LicenseInfo.EnvironmentType.ALL_ENVIRONMENTS; // Default to all environments
            
            // Try to extract the license limitations from the certificate's Extended Key Usage extension
            X509Certificate cert = detail.getCertificate();
            if (cert != null) {
                // Get license limitations using Extended Key Usage
                LicenseExtensionReader.LicenseLimitations limitations = LicenseExtensionReader.extractLimitations(cert);
                realtimeChannelEnabled = limitations.isRealtimeChannelEnabled();
                environmentType = limitations.getEnvironmentType();
            }
            
            // The organisation name becomes licensedTo and the common name becomes
            // participantCode.
            licenseInfo = new LicenseInfo(detail.getOrgName(), detail.getCommonName(), 
                detail.getValidUntil().toInstant(), realtimeChannelEnabled, environmentType);
        }
    }

}
