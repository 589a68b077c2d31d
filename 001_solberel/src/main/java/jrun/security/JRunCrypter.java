package jrun.security;

/**
 * A reversible password encryption, named by class (loaded with its no-argument constructor).
 */
public interface JRunCrypter
{
    /**
     * Whatever encrypt returns, decrypt must turn back into the same string.
     */
    public String encrypt(String s);

    public String decrypt(String s);

    /**
     * Whether the stored (encrypted) password is the plain one.
     */
    public boolean matches(String stored, String plain);
}
