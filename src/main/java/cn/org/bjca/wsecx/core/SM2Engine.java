package cn.org.bjca.wsecx.core;

import cn.org.bjca.bouncycastle.crypto.CipherParameters;
import cn.org.bjca.bouncycastle.crypto.CryptoException;
import cn.org.bjca.bouncycastle.crypto.Digest;
import cn.org.bjca.bouncycastle.crypto.f.g;
import cn.org.bjca.bouncycastle.crypto.f.h;
import cn.org.bjca.bouncycastle.crypto.params.AsymmetricKeyParameter;
import cn.org.bjca.bouncycastle.crypto.params.ParametersWithRandom;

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
        if (param instanceof ParametersWithRandom) {
            ParametersWithRandom p = (ParametersWithRandom) param;
            signer.init(forSigning, new org.bouncycastle.crypto.params.ParametersWithRandom(
                    ((AsymmetricKeyParameter) p.getParameters()).getKey(), p.getRandom()));
        } else {
            signer.init(forSigning, ((AsymmetricKeyParameter) param).getKey());
        }
    }

    public void initWithKeys(boolean forSigning, boolean withPrivateKey, g priv, h pub, Digest digest) {
        this.forSigning = forSigning;
        signer = new SM2Signer(digest);
        signer.init(forSigning, withPrivateKey ? priv.getKey() : pub.getKey());
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] process(byte[] in, int off, int len) throws CryptoException {
        signer.update(in, off, len);
        if (forSigning) {
            try {
                return signer.generateSignature();
            } catch (org.bouncycastle.crypto.CryptoException e) {
                throw new CryptoException(e.getMessage());
            }
        }
        return signature != null && signer.verifySignature(signature) ? VERIFIED : null;
    }
}
