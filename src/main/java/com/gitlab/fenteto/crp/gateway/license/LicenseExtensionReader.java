package com.gitlab.fenteto.crp.gateway.license;

import java.security.cert.X509Certificate;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Utility class for reading custom extensions from X.509 certificates.
 * Uses Extended Key Usage extension for license limitations.
 */
@Slf4j
public class LicenseExtensionReader {

    private LicenseExtensionReader() {
        // Utility class
    }
    
    // Custom OID for testing-only environment
    private static final String TESTING_ONLY_OID = "1.3.6.1.4.1.10000.1";
    
    // Custom OID for realtime channel enabled
    private static final String REALTIME_CHANNEL_ENABLED_OID = "1.3.6.1.4.1.20000.1";

    /**
     * Extract all license limitations from certificate's Extended Key Usage extension.
     *
     * @param cert the X509Certificate to read from
     * @return LicenseLimitations with determined values
     */
    public static LicenseLimitations extractLimitations(X509Certificate cert) {
        // A null certificate yields realtime disabled and all environments.
        if (cert == null) {
            log.warn("Certificate is null, using default limitations");
            return new LicenseLimitations(false, LicenseInfo.EnvironmentType.ALL_ENVIRONMENTS);
        }
        
        // A certificate without the OIDs grants no realtime channel and no environment
        // restriction.
        boolean realtimeChannelEnabled = false;
        LicenseInfo.EnvironmentType environmentType = LicenseInfo.EnvironmentType.ALL_ENVIRONMENTS;
        
        // If the extension cannot be decoded, getExtendedKeyUsage throws, and the defaults set
        // above are returned.
        try {
            // Get Extended Key Usage extension
            List<String> extendedKeyUsage = cert.getExtendedKeyUsage();
            // getExtendedKeyUsage returns null when the certificate has no Extended Key Usage
            // extension.
            if (extendedKeyUsage != null) {
                log.debug("Found Extended Key Usage extension with {} OIDs", extendedKeyUsage.size());
                
                // Unknown OIDs are ignored. Order and duplicates do not change the result.
                for (String oid : extendedKeyUsage) {
                    if (TESTING_ONLY_OID.equals(oid)) {
                        environmentType = LicenseInfo.EnvironmentType.TESTING_ONLY;
                        log.debug("Found OID {} in Extended Key Usage - Testing Only", TESTING_ONLY_OID);
                    } else if (REALTIME_CHANNEL_ENABLED_OID.equals(oid)) {
                        realtimeChannelEnabled = true;
                        log.debug("Found OID {} in Extended Key Usage - Realtime Channel Enabled", REALTIME_CHANNEL_ENABLED_OID);
                    }
                }
            } else {
                log.debug("Extended Key Usage extension not found or empty, using defaults");
            }
            
        } catch (Exception e) {
            // Only the message is logged, not the stack trace.
            log.warn("Failed to extract license limitations from Extended Key Usage extension, using defaults: {}", 
                    e.getMessage());
        }
        
        log.info("Extracted license limitations from Extended Key Usage - Realtime Channel: {}, Environment: {}", 
                realtimeChannelEnabled ? "Enabled" : "Disabled", environmentType);
        
        return new LicenseLimitations(realtimeChannelEnabled, environmentType);
    }
    
    /**
     * Container for all license limitations
     */
    @Getter
    public static class LicenseLimitations {
        private final boolean realtimeChannelEnabled;
        private final LicenseInfo.EnvironmentType environmentType;
        
        public LicenseLimitations(boolean realtimeChannelEnabled, LicenseInfo.EnvironmentType environmentType) {
            this.realtimeChannelEnabled = realtimeChannelEnabled;
            this.environmentType = environmentType;
        }
    }
}
