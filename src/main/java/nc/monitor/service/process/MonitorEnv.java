/*
 * Holds the configured middleware servers and polls them. load builds one MwServerInfo per name in
 * the comma-separated servers property, keeping the config order. check sends a QUERY RequestEntry
 * to each server's monitor servlet over HTTP and marks the server up or down. For each server that
 * answers it counts service and pool threads, and it collects the distinct remote users of all
 * servers into OnlineUser. A down server is logged through the messageprocessor service when one
 * is registered.
 */
package nc.monitor.service.process;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import nc.bs.framework.mx.thread.RequestEntry;
import nc.bs.framework.mx.thread.ThreadEntry;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.client.OnlineUser;
import nc.monitor.service.message.MessageProcessor;
import nc.monitor.servlet.URLCommunicator;

public class MonitorEnv {

	private static final MonitorEnv instance = new MonitorEnv();

	private Map<String, MwServerInfo> servers = new LinkedHashMap<>();

	public static MonitorEnv getInstance() {
		return instance;
	}

	public void load(Properties config) {
		Map<String, MwServerInfo> loaded = new LinkedHashMap<>();
		for (String name : config.getProperty("servers", "").split(",")) {
			name = name.trim();
			if (name.isEmpty()) {
				continue;
			}
			MwServerInfo info = new MwServerInfo();
			info.serverName = name;
			info.host = config.getProperty(name + ".host");
			info.hostName = config.getProperty(name + ".hostname", info.host);
			// port is required: a missing or non-numeric value throws NumberFormatException and
			// keeps the previous server map.
			info.port = Integer.parseInt(config.getProperty(name + ".port"));
			info.was = Boolean.parseBoolean(config.getProperty(name + ".was"));
			info.threadPoolRange = config.getProperty(name + ".threadpoolrange");
			loaded.put(name, info);
		}
		servers = loaded;
	}

	public MwServerInfo[] getAllServerInfo() {
		return servers.values().toArray(new MwServerInfo[servers.size()]);
	}

	public MwServerInfo getServerInfo(String name) {
		return servers.get(name);
	}

	public void check() {
		List<String> users = new ArrayList<>();
		boolean answered = false;
		for (MwServerInfo info : getAllServerInfo()) {
			RequestEntry entry = new RequestEntry();
			entry.setCmd("QUERY");
			long start = System.currentTimeMillis();
			Object reply = URLCommunicator.remoteCall(entry, "http://" + info.host + ":" + info.port + "/service/monitorservlet");
			// Measured even when the call fails, so for a down server this is the time until the
			// failure.
			info.lastcheckcost = System.currentTimeMillis() - start;
			// A failed call (null) or any reply that is not a ThreadEntry array counts as down;
			// that server's thread counters then keep the values from its last successful check.
			if (!(reply instanceof ThreadEntry[])) {
				info.status = 0;
				MessageProcessor processor = (MessageProcessor) ServiceHolder.getInstance().getServer("messageprocessor");
				if (processor != null) {
					processor.addMsg(info.serverName + " is down");
				}
				continue;
			}
			answered = true;
			info.status = 1;
			// Counters are reset only for servers that answered, so each round counts from zero.
			info.servicenum = 0;
			info.threadPoolUsed = 0;
			for (ThreadEntry thread : (ThreadEntry[]) reply) {
				if (thread.isService()) {
					info.servicenum++;
				} else {
					info.threadPoolUsed++;
				}
				String user = thread.getRemoteUser();
				// Blank or null user names are skipped, and a name seen on several threads or
				// servers is kept once, in first-seen order; e.g. admin, admin, user1 gives admin,
				// user1.
				if (!Toolkit.isEmpty(user) && !users.contains(user)) {
					users.add(user);
				}
			}
		}
		// When no server answered, OnlineUser gets null rather than an empty array.
		OnlineUser.getInstance().setOnlineUsers(answered ? users.toArray(new String[users.size()]) : null);
	}
}
