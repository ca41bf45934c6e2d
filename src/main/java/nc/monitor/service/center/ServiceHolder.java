/*
 * Process-wide registry that maps names to IServer instances. Registering a service starts it at
 * once, and looking up an unknown name gives null.
 */
package nc.monitor.service.center;

import java.util.HashMap;
import java.util.Map;

public class ServiceHolder {

	private static final ServiceHolder instance = new ServiceHolder();

	private final Map<String, IServer> servers = new HashMap<>();

	public static ServiceHolder getInstance() {
		return instance;
	}

	public void register(String name, IServer server) {
		servers.put(name, server);
		// The server is started only after it is stored, so during startServer it can already be
		// reached through getServer.
		server.startServer();
	}

	public IServer getServer(String name) {
		return servers.get(name);
	}
}
