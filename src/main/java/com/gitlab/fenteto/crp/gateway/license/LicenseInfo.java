/*
 * Holds one accepted license's holder, participant code, expiry instant, realtime-channel flag and
 * environment scope. From these it derives a license key, a validity check against the current
 * time and a host list. Lombok @Data generates getters, equals, hashCode and toString; all fields
 * are final, so it generates no setters.
 */
package com.gitlab.fenteto.crp.gateway.license;

import java.text.MessageFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.Data;

@Data
public class LicenseInfo {
    
    public enum EnvironmentType {
        TESTING_ONLY,
        ALL_ENVIRONMENTS
    }
    
    private final String licensedTo;
    private final String participantCode;
    private final Instant licensedUntil;
    private final boolean realtimeChannelEnabled;
    private final EnvironmentType environmentType;

    // Defaults to realtime enabled and all environments
    public LicenseInfo(String licensedTo, String participantCode, Instant licensedUntil) {
        this(licensedTo, participantCode, licensedUntil, true, EnvironmentType.ALL_ENVIRONMENTS);
    }

    // Full constructor
    public LicenseInfo(String licensedTo, String participantCode, Instant licensedUntil, boolean realtimeChannelEnabled, EnvironmentType environmentType) {
        this.licensedTo = licensedTo;
        this.participantCode = participantCode;
        this.licensedUntil = licensedUntil;
        this.realtimeChannelEnabled = realtimeChannelEnabled;
        // A null type falls back to ALL_ENVIRONMENTS, so only an explicit TESTING_ONLY limits the
        // license.
        this.environmentType = environmentType != null ? environmentType : EnvironmentType.ALL_ENVIRONMENTS;
    }

    public String getLicenseKey() {
        String name = licensedTo.replaceAll(" ", "");
        // The date is formatted in the JVM's default zone, so the same expiry instant can give a
        // different key on hosts in other zones.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault());
        String until = formatter.format(licensedUntil);
        // For example, code "P1" with holder "A B" gives "P1-AB-" followed by the yyyyMMdd expiry.
        return MessageFormat.format("{0}-{1}-{2}", participantCode, name, until);
    }

    public boolean isValid() {
        // The check is strictly before, so the license is already invalid at the exact expiry
        // instant.
        return Instant.now().isBefore(licensedUntil);
    }
    
    public boolean isTestingOnlyEnvironment() {
        return environmentType == EnvironmentType.TESTING_ONLY;
    }
    
    public List<String> getAllowedCrpHosts() {
        if (isTestingOnlyEnvironment()) {
            return List.of("https://api-mem.crp.iclnet2.hk");
        } else {
            // Licenses for all environments get an empty list.
            return List.of();
        }
    }
    
}
