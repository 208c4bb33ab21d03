/*
 * A static facade over one BJCAAPI instance: each public method forwards to a single api call,
 * catches any exception, prints its stack trace and reports failure as an int code (0 for success,
 * otherwise one of the err fields) or as a null result. The api field is set only by the private
 * constructor, so getInstance must run before any static method is used; release finalizes the api
 * and clears both fields, and a later getInstance builds a new one. exportSignedPubKey splices the
 * exported key into a fixed Base64 template, signs part of it and re-encodes it.
 * verifyAdminPassword unmasks a pin, checks an embedded date and then goes through loginAndUnlock.
 */
package cn.org.bjca.wsecx.core;

import cn.org.bjca.wireless.BJCAAPI;
import cn.org.bjca.wireless.CertInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.bouncycastle.util.encoders.Base64;

public final class BjcaWrapper {
    /**
     * Shared by every static method; it stays null until getInstance runs the constructor and is
     * reset to null by release.
     */
    private static BJCAAPI api = null;
    /**
     * Created lazily by getInstance and cleared by release.
     */
    private static BjcaWrapper instance;
    /**
     * Status codes returned by the int methods; 0 always means success and never collides with
     * these values.
     */
    private static int errLoginFailed = 13;
    private static int errNullPin = 10;
    private static int errPinRejected = 11;
    private static int errFailed = 22;
    private static int reservedCode;

    private BjcaWrapper()
    {
        api = BJCAAPI.getInstance();
    }

