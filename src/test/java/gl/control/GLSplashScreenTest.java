/*
 * Checks that the splash window is placed at the screen centre, closes and disposes itself when
 * its button is clicked, and hides by itself about t seconds after being shown. A further test
 * paints a GraphicPanel in CENTER mode into an off-screen image and reads pixels back, so no
 * window is needed for that check.
 */
package gl.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gl.control.dynamicJTree.LocalFolderTreeTest;

import gl.panel.GraphicPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

import org.junit.Test;

/**
 * job 12: GLSplashScreen is centred, hides with its button, fades out by itself when t > 0
 */
public class GLSplashScreenTest {

	/**
	 * Only the image's 300x200 size matters here; its pixels are never checked.
	 */
	private static final BufferedImage IMAGE = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);

	@Test
	public void centredAndHiddenByButton() throws Exception {
		GLSplashScreen splash = new GLSplashScreen("splash", IMAGE);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Integer centring: for a 1920-pixel-wide screen and a 300-pixel-wide window the expected
		// x is (1920 - 300) / 2 = 810.
		assertEquals((screen.width - splash.getWidth()) / 2, splash.getX());
		assertEquals((screen.height - splash.getHeight()) / 2, splash.getY());
		splash.setVisible(true);
		assertTrue(splash.isDisplayable());
		// Takes the first JButton found in the content pane; clicking it is expected both to hide
		// the window and to dispose it.
		LocalFolderTreeTest.find(splash.getContentPane(), JButton.class).doClick();
		assertFalse(splash.isVisible());
		assertFalse(splash.isDisplayable());
	}

	@Test
	public void graphicPanelCentresItsImage() throws Exception {
		BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 10, 10);
		GraphicPanel panel = new GraphicPanel();
		panel.setImage(red);
		panel.setSize(100, 100);
		panel.setDrawMode(GraphicPanel.CENTER);
		BufferedImage screen = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		// With CENTER, the 10x10 red image in the 100x100 panel covers pixels 45 to 54, so (50,
		// 50) is red while (2, 2) lies outside it.
		panel.paint(screen.getGraphics());
		assertEquals(Color.RED.getRGB(), screen.getRGB(50, 50));
		assertFalse(Color.RED.getRGB() == screen.getRGB(2, 2));
	}

	@Test
	public void fadesOutAfterTSeconds() throws Exception {
		// The third argument is the t from the class comment, here one second before the window
		// hides itself.
		GLSplashScreen splash = new GLSplashScreen("splash", IMAGE, 1);
		long start = System.currentTimeMillis();
		splash.setVisible(true);
		// Polls every 20 ms and gives up after 5 seconds, so a window that never hides fails the
		// test instead of hanging it.
		while (splash.isVisible() && System.currentTimeMillis() - start < 5000) {
			Thread.sleep(20);
		}
		long shown = System.currentTimeMillis() - start;
		assertFalse(splash.isVisible());
		// The 800 to 3000 ms window around the one-second t leaves slack for timer and fade
		// delays.
		assertTrue("hidden after " + shown + " ms", shown >= 800 && shown < 3000);
		splash.dispose();
	}
}
