/*
 * Encrypts text with AES and decrypts it back, taking the key and the ciphertext as hex strings.
 * encrypt hex-decodes the key with hexToBytes, encrypts the text's bytes, then hex-encodes the
 * result through bytesToHex and appendHexByte. decrypt runs the same steps in reverse and decodes
 * the plaintext as UTF-8. Both methods return null if any step throws.
 */
package util;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /**
     * AES加密
     */
    public static String encrypt(String clearText, String key) {
        try {
            // 创建AES
            Cipher cipher;
            // The key byte length from hexToBytes picks the AES size: 32 hex characters give 16
            // bytes (AES-128). Any length other than 16, 24 or 32 bytes makes init throw, and the
            // method then returns null.
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // 使用秘钥初始化，设置为加密模式
            byte[] keyBytes = hexToBytes(key);
            Log.e("test", "keyBytes' len:" + keyBytes.length);
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(keyBytes, "AES"));
            // 获取加密内容的字节数组
            byte[] passBytes = clearText.getBytes();
            // 根据密码器的初始化方式加密
            passBytes = cipher.doFinal(passBytes);
            // 将加密以后的数据转换为16进制字符串
            return bytesToHex(passBytes);
        } catch (Exception e2) {
            // Bad hex, a wrong key length or a cipher failure all end here, so callers must check
            // for null.
            return null;
        }
    }

    /**
     * AES解密
     */
    public static String decrypt(String encryContent, String key) {
        try {
            byte[] encryBytes = hexToBytes(encryContent);
            // 创建AES
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // 使用秘钥初始化，设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(hexToBytes(key), "AES"));
            // 执行操作
            byte[] result = cipher.doFinal(encryBytes);
            return new String(result, "UTF-8");
        } catch (Exception e2) {
            return null;
        }
    }

    // 16进制字符串转换为字节数组
    private static byte[] hexToBytes(String hex) {
        int m = 0, n = 0;
        // An odd-length string loses its last character: "abc" yields 1 byte.
        int byteLen = hex.length() / 2; // 每两个字符描述一个字节
        byte[] ret = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            m = i * 2 + 1;
            n = m + 1;
            // The two substrings join into the pair at i*2..i*2+1, e.g. "ff" parses to 255. A
            // non-hex pair throws NumberFormatException, which encrypt and decrypt catch.
            int intVal = Integer.valueOf(hex.substring(i * 2, m) + hex.substring(m, n), 16);
            // The cast keeps the low 8 bits, so 255 is stored as -1.
            ret[i] = Byte.valueOf((byte) intVal);
        }
        return ret;
    }


    /**
     * 字节序列转换为16进制字符串
     *
     * @param    bArray  byte数组
     */
    private static String bytesToHex(byte[] bArray) {
        if (bArray == null)
            return "";
        StringBuffer sb = new StringBuffer(bArray.length * 2);
        for (int i = 0; i < bArray.length; i++) {
            appendHexByte(sb, bArray[i]);
        }
        return sb.toString();
    }

    /**
     * 格式化（补0）进制字节为16进制并拼接
     */
    private static void appendHexByte(StringBuffer sb, byte b) {
        String sDic = "0123456789abcdef";
        // b >> 4 sign-extends negative bytes, and the 0x0f mask keeps only the high nibble: -1
        // (0xff) gives "ff" and 0x0a gives "0a", so each byte always adds two characters.
        sb.append(sDic.charAt((b >> 4) & 0x0f));
        sb.append(sDic.charAt(b & 0x000f));
    }

}
