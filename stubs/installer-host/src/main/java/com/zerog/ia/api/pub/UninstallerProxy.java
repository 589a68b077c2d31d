// Stand-in for the installer host's UninstallerProxy, handed to custom code at uninstall time.
package com.zerog.ia.api.pub;

public class UninstallerProxy extends InstallerProxy {
}
