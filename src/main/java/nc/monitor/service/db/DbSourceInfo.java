/*
 * Plain record for one data source, filled field by field by DBSourceInfoHolder in the same
 * package. Its getters expose every field except user and password.
 */
package nc.monitor.service.db;

public class DbSourceInfo {

	String datasourcename, dbtype, url, user, password, lastcheckMsg, lastcheckts;
	int minCon, maxCon, activeSession;

	public String getDatasourcename() {
		return datasourcename;
	}

	public String getDbtype() {
		return dbtype;
	}

	public String getUrl() {
		return url;
	}

	public int getMinCon() {
		return minCon;
	}

	public int getMaxCon() {
		return maxCon;
	}

	public int getActiveSession() {
		return activeSession;
	}

	public String getLastcheckMsg() {
		return lastcheckMsg;
	}

	public String getLastcheckts() {
		return lastcheckts;
	}
}
