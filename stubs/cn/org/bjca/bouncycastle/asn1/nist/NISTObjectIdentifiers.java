/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.asn1.nist;

import cn.org.bjca.bouncycastle.a.ag;

public interface NISTObjectIdentifiers {
    ag id_sha224 = new ag(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha224.getId());
    ag id_sha256 = new ag(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha256.getId());
    ag id_sha384 = new ag(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha384.getId());
    ag id_sha512 = new ag(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha512.getId());
}
