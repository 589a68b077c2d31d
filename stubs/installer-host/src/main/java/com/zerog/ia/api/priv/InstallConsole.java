// Stand-in for the installer host's InstallConsole: one step of the console installer. The host
// makes it from the class name its action names, calls setup(), prints getTitle() and runs
// executeConsoleAction(). cccp gives the steps their services.
package com.zerog.ia.api.priv;

import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

public abstract class InstallConsole {

    public static CustomCodeConsoleProxy cccp;

    public boolean setup() {
        return true;
    }

    public abstract void executeConsoleAction() throws PreviousRequestException;

    public abstract String getTitle();
}
