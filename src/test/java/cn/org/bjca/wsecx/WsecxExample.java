/*
 * Runs the library end to end once. It creates and exports an RSA key under name demo and usage 1.
 * It then signs a short message with a fresh SM2 key pair using SM3 and verifies it with the
 * public key, printing each result.
 */
package cn.org.bjca.wsecx;

import cn.org.bjca.wsecx.core.BjcaWrapper;
import cn.org.bjca.wsecx.core.SM2DigestSigner;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.junit.Test;

/**
 * The library in short: an RSA key, its signed public key request, an SM2 signature.
 * Run: mvn -q test -Dtest=WsecxExample
 */
public class WsecxExample {

	@Test
	public void example() throws Exception {
		// Called before any static BjcaWrapper call, as the library tests also do.
		BjcaWrapper.getInstance();
		System.out.println("generateRsaKey: " + BjcaWrapper.generateRsaKey("demo", 1, 1024));
		System.out.println("exportSignedPubKey: " + BjcaWrapper.exportSignedPubKey("demo", 1));

		AsymmetricCipherKeyPair keys = WsecxLibraryTest.sm2Keys();
		byte[] data = "hello SM2".getBytes("UTF-8");
		SM2DigestSigner signer = new SM2DigestSigner(new SM3Digest());
		signer.initWithKeys(true, true, keys.getPrivate(), null);
		signer.update(data, 0, data.length);
		byte[] signature = signer.generateSignature();
		System.out.println("SM2 signature bytes: " + signature.length);

		SM2DigestSigner verifier = new SM2DigestSigner(new SM3Digest());
		verifier.initWithKeys(false, false, null, keys.getPublic());
		// The signature is also passed to verifySignature below, which checks that argument.
		verifier.setSignature(signature);
		verifier.update(data, 0, data.length);
		System.out.println("SM2 verified: " + verifier.verifySignature(signature));
	}
}
