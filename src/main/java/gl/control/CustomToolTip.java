/*
 * Styles each tooltip with a small plain font, a pale yellow background and a black one-pixel
 * border, and tunes the shared ToolTipManager timing once.
 */
package gl.control;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

public class CustomToolTip extends JToolTip {

    private static boolean beenCustomized = false;
    private static final Font font = new Font("Dialog", Font.PLAIN, 10);
    private static final Color backgroundColor = new Color(255, 255, 204);

    public CustomToolTip() {
        // The static flag means only the first tooltip created sets the global delays, in
        // milliseconds; later ones skip this.
        if (!beenCustomized) {
            ToolTipManager t = ToolTipManager.sharedInstance();
            t.setInitialDelay(350);
            t.setDismissDelay(4400);
            t.setReshowDelay(500);
            beenCustomized = true;
        }
        this.setFont(font);
        this.setBackground(backgroundColor);

        this.setBorder(BorderFactory.createLineBorder(Color.black, 1));
    }

}
