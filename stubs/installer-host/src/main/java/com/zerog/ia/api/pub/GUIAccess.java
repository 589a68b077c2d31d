// Stand-in for the installer host's GUIAccess service: gives custom code the installer window.
package com.zerog.ia.api.pub;

import java.awt.Frame;

public interface GUIAccess {

    Frame getFrame();
}
