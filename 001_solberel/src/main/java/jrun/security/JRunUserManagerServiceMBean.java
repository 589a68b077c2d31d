package jrun.security;

import solberel.kernel.ServiceMBean;

/**
 * Management interface of the user manager service: the user manager, the file of its security
 * store and the class of the crypter its passwords are encrypted with.
 */
public interface JRunUserManagerServiceMBean extends ServiceMBean, JRunUserManager
{
    public void setSecurityStore(String storename);

    public String getSecurityStore();

    /**
     * Class name of a JRunCrypter, made with its no-argument constructor and used for the stored
     * passwords.
     */
    public void setEncrypterClass(String encrypterClassName);

    public String getEncrypterClass();
}
