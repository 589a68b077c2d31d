// Stand-in for the installer host's CannotInstallJREException: the installer has no JRE of its
// own to install.
package com.zerog.ia.api.pub;

public class CannotInstallJREException extends Exception {

    public CannotInstallJREException(String message) {
        super(message);
    }
}
