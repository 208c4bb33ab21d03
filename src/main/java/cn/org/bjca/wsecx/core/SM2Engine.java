/*
 * Wraps a Bouncy Castle SM2Signer so that one call both feeds data and finishes the operation.
 * After init or initWithKeys, process either returns a new signature or checks the data against
 * the signature stored earlier through setSignature. Each init call builds a new signer, so the
 * mode and key of the latest init decide what process does.
 */
package cn.org.bjca.wsecx.core;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;

/**
 * SM2签名引擎：签名时process返回签名值，验签时签名正确返回VERIFIED。
 */
public final class SM2Engine {
    /** 验签通过的标记 */
    public static byte[] VERIFIED = "VERIFIED".getBytes();

    private SM2Signer signer;
    private boolean forSigning;
    private byte[] signature;

    public void init(boolean forSigning, CipherParameters param) {
        this.forSigning = forSigning;
        signer = new SM2Signer();
        signer.init(forSigning, param);
    }

    /**
     * The key is chosen by withPrivateKey alone, not by forSigning, and the signer hashes with the
     * given digest instead of its default one.
     */
    public void initWithKeys(boolean forSigning, boolean withPrivateKey, ECPrivateKeyParameters priv,
            ECPublicKeyParameters pub, Digest digest) {
        this.forSigning = forSigning;
        signer = new SM2Signer(digest);
        signer.init(forSigning, withPrivateKey ? priv : pub);
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] process(byte[] in, int off, int len) throws CryptoException {
        signer.update(in, off, len);
        if (forSigning) {
            return signer.generateSignature();
        }
        // Without a prior setSignature the result is null, the same as a failed check.
        return signature != null && signer.verifySignature(signature) ? VERIFIED : null;
    }
}
