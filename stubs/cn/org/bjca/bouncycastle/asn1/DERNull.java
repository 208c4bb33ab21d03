/*
 * Stand-in for the vendor's repackaged crypto library (cn.org.bjca.bouncycastle, obfuscated names):
 * only the members this project calls, handing the work on to bcprov-jdk18on.
 */
package cn.org.bjca.bouncycastle.asn1;

/** The ASN.1 NULL value. */
public final class DERNull {
    public static final org.bouncycastle.asn1.DERNull INSTANCE = org.bouncycastle.asn1.DERNull.INSTANCE;
}
