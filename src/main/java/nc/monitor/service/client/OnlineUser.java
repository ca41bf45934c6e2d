/*
 * Singleton holding the latest list of online user names, which MonitorEnv.check replaces after
 * each round; the list is null until set.
 */
package nc.monitor.service.client;

public class OnlineUser {

	private static final OnlineUser instance = new OnlineUser();

	private String[] onlineUsers;

	public static OnlineUser getInstance() {
		return instance;
	}

	public String[] getOnlineUsers() {
		return onlineUsers;
	}

	public void setOnlineUsers(String[] onlineUsers) {
		this.onlineUsers = onlineUsers;
	}
}
