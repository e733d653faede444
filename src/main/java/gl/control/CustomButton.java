/*
 * A JButton showing either an icon or a text title, whose size the button computes itself rather
 * than taking from the layout. Every size query returns one dimension, built from the
 * CustomControl font metrics, a fixed set of insets, and a height. The height is set at
 * construction unless setHeight replaces it. Each constructor goes through init, which wires the
 * optional action command and listener, sets the tooltip and font, and derives the height.
 */
package gl.control;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolTip;

public class CustomButton extends JButton {
    private Insets insets;
    private int height;

    public CustomButton(ImageIcon imageIcon, String toolTipText,
            ActionListener actionListener, String actionCommand) {
        super(imageIcon);
        init(toolTipText, actionListener, actionCommand);

        // Icon buttons drop the look-and-feel border, so only the icon and the computed size frame
        // them.
        this.setBorder(BorderFactory.createEmptyBorder());
        this.setFocusPainted(false);
    }

    public CustomButton(String title, String toolTipText,
            ActionListener actionListener, String actionCommand) {
        super(title);
        this.insets = CustomControl.getInsets();
        init(toolTipText, actionListener, actionCommand);
        this.setFocusPainted(false);
    }

    public CustomButton(ImageIcon imageIcon, String toolTipText,
            ActionListener actionListener) {
        this(imageIcon, toolTipText, actionListener, null);
    }

    public CustomButton(String title, String toolTipText,
            ActionListener actionListener) {
        this(title, toolTipText, actionListener, null);
    }

    /**
     * Maximum, minimum and preferred size all return getSize, so a layout manager can neither
     * stretch nor shrink the button.
     */
    public Dimension getMaximumSize() {
        return this.getSize();
    }

    public Dimension getMinimumSize() {
        return this.getSize();
    }

    public Dimension getPreferredSize() {
        return this.getSize();
    }

    /**
     * Example: a text width of 16 px plus insets of 4 + 4 gives 24, and a two-letter label adds 2
     * for 26; a 16 px icon then adds 16 + 4 for 46.
     */
    public Dimension getSize() {
        int x = this.getFontMetrics(CustomControl.getFont())
                .stringWidth(this.getText()) + this.insets.left + this.insets.right;
        x += this.getText().length();
        Icon icon = this.getIcon();
        if (icon != null) {
            x += icon.getIconWidth() + 4;
        }
        Dimension size = new Dimension(x, this.height);
        return size;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    private void init(String toolTipText, ActionListener actionListener,
            String actionCommand) {
        this.insets = new Insets(4, 4, 4, 4);

        if (actionCommand != null) {
            setActionCommand(actionCommand);
        }

        if (actionListener != null) {
            addActionListener(actionListener);
        }

        setToolTipText(toolTipText);
        Font font = CustomControl.getFont();
        this.setFont(font);

        FontMetrics fontMetrics = this.getFontMetrics(font);
        // Example: ascent 12, descent 3 and leading 0, plus top and bottom insets of 4 each, give
        // a height of 23.
        this.height = fontMetrics.getAscent() + fontMetrics.getDescent() + fontMetrics.getLeading() + this.insets.top + this.insets.bottom;

    }

    public Insets getInsets() {
        return this.insets;

    }

    public JToolTip createToolTip() {
        return new CustomToolTip();
    }

}
