/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.crypto.f;

import cn.org.bjca.bouncycastle.crypto.params.AsymmetricKeyParameter;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

/** An SM2 private key. */
public class g extends AsymmetricKeyParameter {
    public g(ECPrivateKeyParameters key) {
        super(key);
    }
}
