// Stand-in for the installer host's internal wrapping text widget.
package unnamed;

import javax.swing.JTextArea;

public class ZeroGWrappingText extends JTextArea {

    public ZeroGWrappingText() {
        setLineWrap(true);
        setWrapStyleWord(true);
        setEditable(false);
        setOpaque(false);
    }

    public void setWrappedText(String s) {
        setText(s);
    }

    /**
     * Nothing to do: with line wrap on, Swing wraps the text to the width the layout gives.
     */
    public void setWrapWidth(int width) {
    }
}
