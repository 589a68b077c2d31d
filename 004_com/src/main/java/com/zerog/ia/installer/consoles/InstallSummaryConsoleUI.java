/*
 * Shows the summary before installation on the console: the action's step prompt, then the text
 * from buildSummary, then a wait until the user presses Enter. The summary is built before the
 * prompt is printed, and the title is the action's substituted title.
 */
package com.zerog.ia.installer.consoles;

import com.zerog.ia.api.priv.InstallConsole;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.installer.ZGInstallConsole;
import com.zerog.ia.installer.actions.InstallConsoleAction;
import com.zerog.ia.installer.actions.InstallSummaryConsole;

public class InstallSummaryConsoleUI extends ZGInstallConsole {
    
    public InstallSummaryConsoleUI(final InstallConsoleAction installConsoleAction) {
        super(installConsoleAction);
    }
    
    public void executeConsoleAction() throws PreviousRequestException {
        final ConsoleUtils consoleUtils = (ConsoleUtils)InstallConsole.cccp.getService(ConsoleUtils.class);
        final String buildSummary = ((InstallSummaryConsole)super.action).buildSummary();
        consoleUtils.wprintln(((InstallSummaryConsole)super.action).getStepPrompt());
        IASys.out.println();
        IASys.out.println(buildSummary);
        IASys.out.println();
        consoleUtils.enterToContinue();
    }
    
    public String getTitle() {
        return ((InstallSummaryConsole)super.action).getTitle();
    }
}
