// Stand-in for the installer host's CustomCodePanelProxy, handed to custom code panels.
package com.zerog.ia.api.pub;

public class CustomCodePanelProxy extends InstallerProxy {
}
