/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.asn1.x509;

import cn.org.bjca.bouncycastle.a.ag;

public interface X509ObjectIdentifiers {
    ag id_SHA1 = new ag(org.bouncycastle.asn1.x509.X509ObjectIdentifiers.id_SHA1.getId());
}
