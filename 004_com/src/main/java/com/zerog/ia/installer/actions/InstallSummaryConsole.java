/*
 * Holds the settings of a console step that shows a summary before installation, and builds its
 * text. Seven flags choose which sections buildSummary writes, always in this order: product name,
 * install directory, shortcut folder, install set, bundles, Java VM and disk space. Each section
 * is a localized heading, then the value on a line indented by four spaces, then a blank line,
 * except that disk space ends the text with no trailing newline. The console class named in the
 * constructor prints this text, and the title and step prompt go through variable substitution
 * each time they are read.
 */
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.InstallPiece;
import com.zerog.util.CheckDiskSpaceUtil;

import java.beans.Beans;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;

import unnamed.ActionRegistry;
import unnamed.FileUtil;
import unnamed.PlatformInfo;
import unnamed.ResourceStrings;

public class InstallSummaryConsole extends InstallConsoleAction {
    /**
     * Raw title text, which may hold $VAR$ references that getTitle resolves on every call.
     */
    public String title;
    public String stepPrompt;
    /**
     * Section flags for buildSummary. The constructor turns on product name, install directory,
     * shortcut folder and disk space, and leaves the rest off.
     */
    private boolean showProductName;
    private boolean showInstallDir;
    private boolean showShortcutDir;
    private boolean showInstallSets;
    private boolean showInstallBundles;
    private boolean showJREDir;
    private boolean showDiskSpace;
    /**
     * Shared by every instance. Each construction at run time replaces it, and buildSummary points
     * it at its own installer before asking for sizes.
     */
    private static CheckDiskSpaceUtil diskSpaceUtil;
    
    public InstallSummaryConsole() {
        this.title = ResourceStrings.getString("InstallSummaryConsole.title");
        this.stepPrompt = ResourceStrings.getString("InstallSummary.stepPrompt");
        this.showProductName = true;
        this.showInstallDir = true;
        this.showShortcutDir = true;
        this.showInstallSets = false;
        this.showInstallBundles = false;
        this.showJREDir = false;
        this.showDiskSpace = true;
        // Names the class that shows this action on the console. InstallSummaryConsoleUI reads
        // buildSummary and getStepPrompt from it.
        this.setInstallConsoleClassName("com.zerog.ia.installer.consoles.InstallSummaryConsoleUI");
        // The disk space helper is created only at run time, not when a bean design tool
        // instantiates the class.
        if (!Beans.isDesignTime()) {
            InstallSummaryConsole.diskSpaceUtil = new CheckDiskSpaceUtil();
        }
    }
    
