/*
 * Static font and insets shared by custom controls; the combo box and radio button read their font
 * here.
 */
package gl.control;

import java.awt.Font;
import java.awt.Insets;

public abstract class CustomControl {
    private static Insets insets = new Insets(4, 4, 4, 4);

    private static Font font = new Font("Dialog", Font.BOLD, 10);

    public static Insets getInsets() {
        return insets;
    }
    public static Font getFont()
    {
        return font;
    }

}
