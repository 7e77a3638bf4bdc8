// Stand-in for the commons-security library (not served by Maven Central): only the members
// this project calls, written from its callers.
package com.gitlab.vincenthung.commons.security.certificate.reader;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import com.gitlab.vincenthung.commons.security.util.CertificateUtils;

public class CertificateDetail {

    private final X509Certificate certificate;

    public CertificateDetail(byte[] encoded) throws CertificateException {
        certificate = (X509Certificate) CertificateUtils.loadCertificate(new ByteArrayInputStream(encoded), "X.509");
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Date getValidUntil() {
        return certificate.getNotAfter();
    }

    public String getCommonName() {
        return subjectAttribute("CN");
    }

    public String getOrgName() {
        return subjectAttribute("O");
    }

    /** The value of the subject's attribute of the given type, or null where absent. */
    private String subjectAttribute(String type) {
        try {
            for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
                if (rdn.getType().equalsIgnoreCase(type)) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
