/*
 * Runs Jython code on one PythonEngine: executeAction returns printed output, evaluateAction
 * returns an expression's value as text, and the second sees the variable set by the first. Errors
 * come out as PyException, and the threads that poll output must be daemons.
 */
package gl.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Map;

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
		// Finds the output pollers by the StdFifo.run frame in each live thread's stack; at least
		// one must exist and each must be a daemon.
		int pollers = 0;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(thread.getValue()).contains("PythonEngine$StdFifo.run")) {
				pollers++;
				assertTrue(thread.getKey().getName(), thread.getKey().isDaemon());
			}
		}
		assertTrue(pollers > 0);
	}
}
