package jrun.security;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The default crypter: AES in CBC mode with a random IV, the IV and the cipher text written
 * together in Base64. The key is fixed in this class, so a stored password is hidden from whoever
 * reads the file, not from whoever has this class.
 */
public class JRunCrypterImpl implements JRunCrypter
{
    /**
     * A fixed 16-byte key, so AES-128; every instance encrypts and decrypts with it alike.
     */
    private static final byte[] KEY = { 0x56, 0x3B, 0x50, 0x62, 0x33, 0x7D, 0x00, 0x79,
                                        0x0a, 0x3E, 0x44, 0x76, 0x4c, 0x47, 0x0D, 0x25 };

    /**
     * Shared by every call; a Cipher, by contrast, is made fresh in each call, as it holds state.
     */
    private static final SecureRandom random = new SecureRandom();

    public String encrypt(String s)
    {
        try {
            // A new random IV per call, so the same password encrypts differently each time; 16
            // bytes, the AES block size.
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            byte[] text = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(s.getBytes("UTF-8"));
            // Layout is IV then cipher text: a 5-byte password pads to 16 bytes, so 32 bytes in
            // all, 44 Base64 characters.
            byte[] out = new byte[16 + text.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(text, 0, out, 16, text.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Throws IllegalArgumentException for a string that encrypt did not give.
     */
    public String decrypt(String s)
    {
        try {
            byte[] in = Base64.getDecoder().decode(s);
            // The first 16 bytes are the IV; fewer than 16 bytes, bad Base64 or a null string all
            // end as IllegalArgumentException.
            byte[] iv = new byte[16];
            System.arraycopy(in, 0, iv, 0, 16);
            return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException("not an encrypted password: " + e);
        }
    }

    public boolean matches(String stored, String plain)
    {
        try {
            // A null plain password, or a stored value that does not decrypt, never matches.
            return plain != null && plain.equals(decrypt(stored));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception
    {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return c;
    }
}
