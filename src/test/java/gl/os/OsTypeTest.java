/*
 * Checks that both OsType path helpers turn backslash-separated input into forward-slash paths.
 */
package gl.os;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * job 19: OsType path normalising
 */
public class OsTypeTest {

	@Test
	public void normalisesPaths() {
		assertEquals("c:/windows/system32", OsType.normalizePathToJava("c:\\windows\\system32"));
		assertEquals("/tmp/a", OsType.normalizePathToOs("\\tmp\\a"));
	}
}
