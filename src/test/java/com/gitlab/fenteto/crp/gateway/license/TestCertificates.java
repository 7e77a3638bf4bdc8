package com.gitlab.fenteto.crp.gateway.license;

import java.io.InputStream;
import java.security.cert.X509Certificate;

import com.gitlab.vincenthung.commons.security.certificate.reader.CertificateDetail;
import com.gitlab.vincenthung.commons.security.util.CertificateUtils;

/**
 * Self-signed test certificates, none of them the licence CA:
 * limits.pem (CN=P1, O=Org A, EKU testing-only and realtime, expires 2126) and
 * plain.pem (CN=P2, O=Org B, no EKU, expires 2036).
 */
final class TestCertificates {

    private TestCertificates() {
    }

    static X509Certificate load(String name) throws Exception {
        try (InputStream in = TestCertificates.class.getClassLoader().getResourceAsStream(name)) {
            return (X509Certificate) CertificateUtils.loadCertificate(in, "X509");
        }
    }

    static CertificateDetail detail(String name) throws Exception {
        return new CertificateDetail(load(name).getEncoded());
    }
}
