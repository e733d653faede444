/*
 * Builds a radio button in the shared control font, with a tooltip, an optional action command and
 * listener, no focus painting, zero insets and the custom tooltip look; the three-argument
 * constructor passes a null command.
 */
package gl.control;

import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;
import javax.swing.JToolTip;

public class CustomRadioButton extends JRadioButton {

    public CustomRadioButton(String title, String toolTipText,
            ActionListener actionListener, String actionCommand) {
        super(title);
        this.setFont(CustomControl.getFont());
        // A null command leaves Swing's default, where the action command falls back to the button
        // text.
        if (actionCommand != null) {
            setActionCommand(actionCommand);
        }

        if (actionListener != null) {
            addActionListener(actionListener);
        }

        setToolTipText(toolTipText);
        this.setFocusPainted(false);
    }

    public CustomRadioButton(String title, String toolTipText,
            ActionListener actionListener) {
        this(title, toolTipText, actionListener, null);
    }

    private static Insets insets = new Insets(0, 0, 0, 0);

    public Insets getInsets() {
        return this.insets;
    }

    public JToolTip createToolTip() {
        return new CustomToolTip();
    }

}
