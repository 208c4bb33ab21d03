/*
 * Protects a PIN by encrypting a fixed marker string with a Triple-DES key derived from the PIN
 * and storing only the ciphertext. A candidate PIN is checked by decrypting that ciphertext and
 * comparing the result with the marker. All persistence, including a retry counter, goes through
 * the PinStorage given to the constructor. Every storage or crypto exception is printed and
 * swallowed, so methods report failure only through their return values. Key derivation and the
 * cipher calls come from the SecEngine singleton.
 */
package cn.org.bjca.wsecx.pin;

import cn.org.bjca.wsecx.core.SecEngine;
import cn.org.bjca.wsecx.storage.PinStorage;

import java.io.IOException;

final public class PinManager {
    /**
     * Compared with >=, so a stored count of 10 or more counts as reached.
     */
    private static byte MAX_RETRIES = 10;
    private static final byte[] UNUSED_KEY = null;
    private static final String MARKER = "ACMETRUST";
    private PinStorage store;

    public PinManager(PinStorage s) {
        this.store = s;
    }

    // 取前8个字节，offset 与 length 未被使用
    private static byte[] firstEightBytes(byte[] source, int offset, int length) {
        byte[] result;
        if (source == null) {
            result = null;
        } else if (source.length < 8) {
            result = null;
        } else {
            byte[] head = new byte[8];
            int target = 0;

            int index;
            for(index = 0; index < 8; ++index) {
                head[target] = source[index];
                ++target;
            }

            result = head;
        }

        return result;
    }

    private byte[] encryptWithPin(byte[] data, char[] pin) {
        byte[] key = SecEngine.getInstance().Pin2DESedeKey(pin);
        // The IV is derived from the key, so the same PIN always yields the same key and IV, which
        // lets a decrypt undo what an encrypt stored.
        byte[] iv = firstEightBytes(key, 0, 8);
        return SecEngine.getInstance().DESedeEncrypt(data, key, iv);
    }

    private byte[] decryptWithPin(byte[] data, char[] pin) {
        byte[] key = SecEngine.getInstance().Pin2DESedeKey(pin);
        byte[] iv = firstEightBytes(key, 0, 8);
        return SecEngine.getInstance().DESedeDecrypt(data, key, iv);
    }

    private void resetRetryCount() {
        try {
            // Writes 0 as the stored count; a failed write is printed and ignored.
            this.store.setRetryCount((byte) 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final public byte increaseRetryCount() {
        // The method returns -2 when the read fails; if only the write fails, the incremented
        // value is still returned but not stored.
        byte count = -2;

        try {
            // Byte arithmetic wraps: a stored 127 plus 1 becomes -128.
            count = (byte) (this.store.getRetryCount() + 1);
            this.store.setRetryCount(count);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * @return 保存成功返回true  加密或写入失败返回false
     */
    final public boolean setPin(byte[] pin) {
        try {
            byte[] marker = MARKER.getBytes();
            // new String uses the platform default charset, so setPin and verifyPin must decode
            // the same PIN bytes the same way.
            char[] pinChars = (new String(pin)).toCharArray();
            byte[] key = SecEngine.getInstance().Pin2DESedeKey(pinChars);
            byte[] iv = firstEightBytes(key, 0, 8);
            byte[] encrypted = SecEngine.getInstance().DESedeEncrypt(marker, key, iv);
            // A null ciphertext returns false without writing, so any earlier stored value is
            // kept.
            if (encrypted == null) {
                return false;
            }
            this.store.setPinData(encrypted);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    final public boolean isPinEmpty() {
        boolean empty = true;

        try {
            // If reading throws, empty stays true.
            empty = this.store.getPinData() == null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return empty;
    }

    /**
     * 用输入的PIN解密保存的数据，并与标记字符串比较
     */
    final public boolean verifyPin(byte[] pin) {
        byte[] stored;
        try {
            stored = this.store.getPinData();
        } catch (IOException e) {
            e.printStackTrace();
            stored = null;
        } catch (Exception e) {
            e.printStackTrace();
            stored = null;
        }
        byte[] decrypted;
        try {
            char[] pinChars = (new String(pin)).toCharArray();
            byte[] key = SecEngine.getInstance().Pin2DESedeKey(pinChars);
            byte[] iv = firstEightBytes(key, 0, 8);
            decrypted = SecEngine.getInstance().DESedeDecrypt(stored, key, iv);
        } catch (Exception e) {
            e.printStackTrace();
            decrypted = null;
        }
        // The literal matches MARKER; a wrong PIN yields null or different bytes and so returns
        // false. The retry count is left untouched.
        return decrypted == null ? false : (new String(decrypted)).equals("ACMETRUST");
    }

    /**
     * 检查是否已经获得了重试密码输入的最大次数（10次）
     *
     * @return 达到最大值返回true  没有达到最大值返回false
     */

    final public boolean isRetryLimitReached() {
        try {
            return this.store.getRetryCount() >= MAX_RETRIES;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A storage error is reported as the limit being reached.
        return true;
    }

    final public void clear() {
        try {
            this.store.clear();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final public void remove() {
        try {
            this.store.remove();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final public void reset() {
        try {
            // Delegates to the storage's own reset; errors are printed and ignored.
            this.store.reset();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
