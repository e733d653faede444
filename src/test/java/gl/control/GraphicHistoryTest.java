/*
 * Feeds two values to a GraphicHistory with pauses between them, then captures the strings it
 * draws to check the current and maximum readouts. The test also checks that the history's
 * sampling thread is a daemon. Finally it changes the unit and checks that the drawn maximum is
 * rescaled.
 */
package gl.control;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.DebugGraphics;

import org.junit.Test;

/**
 * job 14: GraphicHistory keeps the values it is given and changeUnit rescales them
 */
public class GraphicHistoryTest {

	/**
	 * Overrides drawString to record each label instead of inspecting pixels; the 600x200 image
	 * only supplies a Graphics to wrap.
	 */
	private static List<String> drawnTexts(GraphicHistory history) {
		List<String> texts = new ArrayList<String>();
		BufferedImage image = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
		history.drawHistory(new DebugGraphics(image.getGraphics()) {
			public void drawString(String text, int x, int y) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void keepsHistoryAndRescalesOnUnitChange() throws Exception {
		GraphicHistory history = new GraphicHistory();
		history.setSize(600, 200);
		history.setValue(8f);
		// The pauses give the history's own thread time to sample each value before the next one
		// replaces it.
		Thread.sleep(400);
		history.setValue(0f);
		Thread.sleep(400);
		List<String> texts = drawnTexts(history);
		int historyThreads = 0;
		// Finds threads whose stack contains GraphicHistory.run and requires each of them to be a
		// daemon, so none of them keeps the JVM alive.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(thread.getValue()).contains(GraphicHistory.class.getName() + ".run")) {
				historyThreads++;
				assertTrue(thread.getKey().getName(), thread.getKey().isDaemon());
			}
		}
		assertTrue(historyThreads > 0);
		assertTrue(texts.toString(), texts.contains("Cur:000.0 Mb/s") && texts.contains("Max:008.0 Mb/s"));

		// Factor 0.5 turns the stored maximum of 8.0 into 16.0, so values are divided by the
		// factor and shown with the new unit.
		history.changeUnit(0.5f, "Kb/s");
		texts = drawnTexts(history);
		assertTrue(texts.toString(), texts.contains("Max:016.0 Kb/s"));
	}
}
