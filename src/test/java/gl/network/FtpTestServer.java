/*
 * Starts an Apache FtpServer for tests on the loopback address, with one in-memory user whose home
 * directory is the folder given and who may write there. The constructor already starts the
 * server, so callers can connect on port at once and must call stop when done.
 */
package gl.network;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * test helper: a real FTP server (Apache FtpServer) on a free loopback port, one user whose home is a given folder
 */
public class FtpTestServer {

	public static final String USER = "ftpuser";
	public static final String PASSWORD = "changeme";

	public final int port;
	private final FtpServer server;

	public FtpTestServer(File home) throws Exception {
		// Binding port 0 lets the OS pick a free port, and the socket is closed at once so the FTP
		// listener can bind the same port; another process could still take it in between.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		serverFactory.addListener("default", listener.createListener());
		// A properties user manager created without a file keeps the single user in memory only.
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		serverFactory.setUserManager(users);
		server = serverFactory.createServer();
		server.start();
	}

	public void stop() {
		server.stop();
	}
}
