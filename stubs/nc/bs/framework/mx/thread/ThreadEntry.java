// Stand-in for the application server's ThreadEntry class.
package nc.bs.framework.mx.thread;

import java.io.Serializable;

public class ThreadEntry implements Serializable {

	String threadName, servername, callid, busiAction, stats, threadEvent, remoteCallMethod;
	long costTime;
	String statistics = "";
	String remoteAddr, remoteUser;
	boolean debug, service;
	SqlHistory sqlHistory;
	private StackTraceElement[] stackTrace0;

	public String getThreadName() {
		return threadName;
	}

	public String getServername() {
		return servername;
	}

	public String getCallid() {
		return callid;
	}

	public String getBusiAction() {
		return busiAction;
	}

	public String getStats() {
		return stats;
	}

	public String getThreadEvent() {
		return threadEvent;
	}

	public String getRemoteCallMethod() {
		return remoteCallMethod;
	}

	public long getCostTime() {
		return costTime;
	}

	public String getStatistics() {
		return statistics;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public String getRemoteUser() {
		return remoteUser;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isService() {
		return service;
	}

	public SqlHistory getSqlHistory() {
		return sqlHistory;
	}

	public StackTraceElement[] getStackTrace0() {
		return stackTrace0;
	}

	public void setStackTrace0(StackTraceElement[] stackTrace0) {
		this.stackTrace0 = stackTrace0;
	}
}
