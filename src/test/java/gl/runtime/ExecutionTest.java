/*
 * Runs real commands through Execution and checks the exit code, the captured stdout and stderr,
 * and the listener messages, whose commands read "channel|text": 0 for status, 1 for stdout, 2 for
 * stderr. The commands used need a Unix-like system with sh, printf and sleep.
 */
package gl.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * job 6: Execution runs a command and captures its output, exit code and timeout
 */
public class ExecutionTest {

	/**
	 * A copy-on-write list, since listener calls may arrive on other threads while the test thread
	 * reads the list.
	 */
	private final List<String> messages = new CopyOnWriteArrayList<String>();

	private Execution run(String[] commands, File dir, int timeout) throws Exception {
		return run(commands, null, dir, timeout);
	}

	/**
	 * Starts the run and polls every 50 ms up to 400 times, about 20 seconds, before asserting it
	 * finished; a null arguments array passes no extra arguments.
	 */
	private Execution run(String[] commands, String[] arguments, File dir, int timeout) throws Exception {
		Execution exec = new Execution(commands, arguments, e -> messages.add(e.getActionCommand()), "test", dir, false);
		exec.setTimeout(timeout);
		exec.start();
		for (int i = 0; i < 400 && !exec.isFinished(); i++) {
			Thread.sleep(50);
		}
		assertTrue(exec.isFinished());
		return exec;
	}

	@Test
	public void capturesOutputsAndExitCode() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"));
		// pwd writes the working directory to stdout, echo writes oops to stderr, and exit 3
		// becomes the exit code; the directory is compared by its canonical path.
		Execution exec = run(new String[] { "sh", "-c", "pwd; echo oops >&2; exit 3" }, dir, 10000);
		assertEquals(3, exec.getExitCode());
		assertEquals(dir.getCanonicalPath() + "\n", exec.getStdoutOutput());
		assertEquals("oops\n", exec.getStderrOutput());
		assertTrue(messages.toString(), messages.contains("1|" + dir.getCanonicalPath() + "\n"));
		assertTrue(messages.toString(), messages.contains("2|oops\n"));
		assertTrue(messages.toString(), messages.contains("0|Execution 'test' terminated"));
	}

	@Test
	public void passesArgumentsAndReadsNonAsciiOutput() throws Exception {
		// The arguments follow the command, so printf joins "café" and "b c" with a bar; the space
		// stays inside one argument and the accented letter must survive decoding.
		Execution exec = run(new String[] { "printf", "%s|%s" }, new String[] { "caf\u00e9", "b c" }, null, 10000);
		assertEquals(0, exec.getExitCode());
		assertEquals("caf\u00e9|b c", exec.getStdoutOutput());
		assertTrue(messages.toString(), messages.contains("1|caf\u00e9|b c"));
	}

	@Test
	public void timeoutAndMissingCommandEndWithMinusOne() throws Exception {
		// A 300 ms timeout against a 5 second sleep ends with exit code -1 and TimeoutException
		// text in stderr.
		Execution slow = run(new String[] { "sleep", "5" }, null, 300);
		assertEquals(-1, slow.getExitCode());
		assertTrue(slow.getStderrOutput(), slow.getStderrOutput().contains("TimeoutException"));

		// A command that cannot start also gives -1 and an error log message on channel 2.
		Execution missing = run(new String[] { "no-such-command-here" }, null, 10000);
		assertEquals(-1, missing.getExitCode());
		assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.startsWith("2| execution 'test' starting error log:")));
	}
}
