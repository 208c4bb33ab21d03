/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.asn1.x509;

import cn.org.bjca.bouncycastle.a.ag;

import org.bouncycastle.asn1.ASN1Encodable;

public class AlgorithmIdentifier extends org.bouncycastle.asn1.x509.AlgorithmIdentifier {
    public AlgorithmIdentifier(ag algorithm, ASN1Encodable parameters) {
        super(algorithm, parameters);
    }
}
