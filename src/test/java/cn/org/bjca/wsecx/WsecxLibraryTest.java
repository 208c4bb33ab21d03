/*
 * Exercises the BjcaWrapper library against real keys. A PKCS#12 store, made once with the JDK
 * keytool, supplies an RSA key and certificate. Exported key requests are taken apart by a small
 * DER reader and their signatures checked. PIN handling, PIN file storage and SM2 signing with SM3
 * are tested directly. The login test changes PINs and sets them back, so later tests see the
 * starting PINs.
 */
package cn.org.bjca.wsecx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.wsecx.core.BjcaWrapper;
import cn.org.bjca.wsecx.core.SM2DigestSigner;
import cn.org.bjca.wsecx.pin.PinManager;
import cn.org.bjca.wsecx.storage.PinStorage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WsecxLibraryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] p12;
	static Certificate cert;

	@BeforeClass
	public static void makeP12() throws Exception {
		// Only a fresh temporary name is wanted; the empty file is deleted so keytool creates the
		// store itself.
		File store = File.createTempFile("wsecx", ".p12");
		store.delete();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
				"-keyalg", "RSA", "-keysize", "1024", "-dname", "CN=Test", "-alias", "t").inheritIO().start();
		// Exit code 0 means keytool made the store; its bytes are then kept in memory and the file
		// removed.
		assertEquals(0, keytool.waitFor());
		p12 = Files.readAllBytes(store.toPath());
		store.delete();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new ByteArrayInputStream(p12), "secret".toCharArray());
		cert = ks.getCertificate("t");
		// Called once before any test uses the static BjcaWrapper methods.
		BjcaWrapper.getInstance();
	}

	/** Tag, header length and content length of the DER item at i. */
	static int[] tlv(byte[] b, int i) {
		int l = b[i + 1] & 0xFF;
		// Below 0x80 the length byte is the content length itself, with a 2-byte header.
		if (l < 0x80) {
			return new int[] { 2, l };
		}
		// Otherwise its low 7 bits count the length bytes that follow, read big-endian: for 30 82
		// 01 0A, n is 2, the length 0x010A is 266 and the header is 4 bytes.
		int n = l & 0x7F, len = 0;
		for (int k = 0; k < n; k++) {
			len = (len << 8) | (b[i + 2 + k] & 0xFF);
		}
		return new int[] { 2 + n, len };
	}

	/** Checks a PKCS#10 request: its key is the RSA key of keyName and its signature verifies. */
	static void assertSignedRequest(byte[] req, String keyName, int usage) throws Exception {
		int[] outer = tlv(req, 0);
		// The outer SEQUENCE must span the whole request.
		assertEquals(req.length, outer[0] + outer[1]);
		// cri is where the request info starts, and its bytes from cri to criEnd are what the
		// signature covers.
		int cri = outer[0];
		int[] info = tlv(req, cri);
		int criEnd = cri + info[0] + info[1];
		int i = cri + info[0];
		// Skips the version and the subject name, leaving i at the subject public key info.
		for (int k = 0; k < 2; k++) {
			int[] t = tlv(req, i);
			i += t[0] + t[1];
		}
		// Steps into that SEQUENCE and over its algorithm identifier, leaving j at the BIT STRING
		// that holds the key.
		int j = i + tlv(req, i)[0];
		j += tlv(req, j)[0] + tlv(req, j)[1];
		// The extra 1 skips the BIT STRING's unused-bits byte, so key to key+keyLen is the DER RSA
		// public key itself, compared byte for byte with exportPubRSA for the same name and usage.
		int key = j + tlv(req, j)[0] + 1;
		int keyLen = tlv(req, key)[0] + tlv(req, key)[1];
		assertArrayEquals(cn.org.bjca.wireless.BJCAAPI.getInstance().exportPubRSA(keyName, usage),
				Arrays.copyOfRange(req, key, key + keyLen));
		// The signature algorithm follows the request info; skipping it puts bits at the signature
		// BIT STRING, whose content after the unused-bits byte runs to the end.
		int bits = criEnd + tlv(req, criEnd)[0] + tlv(req, criEnd)[1];
		byte[] sig = Arrays.copyOfRange(req, bits + tlv(req, bits)[0] + 1, req.length);
		org.bouncycastle.asn1.pkcs.RSAPublicKey rsa = org.bouncycastle.asn1.pkcs.RSAPublicKey
				.getInstance(Arrays.copyOfRange(req, key, key + keyLen));
		PublicKey pub = KeyFactory.getInstance("RSA")
				.generatePublic(new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
		Signature verify = Signature.getInstance("SHA1withRSA");
		verify.initVerify(pub);
		verify.update(req, cri, criEnd - cri);
		assertTrue("signature over the request info", verify.verify(sig));
	}

	@Test
	public void exportSignedPubKeyGivesAVerifiableRequestForEachKeySize() throws Exception {
		// Each size gets its own key name, from req512 to req2048, and generateRsaKey must return
		// 0 for each.
		for (int bits : new int[] { 512, 1024, 2048 }) {
			assertEquals(0, BjcaWrapper.generateRsaKey("req" + bits, 1, bits));
			String exported = BjcaWrapper.exportSignedPubKey("req" + bits, 1);
			assertSignedRequest(Base64.getDecoder().decode(exported), "req" + bits, 1);
		}
	}

	@Test
	public void keysFromP12AndCertificateSignDecryptAndAreListedByUsage() throws Exception {
		// Import calls return 0 on success; a wrong store password gives 22.
		assertEquals(0, BjcaWrapper.importP12("p12key", 1, p12, "secret".getBytes()));
		assertEquals(0, BjcaWrapper.importCertificate("p12key", 2, cert.getEncoded()));
		assertEquals(22, BjcaWrapper.importP12("bad", 1, p12, "wrong".getBytes()));

		// The signature made with last argument 3 must verify as SHA1withRSA against the imported
		// certificate.
		byte[] signed = BjcaWrapper.signData("p12key", 1, "保单数据".getBytes("UTF-8"), 3);
		Signature verify = Signature.getInstance("SHA1withRSA");
		verify.initVerify(cert);
		verify.update("保单数据".getBytes("UTF-8"));
		assertTrue(verify.verify(signed));

		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
		// Data encrypted with the certificate's public key under PKCS#1 padding must come back
		// unchanged from decryptPrivateKey.
		assertArrayEquals("session key".getBytes(),
				BjcaWrapper.decryptPrivateKey(rsa.doFinal("session key".getBytes()), "p12key", 1));

		Certificate exported = CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(BjcaWrapper.exportCertificate("p12key", 2)));
		assertEquals(cert, exported);
		HashMap map = BjcaWrapper.getKeyUsageMap();
		// After the key was imported for usage 1 and its certificate for usage 2, the map must
		// hold 3 for p12key.
		assertEquals(3, map.get("p12key"));
		assertNull(BjcaWrapper.exportCertificate("nokey", 1));
		assertEquals(16, BjcaWrapper.getRandom(16).length);
		assertTrue(BjcaWrapper.isAvailable());
	}

	@Test
	public void loginAndChangePinForUserAndAdmin() {
		// Last argument 0 selects the user PIN; a wrong one gives 13.
		assertEquals(0, BjcaWrapper.loginUser("12345678".getBytes(), 0));
		assertEquals(13, BjcaWrapper.loginUser("00000000".getBytes(), 0));
		// changePin returns 10 for a missing new PIN, and 11 for a missing or wrong old one.
		assertEquals(10, BjcaWrapper.changePin("12345678".getBytes(), null, 0));
		assertEquals(11, BjcaWrapper.changePin(null, "11112222".getBytes(), 0));
		assertEquals(11, BjcaWrapper.changePin("00000000".getBytes(), "11112222".getBytes(), 0));
		assertEquals(0, BjcaWrapper.changePin("12345678".getBytes(), "11112222".getBytes(), 0));
		assertEquals(0, BjcaWrapper.loginUser("11112222".getBytes(), 0));
		assertEquals(0, BjcaWrapper.changePin("11112222".getBytes(), "12345678".getBytes(), 0));

		// Last argument 1 selects the admin PIN, which is changed and then set back the same way.
		assertEquals(11, BjcaWrapper.changePin(null, "1".getBytes(), 1));
		assertEquals(0, BjcaWrapper.changePin("87654321".getBytes(), "99998888".getBytes(), 1));
		assertEquals(0, BjcaWrapper.loginUser("99998888".getBytes(), 1));
		assertEquals(0, BjcaWrapper.changePin("99998888".getBytes(), "87654321".getBytes(), 1));

		// After release, a new instance still accepts the user PIN.
		BjcaWrapper.release();
		assertEquals(0, BjcaWrapper.getInstance().loginUser("12345678".getBytes(), 0));
	}

	@Test
	public void anExpiredAdminPasswordIsRefused() {
		byte[] plain = "20200101|12345678".getBytes();
		byte[] mask = "ACMEAdmin".getBytes();
		byte[] pin = new byte[plain.length];
		// XORs the first mask.length bytes with the mask and copies the rest: with 9 mask bytes
		// and 17 plain bytes, bytes 9 to 16 stay unchanged.
		for (int i = 0; i < pin.length; i++) {
			pin[i] = (byte) (plain[i] ^ (i < mask.length ? mask[i] : 0));
		}
		assertFalse(BjcaWrapper.getInstance().verifyAdminPassword(pin, "87654321".getBytes()));
	}

	@Test
	public void pinManagerKeepsThePinAndCountsRetries() throws Exception {
		File file = new File(tmp.getRoot(), "pin");
		PinManager pins = new PinManager(new PinStorage(file));
		// A file that does not exist yet counts as no PIN.
		assertTrue(pins.isPinEmpty());
		pins.setPin("246810".getBytes());
		assertFalse(pins.isPinEmpty());
		assertTrue(pins.verifyPin("246810".getBytes()));
		assertFalse(pins.verifyPin("135790".getBytes()));
		// Nine failures stay under the limit; the tenth increase reaches it.
		for (int i = 1; i < 10; i++) {
			assertEquals(i, pins.increaseRetryCount());
			assertFalse(pins.isRetryLimitReached());
		}
		pins.increaseRetryCount();
		assertTrue(pins.isRetryLimitReached());
		// reset clears the count but keeps the PIN; clear drops the PIN as well.
		pins.reset();
		assertFalse(pins.isRetryLimitReached());
		assertTrue(pins.verifyPin("246810".getBytes()));
		pins.clear();
		assertTrue(pins.isPinEmpty());
		pins.remove();
		assertFalse(file.exists());
		// The path lies under the file pin, which is not a directory, so writing fails and setPin
		// returns false.
		assertFalse("a PIN that cannot be stored", new PinManager(new PinStorage(new File(file, "no/pin"))).setPin("1".getBytes()));
	}

	static AsymmetricCipherKeyPair sm2Keys() {
		// Makes a fresh key pair on the sm2p256v1 curve from a SecureRandom on each call.
		X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
		ECKeyPairGenerator gen = new ECKeyPairGenerator();
		gen.init(new ECKeyGenerationParameters(
				new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH()), new SecureRandom()));
		return gen.generateKeyPair();
	}

	static boolean verifies(ECPublicKeyParameters pub, byte[] sig, byte[] data) {
		SM2DigestSigner verifier = new SM2DigestSigner(new SM3Digest());
		verifier.initWithKeys(false, false, null, pub);
		verifier.setSignature(sig);
		verifier.update(data, 0, data.length);
		return verifier.verifySignature(sig);
	}

	@Test
	public void sm2SignsWithThePrivateKeyAndVerifiesWithThePublicKey() throws Exception {
		AsymmetricCipherKeyPair keys = sm2Keys();
		ECPrivateKeyParameters priv = (ECPrivateKeyParameters) keys.getPrivate();
		ECPublicKeyParameters pub = (ECPublicKeyParameters) keys.getPublic();
		byte[] data = "投保单 P0001".getBytes("UTF-8");

		SM2DigestSigner signer = new SM2DigestSigner(new SM3Digest());
		signer.initWithKeys(true, true, priv, pub);
		// data sits at offset 4 of a larger buffer, which checks that update honours the offset
		// and length.
		byte[] framed = new byte[data.length + 4];
		System.arraycopy(data, 0, framed, 4, data.length);
		signer.update(framed, 4, data.length);
		byte[] sig = signer.generateSignature();
		assertTrue(verifies(pub, sig, data));
		// A changed message must not verify.
		assertFalse(verifies(pub, sig, "投保单 P0002".getBytes("UTF-8")));

		// a message given in pieces, and byte by byte, is signed whole; verifySignature uses its argument
		signer.update(data, 0, 4);
		signer.update(data, 4, data.length - 4);
		byte[] pieces = signer.generateSignature();
		SM2DigestSigner byByte = new SM2DigestSigner(new SM3Digest());
		byByte.initWithKeys(false, false, null, pub);
		for (byte b : data) {
			byByte.update(b);
		}
		assertTrue(byByte.verifySignature(pieces));

		// Re-initialising with ParametersWithRandom must also give a signature that verifies.
		signer.init(true, new ParametersWithRandom(priv, new SecureRandom()));
		signer.update(data, 0, data.length);
		byte[] sig2 = signer.generateSignature();
		SM2DigestSigner verifier = new SM2DigestSigner(new SM3Digest());
		verifier.init(false, pub);
		verifier.setSignature(sig2);
		verifier.update(data, 0, data.length);
		assertTrue(verifier.verifySignature(sig2));
	}

	@Test(expected = IllegalArgumentException.class)
	public void sm2RefusesAPublicKeyForSigning() {
		// Signing needs a private key, so a public key is rejected with IllegalArgumentException.
		new SM2DigestSigner(new SM3Digest()).init(true, sm2Keys().getPublic());
	}

	@Test(expected = IllegalArgumentException.class)
	public void sm2RefusesAPrivateKeyForVerifying() {
		// Verifying needs a public key, so a private key is rejected.
		new SM2DigestSigner(new SM3Digest()).init(false, sm2Keys().getPrivate());
	}
}