    /**
     * Appends one section for each flag that is on, so the result is empty when every flag is off.
     * Values come from installer variables substituted at call time, so the text reflects whatever
     * earlier steps stored.
     */
    public String buildSummary() {
        final StringBuffer sb = new StringBuffer();
        if (this.showProductName) {
            sb.append(ResourceStrings.getString("InstallSummaryUI.productName"));
            sb.append("\n    ");
            sb.append(InstallPiece.variableManager.substitute("$PRODUCT_NAME$"));
            sb.append("\n\n");
        }
        if (this.showInstallDir) {
            // Canonicalizing turns relative or ".." segments into the real path the user will get.
            final String installDir = FileUtil.getCanonicalPath(new File(InstallPiece.variableManager.substitute("$USER_INSTALL_DIR$")));
            sb.append(ResourceStrings.getString("InstallSummaryUI.installDirectory"));
            sb.append("\n    ");
            sb.append(installDir);
            sb.append("\n\n");
        }
        if (this.showShortcutDir) {
            String shortcutDir = InstallPiece.variableManager.substitute("$USER_SHORTCUTS$");
            // If the shortcut variable begins or ends with the substituted $DO_NOT_INSTALL$ value,
            // that marker value itself is shown instead of a path. Otherwise the path is
            // canonicalized.
            if (shortcutDir.startsWith(InstallPiece.variableManager.substitute("$DO_NOT_INSTALL$")) || shortcutDir.endsWith(InstallPiece.variableManager.substitute("$DO_NOT_INSTALL$"))) {
                shortcutDir = InstallPiece.variableManager.substitute("$DO_NOT_INSTALL$");
            }
            else {
                shortcutDir = FileUtil.getCanonicalPath(new File(shortcutDir));
            }
            // The heading depends on the platform: Mac OS and Mac OS X share one, Windows has its
            // own, and every other platform gets the Unix one.
            if (!PlatformInfo.isMacOS && !PlatformInfo.isMacOSX) {
                if (PlatformInfo.isWindows) {
                    sb.append(ResourceStrings.getString("InstallSummaryUI.Win32.shortcutDirectory"));
                }
                else {
                    sb.append(ResourceStrings.getString("InstallSummaryUI.Unix.shortcutDirectory"));
                }
            }
            else {
                sb.append(ResourceStrings.getString("InstallSummaryUI.MacOS.shortcutDirectory"));
            }
            sb.append("\n    ");
            sb.append(shortcutDir);
            sb.append("\n\n");
        }
        if (this.showInstallSets) {
            String setName = this.installer.getSetToInstall().getVisualNameSelf();
            // The internal name of the custom set is replaced by a localized label for a
            // user-defined set.
            if (setName.equals("zg_custominstallsetname")) {
                setName = ResourceStrings.getString("InstallSummaryUI.userDefinedCustomInstallSet");
            }
            sb.append(ResourceStrings.getString("InstallSummaryUI.chosenInstallationFeature"));
            sb.append("\n    ");
            sb.append(setName);
            sb.append("\n\n");
        }
        if (this.showInstallBundles) {
            final Enumeration installBundles = this.installer.getSetToInstall().getInstallBundles();
            String bundleNames = null;
            // Joins bundle names with a comma, a newline and a four-space indent, so each name
            // lines up under the heading. For example, bundles A and B give "A,\n    B". With no
            // bundles, bundleNames stays null and the value line is empty.
            while (installBundles.hasMoreElements()) {
                final String prefix = (bundleNames == null) ? "" : (bundleNames + ",\n    ");
                bundleNames = prefix + ((InstallPiece)installBundles.nextElement()).getVisualNameSelf();
            }
            sb.append(ResourceStrings.getString("InstallSummaryUI.chosenInstallationComponents"));
            sb.append("\n    ");
            sb.append((bundleNames == null) ? "" : bundleNames);
            sb.append("\n\n");
        }
        if (this.showJREDir) {
            String javaVMLabel;
            // The label depends on whether the installer can install a VM, but the value is always
            // the substituted $JAVA_HOME$.
            if (this.installer.canInstallVM()) {
                javaVMLabel = ResourceStrings.getString("InstallSummaryUI.javaVMInstallation1");
            }
            else {
                javaVMLabel = ResourceStrings.getString("InstallSummaryUI.javaVMInstallation2");
            }
            final String javaHome = InstallPiece.variableManager.substitute("$JAVA_HOME$");
            sb.append(javaVMLabel);
            sb.append("\n    ");
            sb.append(javaHome);
            sb.append("\n\n");
        }
        if (this.showDiskSpace) {
            // Uses the default locale's number format, so byte counts get its grouping separators.
            // A decimal point appears only when there is a fraction.
            final DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getInstance();
            decimalFormat.setDecimalSeparatorAlwaysShown(false);
            // This must be set before getRequiredSpace and getAvailableSpace run, because the
            // helper is shared across instances.
            InstallSummaryConsole.diskSpaceUtil.installer = this.installer;
            sb.append(ResourceStrings.getString("InstallSummaryUI.diskspace"));
            sb.append("\n    ");
            sb.append(ResourceStrings.getString("InstallSummaryUI.required"));
            sb.append("  ");
            sb.append(decimalFormat.format(InstallSummaryConsole.diskSpaceUtil.getRequiredSpace()));
            sb.append(" ");
            sb.append(ResourceStrings.getString("InstallSummaryUI.byte"));
            sb.append("\n    ");
            sb.append(ResourceStrings.getString("InstallSummaryUI.available"));
            sb.append(" ");
            final long availableSpace;
            // Free space is measured at the install directory. A result of -1 prints a fallback
            // label in place of a byte count.
            if ((availableSpace = InstallSummaryConsole.diskSpaceUtil.getAvailableSpace(InstallPiece.variableManager.substitute("$USER_INSTALL_DIR$"), false)) != -1L) {
                sb.append(decimalFormat.format(availableSpace));
                sb.append(" ");
                sb.append(ResourceStrings.getString("InstallSummaryUI.byte"));
            }
            else {
                sb.append(ResourceStrings.getString("ShortcutLocActionPanel.alertDialog.label"));
            }
        }
        return sb.toString();
    }
    
