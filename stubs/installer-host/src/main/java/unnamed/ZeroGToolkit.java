// Stand-in for the installer host's internal look and UI mode: UI mode 1 when $INSTALLER_UI$ is AWT, else 2 (Swing).
package unnamed;

import com.zerog.ia.installer.InstallPiece;

public class ZeroGToolkit {

    public static int getLookMode() {
        return 1;
    }

    public static int getUiMode() {
        return "AWT".equalsIgnoreCase(InstallPiece.variableManager.substitute("$INSTALLER_UI$")) ? 1 : 2;
    }
}
