/*
 * Signs and verifies SM2 signatures behind the BouncyCastle Signer interface. It collects every
 * input byte in a buffer and hands the whole buffer to an SM2Engine in one call. A caller first
 * runs init or initWithKeys, which set the mode and clear old data, then feeds data through
 * update, then calls generateSignature or verifySignature, and each of those empties the buffer.
 * The digest is never fed by update: it is only reset here and passed to the engine by
 * initWithKeys. A static table maps digest names to OIDs for the DigestInfo algorithm identifier.
 */
package cn.org.bjca.wsecx.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * SM2DigestSigner是基于SM2的摘要签名器，用于生成和验证签名。
 */
public final class SM2DigestSigner implements Signer
    {
    private final Digest digest;
    private final AlgorithmIdentifier signerParams;
    /**
     * One engine per signer, so a signer instance carries one mode and one key set at a time.
     */
    private final SM2Engine engine = new SM2Engine();

    /**
     * Set by both init paths and checked by generateSignature and verifySignature, which each
     * refuse to run in the other mode.
     */
    private boolean forSigning;
    /**
     * Holds all bytes since the last reset or signature operation; the full contents go to
     * engine.process, so memory grows with message length.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * Keyed by the exact string Digest.getAlgorithmName() returns, so a digest whose name is not
     * listed gets a null OID.
     */
    private static final Hashtable OID_TABLE;

    static
        {
        OID_TABLE = new Hashtable();

        OID_TABLE.put("RIPEMD128", TeleTrusTObjectIdentifiers.ripemd128);
        OID_TABLE.put("RIPEMD160", TeleTrusTObjectIdentifiers.ripemd160);
        OID_TABLE.put("RIPEMD256", TeleTrusTObjectIdentifiers.ripemd256);

        OID_TABLE.put("SHA-1", X509ObjectIdentifiers.id_SHA1);
        OID_TABLE.put("SHA-224", NISTObjectIdentifiers.id_sha224);
        OID_TABLE.put("SHA-256", NISTObjectIdentifiers.id_sha256);
        OID_TABLE.put("SHA-384", NISTObjectIdentifiers.id_sha384);
        OID_TABLE.put("SHA-512", NISTObjectIdentifiers.id_sha512);

        OID_TABLE.put("MD2", PKCSObjectIdentifiers.md2);
        OID_TABLE.put("MD4", PKCSObjectIdentifiers.md4);
        OID_TABLE.put("MD5", PKCSObjectIdentifiers.md5);

        // SM3 has no imported constant here, so its OID is built directly from its dotted form.
        OID_TABLE.put("SM3", new ASN1ObjectIdentifier("1.2.156.10197.1.401"));

        }

    public SM2DigestSigner(Digest digest)
        {
        this.digest = digest;

        // The OID is looked up by the digest's own name: a digest reporting "SHA-256" yields
        // NISTObjectIdentifiers.id_sha256, paired with a NULL parameters field.
        this.signerParams = new AlgorithmIdentifier(
                (ASN1ObjectIdentifier)OID_TABLE.get(digest.getAlgorithmName()), DERNull.INSTANCE);
        }

    private static boolean equalBytes(byte[] b1, byte[] b2)
        {
        // A null on either side counts as a mismatch, so a failed engine call never compares as
        // verified.
        if ((b1 == null) || (b2 == null))	return false;

        if (b1.length != b2.length) return false;

        for (int i = 0; i < b1.length; i++)
            if (b1[i] != b2[i]) return false;

        return true;
        }

    private String buildAlgorithmName()
        {
        return digest.getAlgorithmName() + "withSM2";
        }

    private byte[] signDigest(byte[] buffer) throws IOException
        {
        // Wraps the given bytes in a DER-encoded DigestInfo tagged with signerParams.
        DigestInfo s = new DigestInfo(signerParams, buffer);
            return s.getEncoded(ASN1Encoding.DER);
        }

    @Override
    public final void reset()
        {
        // Clears the digest and the buffer only; the engine, its keys and forSigning keep their
        // state.
        digest.reset();
        buffer.reset();
        }

    // 数据累积到签名或验签时为止
    @Override
    public final void update(byte b)
        {
        this.buffer.write(b);
        }

    @Override
    public final void init(boolean forSigning, CipherParameters param)
        {
        this.forSigning = forSigning;
        AsymmetricKeyParameter ak;
        // The wrapper is unwrapped only to check the key type; the engine still receives the
        // original param, random source included.
        if (param instanceof ParametersWithRandom)
            {
            ParametersWithRandom p = (ParametersWithRandom)param;
            ak = (AsymmetricKeyParameter)p.getParameters();
            }
        else
            {
            ak = (AsymmetricKeyParameter)param;
            }

        if (forSigning && !ak.isPrivate())
            throw new IllegalArgumentException("signing requires private key");

        if (!forSigning && ak.isPrivate())
            throw new IllegalArgumentException("verification requires public key");

        // Runs before the engine is set up, so bytes left from an earlier session never reach the
        // new one.
        reset();
        engine.init(forSigning, param);
        }

    public final void initWithKeys(boolean forSigning, boolean withPrivateKey,
                        CipherParameters privParam, CipherParameters pk_param)
        {
        // Only the key chosen by withPrivateKey is type-checked, and forSigning is set
        // independently of which key is supplied.
        if (!(privParam instanceof ECPrivateKeyParameters) && withPrivateKey)
            throw new IllegalArgumentException("wrong privatekey parameters passed");
        if (!(pk_param instanceof ECPublicKeyParameters) && !withPrivateKey)
            throw new IllegalArgumentException("wrong publickey parameters passed");

        reset();
        this.forSigning = forSigning;
        engine.initWithKeys(forSigning, withPrivateKey,
        (ECPrivateKeyParameters)privParam, (ECPublicKeyParameters)pk_param, digest);
        }

    // 从下标off开始追加len个字节
    @Override
    public final void update(byte[] b, int off, int len)
        {
            this.buffer.write(b, off, len);
        }

    // ab为空时用setSignature给出的签名，引擎处理结果与校验标记比较
    @Override
    public final boolean verifySignature(byte[] ab)
        {
        byte[] m = null;
        if (forSigning)
            throw new IllegalStateException(
                    "RSADigestSigner not initialised for verification");
        // A null argument keeps whatever signature setSignature stored earlier.
        if (ab != null)
            engine.setSignature(ab);
        try
            {
            m = engine.process(buffer.toByteArray(), 0, buffer.size());
            }
        catch (CryptoException e)
            {
            // A CryptoException leaves m null, so the method returns false instead of throwing.
            e.printStackTrace();
            }
        // The buffer is cleared whether the engine call succeeded or failed.
        buffer.reset();

        return equalBytes(m, SM2Engine.VERIFIED);
        }
    public final void setSignature(byte[] ab)
        {
        engine.setSignature(ab);
        }
    @Override
    public final byte[] generateSignature() throws CryptoException
        {
        byte[] m = null;
        if(!forSigning)
            throw new IllegalStateException(
                    "SM2DigestSigner not initialised for signature generation.");
            // A CryptoException propagates before buffer.reset, so the buffered data survives a
            // failed attempt.
            m = engine.process(buffer.toByteArray(), 0, buffer.size());
            buffer.reset();
            return m;
        }
    }
