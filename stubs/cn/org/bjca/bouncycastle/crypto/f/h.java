/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.crypto.f;

import cn.org.bjca.bouncycastle.crypto.params.AsymmetricKeyParameter;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;

/** An SM2 public key. */
public class h extends AsymmetricKeyParameter {
    public h(ECPublicKeyParameters key) {
        super(key);
    }
}