    public void setTitle(final String title) {
        this.title = title;
    }
    
    /**
     * Substitution runs on every read, so variables set after construction show up in the title.
     */
    public String getTitle() {
        return InstallPiece.variableManager.substitute(this.title);
    }
    
    public void setStepPrompt(final String stepPrompt) {
        this.stepPrompt = stepPrompt;
    }
    
    public String getStepPrompt() {
        return InstallPiece.variableManager.substitute(this.stepPrompt);
    }
    
    public void setShowProductName(final boolean showProductName) {
        this.showProductName = showProductName;
    }
    
    public boolean getShowProductName() {
        return this.showProductName;
    }
    
    public void setShowInstallDir(final boolean showInstallDir) {
        this.showInstallDir = showInstallDir;
    }
    
    public boolean getShowInstallDir() {
        return this.showInstallDir;
    }
    
    public void setShowShortcutDir(final boolean showShortcutDir) {
        this.showShortcutDir = showShortcutDir;
    }
    
    public boolean getShowShortcutDir() {
        return this.showShortcutDir;
    }
    
    public void setShowInstallSets(final boolean showInstallSets) {
        this.showInstallSets = showInstallSets;
    }
    
    public boolean getShowInstallSets() {
        return this.showInstallSets;
    }
    
    public void setShowInstallBundles(final boolean showInstallBundles) {
        this.showInstallBundles = showInstallBundles;
    }
    
    public boolean getShowInstallBundles() {
        return this.showInstallBundles;
    }
    
    public void setShowJREDir(final boolean showJREDir) {
        this.showJREDir = showJREDir;
    }
    
    public boolean getShowJREDir() {
        return this.showJREDir;
    }
    
    public void setShowDiskSpace(final boolean showDiskSpace) {
        this.showDiskSpace = showDiskSpace;
    }
    
    public boolean getShowDiskSpace() {
        return this.showDiskSpace;
    }
    
    public static boolean canBePostAction() {
        return false;
    }
    
    /**
     * Builds the display name from the substituted title, and uses a placeholder when that title
     * is null or only whitespace.
     */
    public String getVisualNameSelf() {
        String title = this.getTitle();
        if (title == null || title.trim().equals("")) {
            title = "<No title specified>";
        }
        return "Console: Pre-Install Summary: " + title;
    }
    
    /**
     * Only the two text properties are listed here; the flags are not.
     */
    public String[] getExternalizedProperties() {
        return new String[] { "title", "stepPrompt" };
    }
    
    /**
     * Lists every persisted property, both texts and all seven flags. The names match the getter
     * and setter pairs above.
     */
    public static String[] getSerializableProperties() {
        return new String[] { "title", "stepPrompt", "showProductName", "showInstallDir", "showShortcutDir", "showInstallSets", "showInstallBundles", "showJREDir", "showDiskSpace" };
    }
    
    // Registers this action under its display name and icon.
    static {
        ActionRegistry.register(InstallSummaryConsole.class, "Console: Pre-Install Summary", "com/zerog/ia/installer/images/actions/consoleIcon.gif");
    }
}
