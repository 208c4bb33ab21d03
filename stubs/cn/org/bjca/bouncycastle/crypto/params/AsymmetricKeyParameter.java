/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.crypto.params;

import cn.org.bjca.bouncycastle.crypto.CipherParameters;

/** Holds a bcprov key. */
public class AsymmetricKeyParameter implements CipherParameters {
    private final org.bouncycastle.crypto.params.AsymmetricKeyParameter key;

    public AsymmetricKeyParameter(org.bouncycastle.crypto.params.AsymmetricKeyParameter key) {
        this.key = key;
    }

    public boolean isPrivate() {
        return key.isPrivate();
    }

    public org.bouncycastle.crypto.params.AsymmetricKeyParameter getKey() {
        return key;
    }
}
