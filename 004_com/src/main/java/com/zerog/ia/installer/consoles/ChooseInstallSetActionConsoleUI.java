/*
 * Runs the console step where the user picks an install set, or picks bundles directly. The
 * action's customize and bundlesOnly flags decide the path. When both are true, the step goes
 * straight to the bundle prompt. Otherwise it shows a numbered list of install sets, adding a
 * customize entry when customize is set, and choosing that entry leads to the bundle prompt.
 * Choices go to the installer resources service, and a localized error line is printed if the
 * service reports failure. getTitle tests the same two flags, which are only stored once
 * executeConsoleAction has run.
 */
package com.zerog.ia.installer.consoles;

import com.zerog.ia.api.priv.InstallConsole;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.installer.ZGInstallConsole;
import com.zerog.ia.installer.actions.ChooseInstallSetActionConsole;
import com.zerog.ia.installer.actions.InstallConsoleAction;

import java.util.Vector;

public class ChooseInstallSetActionConsoleUI extends ZGInstallConsole {
    /**
     * Copied from the action on each run so that getTitle can choose between the two titles.
     */
    public boolean customize;
    public boolean bundlesOnly;
    public ConsoleUtils consoleUtils;
    public InstallerResources installerResources;
    
    public ChooseInstallSetActionConsoleUI(final InstallConsoleAction installConsoleAction) {
        super(installConsoleAction);
        // Services are fetched once per instance.
        this.consoleUtils = (ConsoleUtils)InstallConsole.cccp.getService(ConsoleUtils.class);
        this.installerResources = (InstallerResources)InstallConsole.cccp.getService(InstallerResources.class);
    }
    
    public void executeConsoleAction() throws PreviousRequestException {
        final String description = this.getLocalizedString("ChooseInstallSetActionConsole.description");
        final String prompt = this.getLocalizedString("ChooseInstallSetActionConsole.prompt");
        this.customize = ((ChooseInstallSetActionConsole)super.action).getCustomize();
        this.bundlesOnly = ((ChooseInstallSetActionConsole)super.action).getBundlesOnly();
        final Vector installSets = this.installerResources.getInstallSets();
        if (this.getAction().getInstaller().hasCustomInstallSet()) {
            // The custom set's name is taken out of the list, so it is not offered as an ordinary
            // entry.
            installSets.removeElement(this.getAction().getInstaller().getCustomInstallSet().getInstallSetName());
        }
        if (this.bundlesOnly && this.customize) {
            this.promptForBundles();
        }
        else {
            String customizeLabel = this.getLocalizedString("ChooseInstallSetActionConsole.customize");
            customizeLabel = customizeLabel + "...";
            if (this.customize) {
                // A blank entry separates the sets from the customize entry, whose label ends in
                // "...".
                installSets.addElement("");
                installSets.addElement(customizeLabel);
            }
            String defaultInstallSet = this.installerResources.getDefaultInstallSet();
            int defaultIndex = -1;
            // The default is the default set's position, or the customize entry's position when
            // that set is not listed (for example, the custom set removed above). It stays -1 when
            // there is no default or neither entry is found.
            if (defaultInstallSet != null) {
                defaultIndex = installSets.indexOf(defaultInstallSet);
                if (defaultIndex == -1) {
                    defaultIndex = installSets.indexOf(customizeLabel);
                }
            }
            this.consoleUtils.wprintln(description);
            IASys.out.println();
            final int choice = this.consoleUtils.createChoiceListAndGetValue(prompt, installSets, defaultIndex);
            // The chosen entry is recognized by comparing its label text, not its position.
            if (installSets.elementAt(choice).equals(customizeLabel)) {
                final String bundlesTitle = ((ChooseInstallSetActionConsole)super.action).getBundlesTitle();
                IASys.out.println();
                this.consoleUtils.wprintln("===============================================================================");
                this.consoleUtils.wprintln(bundlesTitle);
                // Underlines the bundle title with one dash per character.
                for (int i = 0; i < bundlesTitle.length(); ++i) {
                    IASys.out.print("-");
                }
                IASys.out.println();
                IASys.out.println();
                this.promptForBundles();
            }
            else if (!this.installerResources.setChosenInstallSet((String)installSets.elementAt(choice))) {
                IASys.out.println(this.getLocalizedString("ChooseInstallSetUI.errorStr"));
            }
        }
    }
    
    /**
     * Shows all bundles as a multiple-choice list and passes the picked names as one comma-joined
     * string with a trailing comma. For example, picking 0 and 2 from [A, B, C] gives "A,C,". If
     * nothing is picked, an empty string is passed.
     */
    private void promptForBundles() throws PreviousRequestException {
        final String description = this.getLocalizedString("ChooseInstallSetActionConsole.bundleDescription");
        final String prompt = this.getLocalizedString("ChooseInstallSetActionConsole.bundlePrompt");
        this.consoleUtils.wprintln(description);
        IASys.out.println();
        final Vector installBundles = this.installerResources.getInstallBundles();
        final int[] chosen = this.consoleUtils.createChoiceListAndGetMultipleValues(prompt, installBundles);
        String bundleNames = "";
        for (int i = 0; i < chosen.length; ++i) {
            bundleNames = bundleNames + installBundles.elementAt(chosen[i]) + ",";
        }
        if (!this.installerResources.setChosenInstallBundles(bundleNames)) {
            IASys.out.println(this.getLocalizedString("ChooseInstallSetActionConsole.bundleErrorStr"));
        }
    }
    
    public String getTitle() {
        String title;
        // Uses the same test as executeConsoleAction, so the bundles title applies when a run goes
        // straight to the bundle prompt.
        if (this.bundlesOnly && this.customize) {
            title = ((ChooseInstallSetActionConsole)super.action).getBundlesTitle();
        }
        else {
            title = ((ChooseInstallSetActionConsole)super.action).getTitle();
        }
        return title;
    }
}
