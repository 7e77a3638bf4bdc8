// Stand-in for the commons-security library (not served by Maven Central): only the member
// this project calls, written from its callers.
package com.gitlab.vincenthung.commons.security.util;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class CertificateUtils {

    private CertificateUtils() {
    }

    /** The certificate (PEM or DER) read from the stream; a null stream throws CertificateException. */
    public static Certificate loadCertificate(InputStream in, String type) throws CertificateException {
        return CertificateFactory.getInstance(type).generateCertificate(in);
    }
}
