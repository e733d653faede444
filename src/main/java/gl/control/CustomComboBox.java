/*
 * Builds a combo box from string items in the shared control font, with an optional action
 * listener, zero insets and the custom tooltip look.
 */
package gl.control;

import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JToolTip;

public class CustomComboBox extends JComboBox {
    public CustomComboBox(String[] items, ActionListener actionListener) {
        super(items);
        setFont(CustomControl.getFont());
        if (actionListener != null) {
            addActionListener(actionListener);
        }
    }

    /**
     * One zero Insets object shared by every combo box.
     */
    private static Insets insets = new Insets(0, 0, 0, 0);

    public Insets getInsets() {
        return this.insets;
    }

    public JToolTip createToolTip() {
        return new CustomToolTip();
    }

}
