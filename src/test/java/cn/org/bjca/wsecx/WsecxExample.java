package cn.org.bjca.wsecx;

import cn.org.bjca.bouncycastle.crypto.f.g;
import cn.org.bjca.bouncycastle.crypto.f.h;
import cn.org.bjca.wsecx.core.BjcaWrapper;
import cn.org.bjca.wsecx.core.SM2DigestSigner;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.junit.Test;

/**
 * The library in short: an RSA key, its signed public key request, an SM2 signature.
 * Run: mvn -q test -Dtest=WsecxExample
 */
public class WsecxExample {

	@Test
	public void example() throws Exception {
		BjcaWrapper.getInstance();
		System.out.println("generateRsaKey: " + BjcaWrapper.generateRsaKey("demo", 1, 1024));
		System.out.println("exportSignedPubKey: " + BjcaWrapper.exportSignedPubKey("demo", 1));

		AsymmetricCipherKeyPair keys = WsecxLibraryTest.sm2Keys();
		byte[] data = "hello SM2".getBytes("UTF-8");
		SM2DigestSigner signer = new SM2DigestSigner(new WsecxLibraryTest.SM3());
		signer.initWithKeys(true, true, new g((ECPrivateKeyParameters) keys.getPrivate()), null);
		signer.update(data, 0, data.length);
		byte[] signature = signer.generateSignature();
		System.out.println("SM2 signature bytes: " + signature.length);

		SM2DigestSigner verifier = new SM2DigestSigner(new WsecxLibraryTest.SM3());
		verifier.initWithKeys(false, false, null, new h((ECPublicKeyParameters) keys.getPublic()));
		verifier.setSignature(signature);
		verifier.update(data, 0, data.length);
		System.out.println("SM2 verified: " + verifier.verifySignature(signature));
	}
}
