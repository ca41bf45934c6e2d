/*
 * Gathers monitoring data about middleware servers, data sources, online users and the latest
 * messages, and reshapes it into HashVO rows and maps for a mobile client. Server and data-source
 * snapshots come from the MonitorEnv and DBSourceInfoHolder singletons. Thread details come from a
 * remote call to a server's monitorservlet through URLCommunicator. Every method that takes a
 * server name first applies the same gate: a null name, an unknown server or a status other than 1
 * yields null before any remote call is made. Thread entries are then flattened by
 * convertThreadToHashvo, which parses each entry's statistics string to split middleware time from
 * time spent elsewhere.
 */
package nc.monitor.service.mobile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import nc.bs.framework.mx.thread.RequestEntry;
import nc.bs.framework.mx.thread.ThreadEntry;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.client.OnlineUser;
import nc.monitor.service.db.DBSourceInfoHolder;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.URLCommunicator;
import nc.ui.pub.lang.LangResUtil;

/**
 * The class keeps no fields, so its public methods can be called in any order; live data is read
 * from shared singletons or the remote servlet on each call.
 */
public class MobileService implements IServer{

	/**
	 * The IServer lifecycle hooks are empty because there is no state here to start, stop or
	 * refresh.
	 */
	@Override
	public void startServer() {
	}

	@Override
	public void stopServer() {
	}

	/**
	 * Returns null for any descriptor, so callers of the IServer contract get no resources from
	 * this service.
	 */
	@Override
	public ServiceResource[] getServerResource(ServiceDesc serviceDesc) {
		return null;
	}

	@Override
	public void refreshEnv() {
	}

	/**
	 * Builds one row per known server, filled in the order MonitorEnv returns them, with the same
	 * keys as the "mw" rows of getServerInfo; returns null rather than an empty array when
	 * Toolkit.isEmpty reports no servers.
	 */
	public  HashVO[] getMWinfo(){
		MwServerInfo[] serverinfos =  MonitorEnv.getInstance().getAllServerInfo();
		if(!Toolkit.isEmpty(serverinfos)){
			HashVO[] vos = new HashVO[serverinfos.length];
			int i = 0;
			for (MwServerInfo serverinfo:serverinfos) {
				HashVO vo = new HashVO();
				vo.setAttributeValue("servername", serverinfo.getServerName());
				vo.setAttributeValue("status", serverinfo.getStatus());
				vo.setAttributeValue("hostname", serverinfo.getHostName());
				vo.setAttributeValue("port", serverinfo.getPort());
				// Throughput is stored under the literal key "request/min", which clients must use
				// as written.
				vo.setAttributeValue("request/min", serverinfo.getThroughput());
				vo.setAttributeValue("threadpoolrange", serverinfo.getThreadPoolRange());
				vo.setAttributeValue("threadpoolused", serverinfo.getThreadPoolUsed());
				vo.setAttributeValue("serverthread", serverinfo.getServicenum());
				vo.setAttributeValue("jvmmax", serverinfo.getJvmmax());
				vo.setAttributeValue("jvmused", serverinfo.getJvmused());
				vo.setAttributeValue("jvmtotal", serverinfo.getJvmtotal());
				vo.setAttributeValue("jvmfree", serverinfo.getJvmfree());
				vo.setAttributeValue("restarttime", serverinfo.getRestartTimes());
				vo.setAttributeValue("ismanage", serverinfo.isWAS());
				vo.setAttributeValue("lastcheckcost", serverinfo.getLastcheckcost());
				vos[i++] = vo;
			}
			return vos;
		}
		return null;
	}
	
