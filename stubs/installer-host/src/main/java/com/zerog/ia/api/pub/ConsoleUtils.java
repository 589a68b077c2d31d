// Stand-in for the installer host's ConsoleUtils service: console prompts, read from standard
// input. Every entry of a list is numbered from 1; "back" asks for the previous step.
package com.zerog.ia.api.pub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConsoleUtils {

    private BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    public void wprintln(String s) {
        IASys.out.println(s);
    }

    public void enterToContinue() throws PreviousRequestException {
        readLine("PRESS <ENTER> TO CONTINUE: ");
    }

    public int createChoiceListAndGetValue(String prompt, Vector choices, int defaultIndex) throws PreviousRequestException {
        while (true) {
            printList(choices, defaultIndex);
            String s = readLine(prompt + (defaultIndex >= 0 ? " (DEFAULT: " + (defaultIndex + 1) + ")" : "") + ": ");
            if (s.equals("") && defaultIndex >= 0) {
                return defaultIndex;
            }
            int n = toIndex(s, choices.size());
            if (n >= 0) {
                return n;
            }
            IASys.out.println("Please enter a number from 1 to " + choices.size() + ".");
        }
    }

    /**
     * Numbers separated by commas; an empty answer chooses nothing.
     */
    public int[] createChoiceListAndGetMultipleValues(String prompt, Vector choices) throws PreviousRequestException {
        while (true) {
            printList(choices, -1);
            StringTokenizer st = new StringTokenizer(readLine(prompt + ": "), ", ");
            int[] chosen = new int[st.countTokens()];
            int i = 0;
            while (i < chosen.length && (chosen[i] = toIndex(st.nextToken(), choices.size())) >= 0) {
                i++;
            }
            if (i == chosen.length) {
                return chosen;
            }
            IASys.out.println("Please enter numbers from 1 to " + choices.size() + ", separated by commas.");
        }
    }

    public String promptAndGetValue(String prompt) throws PreviousRequestException {
        return readLine(prompt + ": ");
    }

    public boolean promptAndYesNoChoice(String prompt) throws PreviousRequestException {
        while (true) {
            String s = readLine(prompt + " (Y/N): ").toLowerCase();
            if (s.equals("y") || s.equals("yes")) {
                return true;
            }
            if (s.equals("n") || s.equals("no")) {
                return false;
            }
        }
    }

    private void printList(Vector choices, int defaultIndex) {
        for (int i = 0; i < choices.size(); i++) {
            IASys.out.println((i == defaultIndex ? "  ->" : "    ") + (i + 1) + "- " + choices.elementAt(i));
        }
        IASys.out.println();
    }

    private int toIndex(String s, int size) {
        try {
            int n = Integer.parseInt(s.trim()) - 1;
            return (n >= 0 && n < size) ? n : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String readLine(String prompt) throws PreviousRequestException {
        IASys.out.print(prompt);
        IASys.out.flush();
        String s;
        try {
            s = in.readLine();
        } catch (IOException e) {
            s = null;
        }
        if (s == null) {
            throw new IllegalStateException("end of console input");
        }
        s = s.trim();
        if (s.equalsIgnoreCase("back")) {
            throw new PreviousRequestException();
        }
        return s;
    }
}
