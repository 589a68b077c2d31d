// Stand-in for the installer host's InstallException, thrown by custom code to stop an install.
package com.zerog.ia.api.pub;

public class InstallException extends Exception {

    public InstallException() {
    }

    public InstallException(String message) {
        super(message);
    }
}
