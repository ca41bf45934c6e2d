/*
 * Per-server state that MonitorEnv sets directly from the same package. Name, host, port, the was
 * flag and the thread pool range come from config. status, servicenum, threadPoolUsed and
 * lastcheckcost come from each check.
 */
package nc.monitor.service.process;

public class MwServerInfo {

	String serverName, host, hostName, threadPoolRange;
	int port, status, throughput, threadPoolUsed, servicenum, restartTimes;
	long jvmmax, jvmused, jvmtotal, jvmfree, lastcheckcost;
	boolean was;

	public String getServerName() {
		return serverName;
	}

	public String getHost() {
		return host;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	/**
	 * 1 after a successful check, 0 after a failed one, and 0 before any check.
	 */
	public int getStatus() {
		return status;
	}

	public int getThroughput() {
		return throughput;
	}

	public String getThreadPoolRange() {
		return threadPoolRange;
	}

	public int getThreadPoolUsed() {
		return threadPoolUsed;
	}

	public int getServicenum() {
		return servicenum;
	}

	public long getJvmmax() {
		return jvmmax;
	}

	public long getJvmused() {
		return jvmused;
	}

	public long getJvmtotal() {
		return jvmtotal;
	}

	public long getJvmfree() {
		return jvmfree;
	}

	public int getRestartTimes() {
		return restartTimes;
	}

	public boolean isWAS() {
		return was;
	}

	public long getLastcheckcost() {
		return lastcheckcost;
	}
}