	/**
	 * The returned map may hold "mw", "tpm", "db", "onlineuser" and "msg"; only "onlineuser" is
	 * put on every path, so callers must handle any of the other keys being absent.
	 */
	public Map<String,Object> getServerInfo(){
		MwServerInfo[] serverinfos =  MonitorEnv.getInstance().getAllServerInfo();
		Map<String,Object> map = new HashMap<>();
		int tpm = 0;
		if(!Toolkit.isEmpty(serverinfos)){
			HashVO[] vos = new HashVO[serverinfos.length];
			int i = 0;
			for (MwServerInfo serverinfo:serverinfos) {
				HashVO vo = new HashVO();
				vo.setAttributeValue("servername", serverinfo.getServerName());
				vo.setAttributeValue("status", serverinfo.getStatus());
				vo.setAttributeValue("hostname", serverinfo.getHostName());
				vo.setAttributeValue("port", serverinfo.getPort());
				vo.setAttributeValue("request/min", serverinfo.getThroughput());
				// Total throughput across servers, e.g. three servers reporting 10, 20 and 5 give
				// a "tpm" of 35.
				tpm += serverinfo.getThroughput();
				vo.setAttributeValue("threadpoolrange", serverinfo.getThreadPoolRange());
				vo.setAttributeValue("threadpoolused", serverinfo.getThreadPoolUsed());
				vo.setAttributeValue("serverthread", serverinfo.getServicenum());
				vo.setAttributeValue("jvmmax", serverinfo.getJvmmax());
				vo.setAttributeValue("jvmused", serverinfo.getJvmused());
				vo.setAttributeValue("jvmtotal", serverinfo.getJvmtotal());
				vo.setAttributeValue("jvmfree", serverinfo.getJvmfree());
				vo.setAttributeValue("restarttime", serverinfo.getRestartTimes());
				vo.setAttributeValue("ismanage", serverinfo.isWAS());
				vo.setAttributeValue("lastcheckcost", serverinfo.getLastcheckcost());
				vos[i++] = vo;
			}
			// "mw" and "tpm" are only put when at least one server exists.
			map.put("mw", vos);
			map.put("tpm", tpm);
		}
		DbSourceInfo[] dbs = DBSourceInfoHolder.getInstance().getAllServerInfo();
		if(!Toolkit.isEmpty(dbs)){
			HashVO[] vos = new HashVO[dbs.length];
			int i = 0;
			for (DbSourceInfo db:dbs) {
				HashVO vo = new HashVO();
				vo.setAttributeValue("dbactionsessions", db.getActiveSession());
				vo.setAttributeValue("lastcheckmsg", db.getLastcheckMsg());
				vo.setAttributeValue("datasourcename", db.getDatasourcename());
				vo.setAttributeValue("dbtype", db.getDbtype());
				// Pool bounds are joined into one string, so a minimum of 5 and a maximum of 50
				// give "5~50".
				vo.setAttributeValue("con", db.getMinCon()+"~"+db.getMaxCon());
				vo.setAttributeValue("ts", db.getLastcheckts());
				vo.setAttributeValue("dburl", db.getUrl());
				vos[i++] = vo;
			}
			map.put("db", vos);
		}
		map.put("onlineuser", OnlineUser.getInstance().getOnlineUsers());
		// Looks up the message service by name first and only falls back to loading a class of
		// that exact name when the holder has none.
		Object service = ServiceHolder.getInstance().getServer("messageprocessor");
		if(service==null){
			try {
				// Any failure while loading or instantiating is printed and swallowed, leaving
				// service null so the map is still returned.
				service = Thread.currentThread().getContextClassLoader().loadClass("messageprocessor").newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Without a message service the map is returned with no "msg" key.
		if(service==null){
			return map;
		}
		try {
			// getLatestMsg is found and called reflectively with no arguments, so the service
			// needs no compile-time type; if lookup or invocation fails the error is printed and
			// "msg" is left out.
			Method method = service.getClass().getMethod("getLatestMsg", new Class[]{});
			try {
				map.put("msg", method.invoke(service, new Object[]{}));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Builds three identical rows with fixed message text and a fixed timestamp string instead of
	 * real messages.
	 */
	private HashVO[] getMockMsg() {
		HashVO[] vos = new HashVO[3];
		for (int i = 0; i < vos.length; i++) {
			vos[i] = new HashVO();
			vos[i].setAttributeValue("message", "mw is downmw is downmw is downmw is downmw is downmw is down");
			vos[i].setAttributeValue("ts", "2014-12-19");
		}
		return vos;
	}


	/**
	 * Works like mwcall but keeps only threads whose isService() is false; returns null when the
	 * gate fails, the response is not a ThreadEntry array, or no thread survives filtering.
	 */
	public HashVO[] mwCallWeb(String serverName,RequestEntry entry) {
		if(serverName==null){
			return null;
		}
		MwServerInfo serverinfo = MonitorEnv.getInstance().getServerInfo(serverName);
		if(serverinfo==null){
			return null;
		}
		if(serverinfo.getStatus()!=1){
			return null;
		}
		// The servlet address is built from the server's host and port; remoteCall sends the
		// caller's request entry there and any result that is not a ThreadEntry array is rejected.
		String url = "http://"+serverinfo.getHost()+":"+serverinfo.getPort()+"/service/monitorservlet";
		Object o = URLCommunicator.remoteCall(entry, url);
		if(Toolkit.isEmpty(o)||!(o instanceof ThreadEntry[])){
			return null;
		}
        ThreadEntry[] entrys = filtWeb((ThreadEntry[])o);
		if(!Toolkit.isEmpty(entrys)){
			return convertThreadToHashvo(entrys);
		}
		return null;
	}
	
	/**
	 * Returns null for an empty input, but an empty array when entries exist and all of them are
	 * service threads, which is why the caller checks the result again.
	 */
	private ThreadEntry[] filtWeb(ThreadEntry[] entrys){
		if(Toolkit.isEmpty(entrys)){
			return null;
		}
		ArrayList<ThreadEntry> al = new ArrayList<ThreadEntry>();
		for (int i = 0; i < entrys.length; i++) {
			if(!entrys[i].isService()){
				al.add(entrys[i]);
			}
		}
		return al.toArray(new ThreadEntry[al.size()]);
	}

	/**
	 * Converts every returned thread without filtering; the same gate and response check as
	 * mwCallWeb give null on failure.
	 */
	public HashVO[] mwcall(String serverName, RequestEntry entry) throws Exception {
		if(serverName==null){
			return null;
		}
		MwServerInfo serverinfo = MonitorEnv.getInstance().getServerInfo(serverName);
		if(serverinfo==null){
			return null;
		}
		if(serverinfo.getStatus()!=1){
			return null;
		}
		String url = "http://"+serverinfo.getHost()+":"+serverinfo.getPort()+"/service/monitorservlet";
		Object obj = URLCommunicator.remoteCall(entry, url);
		if(Toolkit.isEmpty(obj)||!(obj instanceof ThreadEntry[])){
			return null;
		}
		return convertThreadToHashvo((ThreadEntry[])obj);
	}

	public ThreadEntry getSingleThreadMsg(String threadname,String servername) throws Exception{
		// Returns early when either name is null.
		if(servername==null||threadname==null){
			return null;
		}
		MwServerInfo serverinfo = MonitorEnv.getInstance().getServerInfo(servername);
		if(serverinfo==null){
			return null;
		}
		if(serverinfo.getStatus()!=1){
			return null;
		}
		String url = "http://"+serverinfo.getHost()+":"+serverinfo.getPort()+"/service/monitorservlet";

		// Sends its own QUERY request rather than one supplied by the caller, then searches the
		// full thread list.
		RequestEntry entry = new RequestEntry();
		entry.setCmd("QUERY");
		Object obj = URLCommunicator.remoteCall(entry, url);
		ThreadEntry[] entrys = null;
		if(!Toolkit.isEmpty(obj)){
			if(obj instanceof ThreadEntry[]){
				entrys = (ThreadEntry[])obj;
			}else{
				return null;
			}
		}
		if(!Toolkit.isEmpty(entrys)){
			// Linear scan that returns the first entry whose thread name equals threadname
			// exactly; null when none matches or the list is empty.
			for (ThreadEntry threadentry:entrys) {
				if(threadname.equals(threadentry.getThreadName())){
					return threadentry;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Ignores both arguments and returns an entry whose stack holds ten placeholder frames with
	 * line numbers 0 through 9.
	 */
	public ThreadEntry getMockThreadEntry(String servername, String threadname){
		ThreadEntry entry = new ThreadEntry();
		StackTraceElement[] elements = new StackTraceElement[10];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = new StackTraceElement("test", "test", "test",i);
		}
		entry.setStackTrace0(elements);
		return entry;
	}
	
	/**
	 * Ignores its arguments and returns 50 rows of fixed sample values; callid is string
	 * concatenation, so row 0 gets "1000000000" and row 12 gets "10000000012".
	 */
	public HashVO[] getMockThreadHashvo(String servername, RequestEntry requestentry) {
        HashVO[] vos = new HashVO[50];
        for (int i = 0; i < vos.length; i++) {
			vos[i] = new HashVO();
			vos[i].setAttributeValue("callid", "100000000"+i);
			vos[i].setAttributeValue("servername", "server1");
			vos[i].setAttributeValue("threadname", "http://10010100");
			vos[i].setAttributeValue("busiaction", "集团-新增");
			vos[i].setAttributeValue("threadstate", "running");
			vos[i].setAttributeValue("threadevent", "exec sql");
			vos[i].setAttributeValue("remotecallmethod", "addGroup");
			vos[i].setAttributeValue("costtime", "12300");
			vos[i].setAttributeValue("mwcosttime", "10000");
			vos[i].setAttributeValue("totalconn", "3");
			vos[i].setAttributeValue("clientaddr", "10.11.90.30:1270");
			vos[i].setAttributeValue("remoteuser", "1233333300");
			vos[i].setAttributeValue("isdebug", "是");
			
		}
		return vos;
	}
	
	
	/**
	 * Produces one row per entry at the same index, mixing fixed fields, fields parsed from the
	 * statistics string and derived timings.
	 */
	private HashVO[] convertThreadToHashvo(ThreadEntry[] entrys){
		HashVO[] vos = new HashVO[entrys.length];
		for (int i = 0; i < vos.length; i++) {
			vos[i] = new HashVO();
			// A null callid is stored as 0 and a null business action as "unknown", so these two
			// columns are never null.
			vos[i].setAttributeValue("callid", entrys[i].getCallid()==null?0:entrys[i].getCallid());
			vos[i].setAttributeValue("servername", entrys[i].getServername());
			vos[i].setAttributeValue("threadname", entrys[i].getThreadName());
			vos[i].setAttributeValue("busiaction", entrys[i].getBusiAction()==null?"unknown":entrys[i].getBusiAction());
			vos[i].setAttributeValue("threadstate", entrys[i].getStats());
			vos[i].setAttributeValue("threadevent", entrys[i].getThreadEvent());
			vos[i].setAttributeValue("remotecallmethod", entrys[i].getRemoteCallMethod());
			vos[i].setAttributeValue("costtime", entrys[i].getCostTime());

			// mwcosttime is cost time minus the four counted statistics, e.g. a cost of 1000 with
			// "sqlcosttime=300;readresulttime=50;other=7" gives 1000 - 350 = 650.
			String stats = entrys[i].getStatistics();
			StringTokenizer st = new StringTokenizer(stats, ";");
			long othertime = getOthercosttime(stats);
			long mwcosttime = entrys[i].getCostTime()-othertime;
			vos[i].setAttributeValue("mwcosttime", mwcosttime);
			// Each "key=value" token of the statistics is also copied as its own attribute with a
			// string value; a token with no "=" stores null, an empty key is skipped, and a key
			// matching an earlier attribute replaces it, while the columns set after this loop
			// override any statistic of the same name.
			while (st.hasMoreElements()) {
				String fld = null;
				String fldvalue = null;
				String ele = st.nextToken().trim();
				StringTokenizer st1 = new StringTokenizer(ele, "=");
				if(st1.hasMoreTokens()){
					fld = st1.nextToken();
				}
				if(Toolkit.isEmpty(fld)){
					continue;
				}
				if(st1.hasMoreElements()){
					fldvalue = st1.nextToken();
				}
				vos[i].setAttributeValue(fld.trim(), fldvalue);
			}
			// A missing SQL history counts as 0 connections.
			vos[i].setAttributeValue("totalconn", entrys[i].getSqlHistory()==null?0:entrys[i].getSqlHistory().getCountOfConn());
			vos[i].setAttributeValue("clientaddr", entrys[i].getRemoteAddr());
			vos[i].setAttributeValue("remoteuser", entrys[i].getRemoteUser());
			// The debug flag is stored as a localized word looked up through LangResUtil rather
			// than as a boolean.
			vos[i].setAttributeValue("isdebug", entrys[i].isDebug()?LangResUtil.getInstance().getRes("是"):LangResUtil.getInstance().getRes("否"));
		}
		return vos;
	}
	
	/**
	 * Sums the values of only those statistics keys that isNeedCount accepts; keys with no value
	 * add nothing, and an empty string gives 0.
	 */
	private long getOthercosttime(String stat){
		StringTokenizer st = new StringTokenizer(stat, ";");
		long count = 0;
		while (st.hasMoreElements()) {
			String fld = null;
			String fldvalue = null;
			String ele = st.nextToken().trim();
			StringTokenizer st1 = new StringTokenizer(ele, "=");
			if(st1.hasMoreTokens()){
				fld = st1.nextToken();
			}
			if(Toolkit.isEmpty(fld)){
				continue;
			}
			if(!isNeedCount(fld)){
				continue;
			}
			if(st1.hasMoreElements()){
				fldvalue = st1.nextToken();
				// A counted key whose value is not a decimal long makes Long.parseLong throw
				// NumberFormatException, which propagates out of the conversion.
				count += Long.parseLong(fldvalue);
			}
		}
		return count;
	}
	
	/**
	 * Matching is exact and case-sensitive against four fixed names, and a key that still carries
	 * surrounding spaces does not match.
	 */
	private boolean isNeedCount(String fld){
		if("sqlcosttime".equals(fld)||
				"readresulttime".equals(fld)||
				"readfromclienttime".equals(fld)||
				"writetoclienttime".equals(fld)){
			return true;
		}else{
			return false;
		}
	}

}
