/*
 * Detects the platform by comparing File.separatorChar with the backslash and slash constants, and
 * rewrites paths by handing those separators, as one-character strings, to Util.replaceWord; main
 * prints the results.
 */
package gl.os;

import gl.utilities.Util;

import java.io.File;

public class OsType
{
    private final static char WINDOW_SEPARATOR_CHAR = '\\';
    private final static char UNIX_SEPARATOR_CHAR = '/';

    /**
     * Returns true only when the separator is '/', so on a platform with any other separator both
     * checks return false.
     */
    public final static boolean isUnix() {
        boolean isLinux = true;
        if (File.separatorChar != UNIX_SEPARATOR_CHAR) {
            isLinux = false;
        }
        return isLinux;
    }

    public final static boolean isWindows() {
        boolean isWindow = true;
        if (File.separatorChar != WINDOW_SEPARATOR_CHAR) {
            isWindow = false;
        }
        return isWindow;
    }

    public final static String normalizePathToJava(String path) {
        return Util.replaceWord(path, WINDOW_SEPARATOR_CHAR + "", UNIX_SEPARATOR_CHAR + "");
    }

    public final static String normalizePathToOs(String path) {
        if (isWindows())
            return Util.replaceWord(path, WINDOW_SEPARATOR_CHAR + "", UNIX_SEPARATOR_CHAR + "");
        else
            return normalizePathToJava(path);
    }

    public static void main(String[] args)
    {
        System.out.println("IsLinux:" + isUnix());
        System.out.println("IsWindows:" + isWindows());
        // Each doubled backslash in this literal is a single backslash at run time.
        System.out.println("normalizePathToJava:" + normalizePathToJava("c:\\windows\\system32"));
    }
}
