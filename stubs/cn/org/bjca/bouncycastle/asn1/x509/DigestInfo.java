/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.asn1.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;

public class DigestInfo {
    private final org.bouncycastle.asn1.x509.DigestInfo info;

    public DigestInfo(AlgorithmIdentifier algId, byte[] digest) {
        info = new org.bouncycastle.asn1.x509.DigestInfo(algId, digest);
    }

    /** The DER encoding. */
    public byte[] b() {
        try {
            return info.getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
