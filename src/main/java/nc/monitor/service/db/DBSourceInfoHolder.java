/*
 * Keeps the configured data sources and probes them. load reads the comma-separated datasources
 * property, then the properties prefixed with each name, and swaps in the new list whole; an
 * absent or blank property gives an empty list. check opens a JDBC connection to each source,
 * counts active sessions for the POSTGRESQL and MYSQL types, and records an outcome message and a
 * timestamp.
 */
package nc.monitor.service.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class DBSourceInfoHolder {

	private static final DBSourceInfoHolder instance = new DBSourceInfoHolder();

	private List<DbSourceInfo> dbs = new ArrayList<>();

	public static DBSourceInfoHolder getInstance() {
		return instance;
	}

	public void load(Properties config) {
		List<DbSourceInfo> loaded = new ArrayList<>();
		for (String name : config.getProperty("datasources", "").split(",")) {
			name = name.trim();
			if (name.isEmpty()) {
				continue;
			}
			DbSourceInfo db = new DbSourceInfo();
			db.datasourcename = name;
			db.dbtype = config.getProperty(name + ".dbtype");
			db.url = config.getProperty(name + ".url");
			db.user = config.getProperty(name + ".user");
			db.password = config.getProperty(name + ".password");
			// A missing mincon or maxcon defaults to 0. A non-numeric value throws
			// NumberFormatException and keeps the old list, because dbs is replaced only at the
			// end.
			db.minCon = Integer.parseInt(config.getProperty(name + ".mincon", "0"));
			db.maxCon = Integer.parseInt(config.getProperty(name + ".maxcon", "0"));
			loaded.add(db);
		}
		dbs = loaded;
	}

	public DbSourceInfo[] getAllServerInfo() {
		return dbs.toArray(new DbSourceInfo[dbs.size()]);
	}

	public void check() {
		for (DbSourceInfo db : dbs) {
			String sql = null;
			// Any other or absent dbtype still gets a connection test but no session count, so
			// activeSession keeps its previous value.
			if ("POSTGRESQL".equals(db.dbtype)) {
				sql = "select count(*) from pg_stat_activity where state = 'active'";
			} else if ("MYSQL".equals(db.dbtype)) {
				sql = "select count(*) from information_schema.processlist where command <> 'Sleep'";
			}
			try (Connection con = DriverManager.getConnection(db.url, db.user, db.password)) {
				if (sql != null) {
					try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
						// count(*) without GROUP BY returns exactly one row, so the result of
						// next() needs no check.
						rs.next();
						db.activeSession = rs.getInt(1);
					}
				}
				db.lastcheckMsg = "ok";
			} catch (SQLException e) {
				// A failed connection stores the driver's message and leaves activeSession
				// unchanged.
				db.lastcheckMsg = e.getMessage();
			}
			db.lastcheckts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
	}
}
