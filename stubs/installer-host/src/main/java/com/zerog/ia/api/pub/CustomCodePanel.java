// Stand-in for the installer host's CustomCodePanel: a panel of custom code that the host shows
// in its installer window (setupUI, then panelIsDisplayed; okToContinue when Next is pressed).
package com.zerog.ia.api.pub;

import java.awt.Panel;

public abstract class CustomCodePanel extends Panel {

    public abstract boolean setupUI(CustomCodePanelProxy ccpp);

    public abstract void panelIsDisplayed();

    public abstract boolean okToContinue();

    public abstract String getTitle();
}
