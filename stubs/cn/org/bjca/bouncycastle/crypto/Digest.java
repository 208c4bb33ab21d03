/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.crypto;

/** A message digest; bcprov digests serve once they declare this type. */
public interface Digest extends org.bouncycastle.crypto.Digest {
}