    /**
     * Returns 0 when genRSAKey reports true; a false result or an exception both yield errFailed.
     */
    public static int generateRsaKey(String keyName, int keyUsage, int keyLength)
    {
        boolean bRet = false;
        try {
            bRet = api.genRSAKey(keyName, keyUsage, keyLength);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return bRet ? 0 : errFailed;
    }

    public static int importCertificate(String keyName, int keyUsage, byte[] certificate)
    {
        int reservedCode = 0;
        try
        {
            // The local reservedCode shadows the static field, so the field is never touched here.
            reservedCode = api.importCertificate(keyName, keyUsage, certificate) ? 0 : errFailed;
        } catch (Exception ex) {
            ex.printStackTrace();
            return errFailed;
        }
        return reservedCode;
    }

    public static int importP12(String keyName, int keyUsage, byte[] p12cert, byte[] password)
    {
        int reservedCode = 0;
        try {
            reservedCode = api.importP12(keyName, keyUsage, p12cert, password) ? 0 : errFailed;
        } catch (Exception ex) {
            ex.printStackTrace();
            return errFailed;
        }
        return reservedCode;
    }

    /**
     * Reads buf[0] as the low byte and buf[1] as the high byte, giving an unsigned value in
     * 0..65535; for example {0x34, 0x12} gives 0x1234. buf must hold at least two bytes.
     */
    private static int readLittleEndianShort(byte[] buf)
    {
        int ab = 0;

        int a = buf[0];
        int b = buf[1];

        ab = a & 0xFF;
        // b is sign-extended when read from the array, so masking after the shift drops the sign
        // bits; b = -1 gives 0xFF00 rather than a negative int.
        ab |= b << 8 & 0xFF00;
        return ab;
    }

    public static int loginUser(byte[] password, int keyUsage)
    {
        int reservedCode;
        try {
            int bRet = api.login(keyUsage, new String(password));
            // Maps the login result: 1 becomes 0, 0 becomes errLoginFailed, and any other value is
            // negated, so -3 becomes 3. An exception falls through to errFailed.
            reservedCode = bRet == 1 ? 0 : bRet == 0 ? errLoginFailed : -bRet;

            return reservedCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }return errFailed;
    }

    public static int changePin(byte[] oldPin, byte[] newPin, int keyUsage)
    {
        int reservedCode;
        // A null newPin wins over every other check and yields errNullPin whatever keyUsage is.
        if (newPin == null)
            reservedCode = errNullPin;
        else if (keyUsage == 0)
        {
            try {
                if (oldPin == null)
                    return errPinRejected;
                boolean bRet = api.changeUserPin(new String(oldPin), new String(newPin));
                reservedCode = bRet ? 0 : errPinRejected;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                reservedCode = errFailed;
            }
        }
        else {
            // keyUsage 0 changes the user pin and 1 changes the admin pin. Any other value yields
            // errFailed without calling the api, and a null oldPin yields errPinRejected in both
            // branches.
            if (keyUsage == 1)
            {
                if (oldPin == null)
                    return errPinRejected;
                try
                {
                    boolean bRet = api.changeAdminPin(new String(oldPin), new String(newPin));
                    return bRet ? 0 : errPinRejected;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return errFailed;
                }
            }
            reservedCode = errFailed;
        }

        return reservedCode;
    }

    public static BjcaWrapper getInstance() {
        if (instance == null) {
            instance = new BjcaWrapper();
        }
        return instance;
    }

    // Splices the exported public key into a PKCS#10 request template, signs the request info and returns the result Base64-encoded.
    public static String exportSignedPubKey(String keyName, int keyUsage) {
        String sExportKey = null;
        byte[] pubkey = null;
        try {
            pubkey = api.exportPubRSA(keyName, keyUsage);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        // Only exported keys of 140, 74 or 270 bytes are handled; any other length returns null,
        // as does an exception from export or signing.
        if (pubkey.length == 140) {
            String sTemplate = "MIIBPjCBqAIAMAAwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAJMBl92aNFWIGCeYoncUbBoDj4B20iTu+bdJXDDuuD5s0pjKNL85Wsr8B9dcTFzo9AIi4eEqyGn4jHWI91nwZYUGzKORFcWEmMPMIfkjIoLgPMDo+KGBv8aDUa7U17uy+uCEphioN9d09o4ubf0yCTF0mTIcOvR28YGOrIjJPr2ZAgMBAAGgADANBgkqhkiG9w0BAQUFAAOBgQBHQl/h3HDhrJT156OOFfb2xoFapRv1MEyW8vLgltsQtzFRz+wlzcO1TYZ3TQCP1HkFPwddfgQ8ktPDAD3oOi/JZEgyE4ufhN2WtMhO7ISZhaC5EdaajESCqdt1Txpw0W9e7RlfOTKGQjHHP5p17CJewf+dAVcApiOAgcPdbqmBZA==";

            byte[] templatekey = Base64.decode(sTemplate);
            byte[] realpubkey = new byte[171];
            // The key overwrites template offsets 33..172, and the 171 bytes from offset 4
            // (offsets 4..174) are then taken as the data to sign, so the signed region includes
            // the spliced key.
            System.arraycopy(pubkey, 0, templatekey, 33, pubkey.length);
            System.arraycopy(templatekey, 4, realpubkey, 0, realpubkey.length);
            byte[] signedkey = null;
            try {
                signedkey = api.SignedData_Sign(keyName, keyUsage, 3, realpubkey);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            // arraycopy sits outside the try, so a signature longer than the template's remaining
            // bytes after offset 194 throws straight to the caller.
            System.arraycopy(signedkey, 0, templatekey, 194, signedkey.length);

            byte[] keybase64 = Base64.encode(templatekey);
            sExportKey = new String(keybase64);
        }
        else if (pubkey.length == 74) {
            String sTemplate = "MIG4MGQCADAAMFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAOYpPr1TeBcfIzaD8QGMj+Y6gbAiCTDfu+nznquUpWRmP652uqFNK5WtbH6kuBEOCP4P1EBoC2rTk+eDWnJoO9cCAwEAAaAAMA0GCSqGSIb3DQEBBQUAA0EAX3RF1pVH9rENoWEI5Q7dprk0YARm/VoiQjVAMSVXSfTHGvhyhibH5xdqIDsd1IXLIGRyPdc4iWH/4evi3uxExA==";

            byte[] templatekey = Base64.decode(sTemplate);
            byte[] realpubkey = new byte[102];
            // The 74-byte key fills offsets 29..102, the 102 bytes from offset 3 are signed, and
            // the signature is written back at offset 123.
            System.arraycopy(pubkey, 0, templatekey, 29, pubkey.length);
            System.arraycopy(templatekey, 3, realpubkey, 0, realpubkey.length);
            byte[] signedkey = null;
            try {
                signedkey = api.SignedData_Sign(keyName, keyUsage, 3, realpubkey);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            System.arraycopy(signedkey, 0, templatekey, 123, signedkey.length);

            byte[] keybase64 = Base64.encode(templatekey);
            sExportKey = new String(keybase64);
        }
        else if (pubkey.length == 270) {
            String sTemplate = "MIICRDCCASwCADAAMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw5LWgRQssztRmc6VVX9RJH6XZjuFGwg0dLpExlYTb0cqCTt400sRA6cXzrlM1GzMuYlMn1Ju/la78cLV087d26bWCDCQel1xDRp6yDnByLLWZ+efqI2sR7NgR+shk5ErR1w3bS/mS4pbziEzOzKXxFETJ8Cflp5kauFMx9nFki+I7Wlq2Y3A4iSKRWAwKywTcgWUbOOn1l06uQol9+upvCfnmgu+oAxPc4hSWutrNwg3IAn5vuPv8/5qpeLOUxvDXs64ZBprO8ubb2fritAC0+d2/PjPHaHkkLouBByOk4JkjcAJZ0nxYZCcOBIaosOMPkBjve1tdadaWohs5IkRJQIDAQABoAAwDQYJKoZIhvcNAQEFBQADggEBAEtdLw/sS1p5xyozmLkmLLVL3SEsjQedG9rapYq1+8hOxu630TrMK4n1sNGiYBe//2dgron1GB935mkYYwq4ICYDIntHu7HuWopU4uyLuqQd4P2SjZ9eL4xK5bBgmwPtlyHuY21mEbWSJLsVCeusML5jXA+Jvqc3+QvocWAT3RQ+bMeZZAhZkvv37UotBhyp9uXGINFGHsQCokEdpLNQz/VOQzzopPyQRH3MuARou8NORQrcaqaAGnCyZLVyii1Sp6TfZVyjK4D7YmpHSlWCaZfCxhVcxRMjUcF0Ikq67xQtwgPzk7EZHGNGddY2ylQq2nC2L8FvT3nclo3MgcN8FTE=";

            byte[] templatekey = Base64.decode(sTemplate);
            byte[] realpubkey = new byte[304];
            // The 270-byte key fills offsets 36..305, the 304 bytes from offset 4 are signed, and
            // the signature is written back at offset 328.
            System.arraycopy(pubkey, 0, templatekey, 36, pubkey.length);
            System.arraycopy(templatekey, 4, realpubkey, 0, realpubkey.length);
            byte[] signedkey = null;
            try {
                signedkey = api.SignedData_Sign(keyName, keyUsage, 3, realpubkey);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            System.arraycopy(signedkey, 0, templatekey, 328, signedkey.length);

            byte[] keybase64 = Base64.encode(templatekey);
            sExportKey = new String(keybase64);
        }
        return sExportKey;
    }

    private static short toUnsigned(byte b) {
        // Maps -128..-1 to 128..255 and leaves 0..127 unchanged; (byte)0xF0, which is -16, becomes
        // 240.
        return b >= 0 ? (short)b : (short)((short)b + 256);
    }

    private static boolean loginAndUnlock(String owner, byte[] pin)
    {
        boolean bRet = false;
        // A null or empty owner returns false without calling the api.
        if ((owner == null) || (owner.length() == 0))
            return false;
        try
        {
            // Login with keyUsage 1 must return exactly 1 before unLockUserPass is tried; any
            // exception makes the result false.
            bRet = api.login(1, owner) == 1;

            if (!bRet) {
                return false;
            }
            bRet = api.unLockUserPass(new String(pin));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    public static byte[] getRandom(int len)
    {
        byte[] rand = null;
        try {
            // Returns null on an exception, so callers must check for it.
            rand = api.getRandom(len);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rand;
    }

    public static byte[] signData(String keyName, int keyUsage, byte[] toBeSigned, int alg)
    {
        byte[] sign = null;
        try {
            // alg is passed through unchanged; the result is null on an exception.
            sign = api.SignedData_Sign(keyName, keyUsage, alg, toBeSigned);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sign;
    }

    public static byte[] decryptPrivateKey(byte[] enc, String keyName, int keyUsage)
    {
        byte[] pri = null;
        try {
            // Returns null on an exception.
            pri = api.priKeyDec(keyName, keyUsage, enc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pri;
    }

    private static String toHexString(byte[] bits)
    {
        String ret = "";
        for (int i = 0; i < bits.length; i++) {
            // Each byte becomes two uppercase hex digits, zero-padded, so {0x0A, 0xFF} gives
            // "0AFF" and an empty array gives "".
            String hex = Integer.toHexString(bits[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret = ret + hex.toUpperCase();
        }

        return ret;
    }

    public static HashMap getKeyUsageMap()
    {
        Vector v = null;
        try
        {
            v = api.getKeysList();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        // An exception, a null list or an empty list all return null rather than an empty map.
        if ((v == null) || (v.isEmpty()))
            return null;
        HashMap map = new HashMap();
        // Every element must be a CertInfo; otherwise toArray throws ArrayStoreException.
        CertInfo[] certs = (CertInfo[])v.toArray(new CertInfo[v.size()]);
        for (int i = 0; i < certs.length; i++) {
            // An alias seen more than once is stored as 3 instead of its key use; for example, A
            // with use 1, then A with use 2, then B with use 2 gives {A=3, B=2}.
            if (map.containsKey(certs[i].getAlias()))
                map.put(certs[i].getAlias(), Integer.valueOf(3));
            else {
                map.put(certs[i].getAlias(), Integer.valueOf(certs[i].getKeyUse()));
            }
        }
        return map;
    }

    private static byte[] shortToBytes(int ss)
    {
        byte[] ret = new byte[2];
        // Big-endian, the opposite of readLittleEndianShort: 0x1234 becomes {0x12, 0x34}, and bits
        // above 16 are dropped.
        ret[1] = (byte)(ss & 0xFF);
        ret[0] = (byte)((ss & 0xFF00) >> 8);
        return ret;
    }

    public static byte[] exportCertificate(String keyName, int keyUsage)
    {
        byte[] cert = null;
        try {
            // Returns null on an exception.
            cert = api.exportCertificate(keyName, keyUsage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cert;
    }

    private static byte[] xorBytes(byte[] b1, byte[] b2)
    {
        byte[] ret = null;
        // Arrays of different lengths give null; a null argument throws NullPointerException.
        if (b1.length != b2.length)
            return null;
        ret = new byte[b1.length];
        for (int i = 0; i < b1.length; i++) {
            ret[i] = (byte)(b1[i] ^ b2[i]);
        }
        return ret;
    }

    public static boolean isAvailable()
    {
        // Always true; the api is not consulted.
        return true;
    }

    public static void release()
    {
        try {
            api.finalizeBjapi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Both fields are cleared even when finalizeBjapi throws, so static methods need a fresh
        // getInstance afterwards.
        api = null;
        instance = null;
    }

    // The pin is masked with a fixed string; once unmasked, its first 8 bytes hold an expiry date
    // (yyyyMMdd) and the user pin starts at byte 9.
    public final boolean verifyAdminPassword(byte[] pin, byte[] owner)
    {
        byte[] realpin = null;
        byte[] mapbytes = "ACMEAdmin".getBytes();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        realpin = new byte[pin.length];

        // realpin holds the mask bytes followed by zeros, so the XOR unmasks only the leading
        // bytes and leaves the rest of pin unchanged. pin must be at least as long as the mask, or
        // arraycopy throws.
        System.arraycopy(mapbytes, 0, realpin, 0, mapbytes.length);
        realpin = xorBytes(pin, realpin);

        byte[] datetime = new byte[8];
        Date now = new Date();
        // The unmasked pin needs at least 9 bytes: 8 for the date, one skipped at index 8, and the
        // user pin after it.
        System.arraycopy(realpin, 0, datetime, 0, 8);

        Date d2 = null;
        try {
            // A date that fails to parse skips the expiry check and falls back to loginAndUnlock
            // with the raw pin.
            d2 = sdf.parse(new String(datetime));
        } catch (ParseException ex) {
            ex.printStackTrace();
            return loginAndUnlock(new String(pin), owner);
        }

        // The parsed date is midnight, so a pin dated with the current day already counts as
        // before now and is rejected.
        if (d2.before(now)) {
            return false;
        }

        // The user pin runs from index 9 to the end, so its length is pin.length - 9.
        byte[] user = new byte[realpin.length - 9];
        System.arraycopy(realpin, 9, user, 0, user.length);
        return loginAndUnlock(new String(user), owner);
    }
}
