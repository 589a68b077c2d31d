/*
 * Builds a user-name, password and confirmation form inside a CustomCodePanel, validates the
 * entries, and hands the accepted values to the proxy as the variables PASSWORD and USERNAME.
 * setupUI must run first: it stores the proxy, the frame, the display strings and minLength, which
 * getOkWindow and okToContinue later read. The strings come from ConfirmationPanel.* keys or from
 * paneluserdialog.* keys with English defaults, chosen by $CP_LOCALES_ENABLE$. $INSTALLER_UI$
 * selects AWT or Swing widgets, and each method re-reads it to pick which widget set to use. A
 * rejected entry opens a modal error dialog that also clears the fields.
 */
package com.lanvadex;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class mmuserdialog extends CustomCodePanel{

    /**
     * Holds the substituted $CP_LOCALES_ENABLE$ value; "true" in any letter case selects the
     * ConfirmationPanel.* keys, and any other value selects the paneluserdialog.* keys.
     */
    private String CP_Locales;
    /**
     * Fewest characters okToContinue accepts; 0 when the configured minimum is empty, and left at
     * its earlier value when the locale-branch parse fails.
     */
    private int minLength;
    /**
     * AWT widgets, created only when $INSTALLER_UI$ is AWT; the j-prefixed fields are the Swing
     * counterparts, and a single setupUI call fills one of the two sets.
     */
    private Label label1;
    private Label label2;
    private TextField passwordField1;
    private TextField passwordField2;
    private TextField userNameField;
    private Label label3;
    private JLabel jtext_1;
    private JLabel jlabel1;
    private JLabel jlabel2;
    private JPasswordField jpasswordField1;
    private JPasswordField jpasswordField2;
    private JLabel jlabel3;
    private JTextField juserNameField;
    private String title;
    private String label_1;
    private String label_2;
    private String text;
    private String min;
    private String dialogTitle;
    private String dialogText;
    private String label_3;
    /**
     * Set after a successful setup so that a repeated setupUI first removes the components already
     * added instead of stacking a second form beneath them.
     */
    private boolean isSetup = false;
    GUIAccess gui;
    /**
     * Owner of the error dialog, and the source of the font and foreground colour copied by the
     * Swing labels.
     */
    Frame frame;
    private String minText;

    /**
     * Kept so that okToContinue and getOkWindow can re-read $INSTALLER_UI$ and publish variables
     * after setup.
     */
    CustomCodePanelProxy ccpp;


    /**
     * Loads the strings, then lays out the form on a two-column grid; it returns false, without
     * marking the panel as set up, when $INSTALLER_UI$ is neither AWT nor SWING.
     */
    public boolean setupUI(CustomCodePanelProxy ccpp){
        System.out.println("PasswordConfirmationPanel...");
        if(isSetup){
            removeAll();
        }
        gui = (GUIAccess)ccpp.getService(GUIAccess.class);
        frame = gui.getFrame();
        this.ccpp = ccpp;
        CP_Locales = ccpp.substitute("$CP_LOCALES_ENABLE$");

        if(CP_Locales.equalsIgnoreCase("true")){
            minText = ccpp.getValue("ConfirmationPanel.minText");
            title = ccpp.getValue("ConfirmationPanel.title");
            label_1 = ccpp.getValue("ConfirmationPanel.label_1");
            label_2 = ccpp.getValue("ConfirmationPanel.label_2");
            dialogTitle = ccpp.getValue("ConfirmationPanel.dialogTitle");
            dialogText = ccpp.getValue("ConfirmationPanel.dialogText");
            min = ccpp.getValue("ConfirmationPanel.min");

            // An empty value means no minimum; "8" gives minLength 8, while a non-numeric value
            // only prints an error and keeps the previous minLength.
            if(min.equals("")){
                minLength = 0;
            }else{
                try{
                    minLength = Integer.parseInt(min);
                } catch(NumberFormatException nfe){
                     System.err.println("PasswordConfirmation Error: Minimun Passord Length is invalid - " + min);
                }
            }

        }else{
            // Each value read in this branch is echoed to standard output.
            label_2=ccpp.getValue("paneluserdialog.label2");
            System.out.println(label_2);

            title=ccpp.getValue("paneluserdialog.title");
            System.out.println(title);


            dialogTitle = ccpp.getValue("paneluserdialog.dialogTitle");
            System.out.println(dialogTitle);

            dialogText = ccpp.getValue("paneluserdialog.dialogText");
            System.out.println(dialogText);

            label_3 = ccpp.getValue("paneluserdialog.label3");
            System.out.println(label_3);

            label_1 = ccpp.getValue("paneluserdialog.label1");
            System.out.println(label_1);

            // Here the minimum and the intro text come from installer variables through
            // substitute, not from panel keys.
            min = ccpp.substitute("$PASSWORD_MIN_LENGTH$");
            text = ccpp.substitute("$PASSWORD_TEXT$");

            // Empty keys fall back to built-in English strings, so the labels and error texts are
            // never shown empty in this branch.
            if(title.equals(""))    title = "Password Confirmation";
            if(label_1.equals(""))  label_1 = "Enter a Password: ";
            if(label_2.equals(""))  label_2 = "Confirm: ";
            if(label_3.equals(""))  label_3 = "User Name: ";
            if(dialogTitle.equals(""))  dialogTitle = "Password Error";
            if(dialogText.equals(""))   dialogText = "Your passwords do not match!";

            if(min.equals("")){
                minLength = 0;
            }else{
                minLength = Integer.parseInt(min);
            }
            // Built from the parsed number, so "6" gives "Your password must contain at least 6
            // characters!".
            minText = "Your password must contain at least " + minLength + " characters!";
        }


        // One constraints object is reused for every component; setConstraints stores a copy, so
        // later edits leave earlier components unchanged, but any field not reassigned carries
        // over to the next component.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(layout);

        // Labels go in grid column 0 and their fields in column 1, on rows 4, 6 and 8 for user
        // name, password and confirmation.
        if(ccpp.substitute("$INSTALLER_UI$").equalsIgnoreCase("AWT")){
            System.out.println("PasswordConfirmation UI: " + ccpp.substitute("$INSTALLER_UI$"));

            Label text1 = new Label(text, Label.CENTER);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = .5;
            constraints.gridx = 0;
            constraints.gridy = 0;
            // The intro text spans both columns so it sits centred above the label/field pairs.
            constraints.gridheight = 5;
            constraints.gridwidth = 2;
            constraints.insets = new Insets(30, 0, 40, 0);
            constraints.anchor = GridBagConstraints.CENTER;
            layout.setConstraints(text1, constraints);
            add(text1);

            label3 = new Label(label_3, Label.CENTER);
            // From here on, components keep their preferred size; weightx 0.5 and anchor CENTER
            // still carry over from the intro text.
            constraints.fill = GridBagConstraints.NONE;
            constraints.gridx = 0;
            constraints.gridy = 4;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.insets = new Insets(20,5,0,10);
            layout.setConstraints(label3, constraints);
            add(label3);

            userNameField = new TextField("");
            userNameField.setColumns(20);
            userNameField.setBackground(Color.white);
            constraints.gridx = 1;
            constraints.gridy = 4;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.insets = new Insets(20,10,0,5);
            layout.setConstraints(userNameField, constraints);
            add(userNameField);

            label1 = new Label(label_1);
            constraints.fill = GridBagConstraints.NONE;
            constraints.gridx = 0;
            constraints.gridy = 6;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.insets = new Insets(20,5,0,10);
            layout.setConstraints(label1, constraints);
            add(label1);

            passwordField1 = new TextField("");
            passwordField1.setColumns(20);
            // Masks typed characters; the real text is still returned by getText in okToContinue.
            passwordField1.setEchoChar('*');
            passwordField1.setBackground(Color.white);
            constraints.gridx = 1;
            constraints.gridy = 6;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.insets = new Insets(20,10,0,5);
            layout.setConstraints(passwordField1, constraints);
            add(passwordField1);

            label2 = new Label(label_2);
            constraints.gridx = 0;
            constraints.gridy = 8;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.insets = new Insets(20,5,0,10);
            layout.setConstraints(label2, constraints);
            add(label2);

            passwordField2 = new TextField("");
            passwordField2.setColumns(20);
            passwordField2.setEchoChar('*');
            passwordField2.setBackground(Color.white);
            constraints.gridx = 1;
            constraints.gridy = 8;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.insets = new Insets(20,10,0,5);
            layout.setConstraints(passwordField2, constraints);
            add(passwordField2);




        }else if(ccpp.substitute("$INSTALLER_UI$").equalsIgnoreCase("SWING")){
            //Swing UI

            System.out.println("PasswordConfirmation UI : " + ccpp.substitute("$INSTALLER_UI$"));

            jtext_1 = new JLabel(text, SwingConstants.CENTER);
            // Bold copy of the frame's font at the same size, so the intro stands out from the
            // plain labels below it.
            jtext_1.setFont(new Font(frame.getFont().getName(),Font.BOLD,frame.getFont().getSize()));
            jtext_1.setForeground(frame.getForeground());
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 0.0;
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.gridheight = 5;
            constraints.gridwidth = 2;
            constraints.insets = new Insets(20, 0, 30, 0);
            constraints.anchor = GridBagConstraints.CENTER;
            layout.setConstraints(jtext_1, constraints);
            add(jtext_1);

            jlabel3 = new JLabel(label_3);
            jlabel3.setFont(frame.getFont());
            jlabel3.setForeground(frame.getForeground());
            constraints.weightx = 0.0;
            constraints.gridx = 0;
            constraints.gridy = 4;
            constraints.gridheight = 1;
            // RELATIVE makes the label the next-to-last cell of its row and REMAINDER, set on the
            // field, makes the field the last, alongside the explicit gridx values.
            constraints.gridwidth = GridBagConstraints.RELATIVE;
            constraints.insets = new Insets(20, 5, 0, 10);

            layout.setConstraints(jlabel3, constraints);
            add(jlabel3);

            juserNameField = new JTextField(20);
            juserNameField.setMargin(new Insets(2,3,2,3));
            constraints.gridx = 1;
            constraints.gridy = 4;
            constraints.gridheight = 1;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.insets = new Insets(20, 10, 0, 5);
            layout.setConstraints(juserNameField, constraints);
            add(juserNameField);

            jlabel1 = new JLabel(label_1);
            jlabel1.setFont(frame.getFont());
            jlabel1.setForeground(frame.getForeground());
            constraints.weightx = 0.0;
            constraints.gridx = 0;
            constraints.gridy = 6;
            constraints.gridheight = 1;
            constraints.gridwidth = GridBagConstraints.RELATIVE;
            constraints.insets = new Insets(20, 5, 0, 10);
            layout.setConstraints(jlabel1, constraints);
            add(jlabel1);

            jpasswordField1 = new JPasswordField(20);
            jpasswordField1.setMargin(new Insets(2,3,2,3));
            jpasswordField1.setEchoChar('*');
            constraints.gridx = 1;
            constraints.gridy = 6;
            constraints.gridheight = 1;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.insets = new Insets(20, 10, 0, 5);
            layout.setConstraints(jpasswordField1, constraints);
            add(jpasswordField1);

            jlabel2 = new JLabel(label_2);
            jlabel2.setFont(frame.getFont());
            jlabel2.setForeground(frame.getForeground());
            constraints.weightx = 0.0;
            constraints.gridx = 0;
            constraints.gridy = 8;
            constraints.gridheight = 1;
            constraints.gridwidth = GridBagConstraints.RELATIVE;
            constraints.insets = new Insets(20, 5, 0, 10);
            layout.setConstraints(jlabel2, constraints);
            add(jlabel2);

            jpasswordField2 = new JPasswordField(20);
            jpasswordField2.setMargin(new Insets(2,3,2,3));
            jpasswordField2.setEchoChar('*');
            constraints.gridx = 1;
            constraints.gridy = 8;
            constraints.gridheight = 1;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.insets = new Insets(20, 10, 0, 5);
            layout.setConstraints(jpasswordField2, constraints);
            add(jpasswordField2);

            System.out.println("layout: " +layout.toString());

        }else{
            // Leaves isSetup false, so the installer receives false and no widget set is built.
            System.err.println("PasswordConfirmation: Invalid INSTALL_UI setting");
            return false;
        }

        isSetup=true;
        return true;
    }


    /**
     * Shows message in a modal dialog titled dialogTitle, which blocks until it is closed, then
     * blanks all three fields of the active widget set so every rejected attempt starts over.
     */
    public void getOkWindow(String message){

        ZGStandardDialog dialog = new ZGStandardDialog(frame, message, "");
        dialog.setTitle(dialogTitle);
        dialog.setDefaultButtonLabel("OK");
        dialog.setModal(true);
        dialog.show();

        // Disposes the dialog only when the button reported as 1 was the last one pressed.
        if(dialog.getLastButtonPressed() == 1){
            dialog.dispose();
        }

        if(ccpp.substitute("$INSTALLER_UI$").equalsIgnoreCase("AWT")){

            passwordField1.setText("");
            passwordField2.setText("");
            userNameField.setText("");

        }else if(ccpp.substitute("$INSTALLER_UI$").equalsIgnoreCase("SWING")){

            jpasswordField1.setText("");
            jpasswordField2.setText("");
            juserNameField.setText("");

        }else{

            System.err.println("PasswordConfirmation: Invalid INSTALL_UI setting");

        }


    }

    public void panelIsDisplayed(){

    }

    /**
     * Compares the two entries before the length, so a mismatch reports dialogText even when the
     * password is also too short; on success it publishes the values and returns true, otherwise
     * it shows the matching error and returns false.
     */
    public boolean okToContinue(){

        String password = "";
        String confirmation ="";
        // Starts as a single space; with an invalid UI setting no field is read, so password and
        // confirmation stay "" and match, and with minLength 0 the panel accepts an empty PASSWORD
        // with USERNAME " ".
        String username = " ";

        if(ccpp.substitute("$INSTALLER_UI$").equalsIgnoreCase("AWT")){

            password = passwordField1.getText();
            confirmation = passwordField2.getText();
            // The AWT path has no default name, so an empty AWT user name is published as empty.
            username = userNameField.getText();

        }else if(ccpp.substitute("$INSTALLER_UI$").equalsIgnoreCase("SWING")){

            password = jpasswordField1.getText();
            confirmation = jpasswordField2.getText();
            username = juserNameField.getText();
            // An empty Swing user name falls back to the default name
            if(username.equals("")){
                username = "admin";
            }

        }else{
            System.err.println("PasswordConfirmation: Invalid INSTALL_UI setting");

        }

        if(password.equals(confirmation)){
            // Example: "abc" entered twice with minLength 6 gives 3 < 6, so the minText dialog
            // appears and the fields are cleared.
            if(password.length() >= minLength){

                ccpp.setVariable("PASSWORD", password);
                ccpp.setVariable("USERNAME", username);
                return true;

            }else{
                // getOkWindow clears the fields, so the user must type both passwords and the user
                // name again.
                getOkWindow(minText);

            }
        }else{
            getOkWindow(dialogText);
        }
        return false;
    }

    /**
     * Returns the title chosen in setupUI; before setupUI runs it is null.
     */
    public String getTitle(){
        return title;
    }

}
