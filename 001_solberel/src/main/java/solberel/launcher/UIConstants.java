package solberel.launcher;

/**
 * Names shared by the launcher's windows.
 */
public class UIConstants {
    /** The Swing components whose font and background the launcher sets, as UIManager keys start. */
    public static final String[] UICOMPONENTS = {
        "Button", "CheckBox", "ComboBox", "Label", "List", "RadioButton", "ScrollPane",
        "Table", "TableHeader", "TextArea", "TextField", "Viewport"
    };
}
