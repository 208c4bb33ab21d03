/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.a;

/** An object identifier (bcprov ASN1ObjectIdentifier). */
public class ag extends org.bouncycastle.asn1.ASN1ObjectIdentifier {
    public ag(String identifier) {
        super(identifier);
    }
}
