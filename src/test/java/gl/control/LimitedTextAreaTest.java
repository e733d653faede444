package gl.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * job 14: LimitedTextArea keeps no more than its line limit, dropping the oldest lines
 */
public class LimitedTextAreaTest {

	@Test
	public void keepsOnlyTheLastLinesUpToLimit() {
		LimitedTextArea area = new LimitedTextArea();
		area.setLinesLimit(3);
		area.append("a\nb\n");
		area.append("c\n");
		assertEquals("a\nb\nc\n", area.getText());
		// At the limit of 3 lines, each append drops the oldest lines; appending five lines at
		// once keeps only the last three.
		area.append("d\n");
		assertEquals("b\nc\nd\n", area.getText());
		area.append("1\n2\n3\n4\n5\n");
		assertEquals("3\n4\n5\n", area.getText());
	}
}
