/*
 * Places a window centred on the default screen, for example 800x600 on 1920x1080 at (560, 240).
 */
package gl.utilities;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

public class WindowUtils {

	// centers the window on the screen
	public static void centerWindow(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		window.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}
}
