/*
 * Turns a PIN into a triple-DES key, and encrypts or decrypts with such a key in CBC mode with
 * PKCS5 padding through the standard JCE providers. One shared instance serves all callers. It
 * holds no state, and each operation builds its own digest or cipher.
 */
package cn.org.bjca.wsecx.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码运算引擎：由PIN导出DESede密钥，DESede/CBC加解密(JCE)。
 */
public final class SecEngine {
    private static final SecEngine instance = new SecEngine();

    private SecEngine() {
    }

    public static SecEngine getInstance() {
        return instance;
    }

    /**
     * 由PIN导出24字节的DESede密钥(PIN的UTF-8编码做SHA-256后取前24字节)
     */
    public byte[] Pin2DESedeKey(char[] pin) {
        try {
            ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(pin));
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(bytes);
            byte[] key = new byte[24];
            // SHA-256 yields 32 bytes; only bytes 0 to 23 are kept as the 24-byte three-key DESede
            // key.
            System.arraycopy(sha.digest(), 0, key, 0, key.length);
            return key;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * DESede/CBC加密，失败返回null
     */
    public byte[] DESedeEncrypt(byte[] data, byte[] key, byte[] iv) {
        return desede(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    /**
     * DESede/CBC解密，密钥不对等失败时返回null
     */
    public byte[] DESedeDecrypt(byte[] data, byte[] key, byte[] iv) {
        return desede(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private byte[] desede(int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
            // Output is padded to the next multiple of 8 bytes, so 10 bytes of data encrypt to 16
            // and 16 bytes to 24.
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any failure comes back as null, such as an IV that is not 8 bytes or bad padding
            // after decrypting with the wrong key.
            return null;
        }
    }
}
