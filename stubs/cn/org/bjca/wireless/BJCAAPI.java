/*
 * Stand-in for the vendor's key-store SDK (cn.org.bjca.wireless.BJCAAPI), which keeps keys on a
 * device. This one keeps them in memory and does the work with the JDK's JCA. Keys are found by
 * name and usage. The user PIN starts as 12345678 and the admin PIN as 87654321; login(0, pin)
 * checks the user PIN, login(1, pin) the admin PIN, and answers 1 when right, 0 when wrong.
 * Signing algorithm 3 is SHA1withRSA.
 */
package cn.org.bjca.wireless;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;

public class BJCAAPI {
    private static BJCAAPI instance;

    private final Map<String, PrivateKey> privateKeys = new LinkedHashMap<String, PrivateKey>();
    private final Map<String, PublicKey> publicKeys = new LinkedHashMap<String, PublicKey>();
    private final Map<String, Certificate> certificates = new LinkedHashMap<String, Certificate>();
    private String userPin = "12345678";
    private String adminPin = "87654321";
    private boolean adminLoggedIn;
    private final SecureRandom random = new SecureRandom();

    public static synchronized BJCAAPI getInstance() {
        if (instance == null) {
            instance = new BJCAAPI();
        }
        return instance;
    }

    private static String id(String name, int usage) {
        return name + "#" + usage;
    }

    public boolean genRSAKey(String name, int usage, int bits) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(bits, random);
        KeyPair pair = gen.generateKeyPair();
        privateKeys.put(id(name, usage), pair.getPrivate());
        publicKeys.put(id(name, usage), pair.getPublic());
        return true;
    }

    public boolean importCertificate(String name, int usage, byte[] certificate) throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate));
        certificates.put(id(name, usage), cert);
        publicKeys.put(id(name, usage), cert.getPublicKey());
        return true;
    }

    public boolean importP12(String name, int usage, byte[] p12, byte[] password) throws Exception {
        char[] pass = new String(password).toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(p12), pass);
        for (Enumeration<String> e = store.aliases(); e.hasMoreElements();) {
            String alias = e.nextElement();
            Key key = store.getKey(alias, pass);
            if (key instanceof PrivateKey) {
                Certificate cert = store.getCertificate(alias);
                privateKeys.put(id(name, usage), (PrivateKey) key);
                publicKeys.put(id(name, usage), cert.getPublicKey());
                certificates.put(id(name, usage), cert);
                return true;
            }
        }
        return false;
    }

    public int login(int usage, String pin) {
        boolean right = pin.equals(usage == 1 ? adminPin : userPin);
        if (usage == 1) {
            adminLoggedIn = right;
        }
        return right ? 1 : 0;
    }

    public boolean changeUserPin(String oldPin, String newPin) {
        if (!userPin.equals(oldPin)) {
            return false;
        }
        userPin = newPin;
        return true;
    }

    public boolean changeAdminPin(String oldPin, String newPin) {
        if (!adminPin.equals(oldPin)) {
            return false;
        }
        adminPin = newPin;
        return true;
    }

    /** Sets a new user PIN; the admin must be logged in. */
    public boolean unLockUserPass(String newUserPin) {
        if (!adminLoggedIn) {
            return false;
        }
        userPin = newUserPin;
        return true;
    }

    /** The public key as a PKCS#1 RSAPublicKey, DER encoded. */
    public byte[] exportPubRSA(String name, int usage) throws Exception {
        RSAPublicKey key = (RSAPublicKey) find(publicKeys, name, usage);
        return new org.bouncycastle.asn1.pkcs.RSAPublicKey(key.getModulus(), key.getPublicExponent()).getEncoded();
    }

    public byte[] SignedData_Sign(String name, int usage, int alg, byte[] data) throws Exception {
        if (alg != 3) {
            throw new IllegalArgumentException("unsupported algorithm " + alg);
        }
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(find(privateKeys, name, usage));
        sig.update(data);
        return sig.sign();
    }

    public byte[] priKeyDec(String name, int usage, byte[] enc) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, find(privateKeys, name, usage));
        return cipher.doFinal(enc);
    }

    public byte[] getRandom(int len) {
        byte[] bytes = new byte[len];
        random.nextBytes(bytes);
        return bytes;
    }

    public Vector<CertInfo> getKeysList() {
        Vector<CertInfo> list = new Vector<CertInfo>();
        for (String id : publicKeys.keySet()) {
            int split = id.lastIndexOf('#');
            list.add(new CertInfo(id.substring(0, split), Integer.parseInt(id.substring(split + 1))));
        }
        return list;
    }

    public byte[] exportCertificate(String name, int usage) throws Exception {
        return find(certificates, name, usage).getEncoded();
    }

    public void finalizeBjapi() {
        adminLoggedIn = false;
    }

    private static <T> T find(Map<String, T> map, String name, int usage) {
        T value = map.get(id(name, usage));
        if (value == null) {
            throw new IllegalArgumentException("no key " + name + " for usage " + usage);
        }
        return value;
    }
}
