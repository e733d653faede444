package gl.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.python.core.PyException;

/**
 * job 7: PythonEngine runs Jython code
 */
public class PythonEngineTest {

	@Test
	public void executesEvaluatesAndReportsErrors() throws Exception {
		PythonEngine engine = new PythonEngine();
		assertEquals("6\n", engine.executeAction("x = 2 * 3\nprint(x)"));
		assertEquals("10", engine.evaluateAction("x + 4"));
		try {
			engine.executeAction("1 / 0");
			fail();
		} catch (PyException e) {
			assertTrue(e.toString(), e.toString().contains("ZeroDivisionError"));
		}
	}
}
