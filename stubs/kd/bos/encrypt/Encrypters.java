/*
 * Stand-in for the host platform's text encryption: encode gives a marked, reversible cipher text
 * (AES under a fixed stand-in key, Base64 after a marker prefix), decode reverses it, and
 * isEncrypted tells that form from any other text, such as a plain Base64 number.
 */
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypters {

    private static final String MARK = "{enc}";
    private static final SecretKeySpec KEY = new SecretKeySpec("kd-bos-stand-in!".getBytes(StandardCharsets.UTF_8), "AES");

    private Encrypters() {
    }

    public static boolean isEncrypted(String text) {
        return text != null && text.startsWith(MARK);
    }

    public static String encode(String text) {
        return MARK + Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decode(String text) {
        if (!isEncrypted(text)) {
            return text;
        }
        byte[] plain = crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text.substring(MARK.length())));
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
