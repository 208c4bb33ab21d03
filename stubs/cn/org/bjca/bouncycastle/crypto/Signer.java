/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.crypto;

public interface Signer {
    void init(boolean forSigning, CipherParameters param);

    void update(byte b);

    void update(byte[] in, int off, int len);

    byte[] generateSignature() throws CryptoException;

    boolean verifySignature(byte[] signature);

    void reset();
}
