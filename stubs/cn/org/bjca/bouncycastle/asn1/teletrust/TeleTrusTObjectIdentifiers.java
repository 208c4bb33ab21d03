/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.asn1.teletrust;

import cn.org.bjca.bouncycastle.a.ag;

public interface TeleTrusTObjectIdentifiers {
    ag ripemd128 = new ag(org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers.ripemd128.getId());
    ag ripemd160 = new ag(org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers.ripemd160.getId());
    ag ripemd256 = new ag(org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers.ripemd256.getId());
}
