/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.asn1.pkcs;

import cn.org.bjca.bouncycastle.a.ag;

public interface PKCSObjectIdentifiers {
    ag md2 = new ag(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.md2.getId());
    ag md4 = new ag(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.md4.getId());
    ag md5 = new ag(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.md5.getId());
}
