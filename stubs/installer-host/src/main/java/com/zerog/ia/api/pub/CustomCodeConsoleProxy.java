// Stand-in for the installer host's proxy of console steps (InstallConsole.cccp): gives them the
// ConsoleUtils and InstallerResources services.
package com.zerog.ia.api.pub;

public class CustomCodeConsoleProxy extends InstallerProxy {
}
