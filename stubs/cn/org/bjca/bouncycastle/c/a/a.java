/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.c.a;

import org.bouncycastle.util.encoders.Base64;

/** Base64. */
public final class a {
    /** Decodes Base64 text. */
    public static byte[] a(String data) {
        return Base64.decode(data);
    }

    /** Encodes to Base64. */
    public static byte[] a(byte[] data) {
        return Base64.encode(data);
    }
}
