/*
 * Checks VegaUtil's request encryption against an independent Triple DES decryption built on the
 * standard JCE API, plus the MD5 hex form used for signing and the email and phone format checks.
 */
package vn.com.mimenix.clipvn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VegaUtilTest {

    /** Decrypts as the server does: key MD5(secret) + its first 8 bytes, DESede/ECB/PKCS5. */
    private static String decrypt(String key, String base64) throws GeneralSecurityException {
        // The 16-byte MD5 digest is stretched to a 24-byte DESede key laid out as K1 K2 K1.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = Arrays.copyOf(md5, 24);
        // copyOf leaves bytes 16 to 23 zero; this overwrites them with the digest's first 8 bytes.
        System.arraycopy(md5, 0, keyBytes, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    @Test
    public void requestDataDecryptsOnlyWithTheClientSecret() throws Exception {
        String plain = "tkvn-client-key|user01|e10adc3949ba59abbe56e057f20f883e|10.0.0.5|tkvn-client-secret-0001";
        String data = VegaUtil.tripleDesEncrypt("tkvn-client-secret-0001", plain);
        // decrypt uses the basic Base64 decoder, which rejects newline characters, so the
        // encrypted data must be one line to decode at all.
        assertFalse(data.contains("\n"));
        assertEquals(plain, decrypt("tkvn-client-secret-0001", data));
        String wrong;
        // A wrong key usually fails the padding check and throws; when padding happens to pass the
        // output is garbage, so both outcomes count as not decrypting.
        try {
            wrong = decrypt("another-secret", data);
        } catch (GeneralSecurityException e) {
            wrong = null;
        }
        assertNotEquals(plain, wrong);
    }

    @Test
    public void signIsLowercaseHexMd5() {
        // The result is 32 lowercase hex digits, including for the empty string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", VegaUtil.MD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", VegaUtil.MD5(""));
    }

    @Test
    public void emailAndPhoneChecks() {
        // A domain without a dot is not an email, a ten-digit number is not an email, and six
        // digits are too few for a phone.
        assertTrue(VegaUtil.isEmail("player.one@example.com"));
        assertFalse(VegaUtil.isEmail("player.one@example"));
        assertFalse(VegaUtil.isEmail("0912345678"));
        assertTrue(VegaUtil.isPhone("0912345678"));
        assertFalse(VegaUtil.isPhone("player.one@example.com"));
        assertFalse(VegaUtil.isPhone("091234"));
    }
}
