/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.crypto;

public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
