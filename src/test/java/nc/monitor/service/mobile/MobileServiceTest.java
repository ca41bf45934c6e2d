/*
 * Integration tests for MobileService, run against a live setup built once for all tests. A local
 * HTTP server answers QUERY with the three threads in THREADS, rereading them from a temporary
 * file on every request. server2 and the data source point at a port where nothing listens, and
 * MonitorMain.start wires everything together. The tests share this static state, so a test that
 * changes the file or the service registry restores it in a finally block.
 */
package nc.monitor.service.mobile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import nc.bs.framework.mx.thread.MonitorServletStub;
import nc.bs.framework.mx.thread.RequestEntry;
import nc.monitor.pub.HashVO;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.MonitorMain;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.process.MonitorEnv;

class MobileServiceTest {

	/**
	 * Tab-separated columns per row: thread name, server, call id, business action, state, event,
	 * remote method, cost, statistics, remote address, user, debug, service, connection count; an
	 * empty column is read as null.
	 */
	static final String THREADS = "web-1\tserver1\t\t\trunning\texec sql\tadd\t500\tsqlcosttime=120;readresulttime=30;foo=7\t127.0.0.1:1\tadmin\tfalse\tfalse\t2\n"
			+ "web-2\tserver1\t1002\tgroup-add\twaiting\tread\tquery\t80\t\t127.0.0.1:2\tadmin\ttrue\tfalse\t\n"
			+ "svc-1\tserver1\t1003\tbackground\trunning\tschedule\trun\t900\t\t\tuser1\tfalse\ttrue\t1\n";
	static Path threads;
	static HttpServer server;
	static MobileService mobile;
	static RequestEntry query = new RequestEntry();

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		threads = Files.writeString(dir.resolve("threads.txt"), THREADS);
		server = MonitorServletStub.start(0, threads.toString());
		int down;
		// Binding port 0 and then closing the socket yields a free port, which refuses
		// connections; server2 and the JDBC URL use it.
		try (ServerSocket socket = new ServerSocket(0)) {
			down = socket.getLocalPort();
		}
		Properties config = new Properties();
		config.load(new StringReader("servers=server1,server2\nserver1.host=127.0.0.1\nserver1.port=" + server.getAddress().getPort()
				+ "\nserver2.host=127.0.0.1\nserver2.port=" + down + "\ndatasources=design\ndesign.dbtype=POSTGRESQL\n"
				+ "design.url=jdbc:postgresql://127.0.0.1:" + down + "/x\ndesign.mincon=5\ndesign.maxcon=50\n"));
		MonitorMain.start(config);
		mobile = (MobileService) ServiceHolder.getInstance().getServer("mobile");
		query.setCmd("QUERY");
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void getMWinfo() {
		HashVO[] vos = mobile.getMWinfo();
		assertEquals(2, vos.length);
		assertEquals("server1", vos[0].getAttributeValue("servername"));
		assertEquals(1, vos[0].getAttributeValue("status"));
		// serverthread counts the one service thread, svc-1, and threadpoolused counts the two
		// others, as MonitorEnv.check tallies them.
		assertEquals(1, vos[0].getAttributeValue("serverthread"));
		assertEquals(2, vos[0].getAttributeValue("threadpoolused"));
		assertEquals("server2", vos[1].getAttributeValue("servername"));
		assertEquals(0, vos[1].getAttributeValue("status"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void getServerInfo() throws Exception {
		Map<String, Object> map = mobile.getServerInfo();
		assertEquals(2, ((HashVO[]) map.get("mw")).length);
		HashVO db = ((HashVO[]) map.get("db"))[0];
		assertEquals("5~50", db.getAttributeValue("con"));
		assertTrue(((String) db.getAttributeValue("lastcheckmsg")).contains("refused"));
		// admin appears twice in THREADS but only once here, and the order follows first
		// appearance.
		assertArrayEquals(new String[] { "admin", "user1" }, (String[]) map.get("onlineuser"));
		assertEquals("server2 is down", ((HashVO[]) map.get("msg"))[0].getAttributeValue("message"));
		Field field = ServiceHolder.class.getDeclaredField("servers");
		field.setAccessible(true);
		Map<String, IServer> services = (Map<String, IServer>) field.get(ServiceHolder.getInstance());
		// Without a message processor, check logs nothing; it is put back in finally because the
		// other tests share the registry.
		IServer processor = services.remove("messageprocessor");
		try {
			MonitorEnv.getInstance().check();
			map = mobile.getServerInfo();
			assertEquals(2, ((HashVO[]) map.get("mw")).length);
			assertFalse(map.containsKey("msg"));
		} finally {
			services.put("messageprocessor", processor);
		}
	}

	@Test
	void mwcall() throws Exception {
		HashVO[] vos = mobile.mwcall("server1", query);
		assertEquals(3, vos.length);
		// 350 is web-1's cost of 500 less its sqlcosttime of 120 and readresulttime of 30; the
		// other key, foo, comes through as the string 7.
		assertEquals(350L, vos[0].getAttributeValue("mwcosttime"));
		assertEquals("7", vos[0].getAttributeValue("foo"));
		// web-1's call id and business action columns are empty and so read as null, yet 0 and
		// unknown are expected; totalconn is its connection count column, 2.
		assertEquals(0, vos[0].getAttributeValue("callid"));
		assertEquals("unknown", vos[0].getAttributeValue("busiaction"));
		assertEquals(2, vos[0].getAttributeValue("totalconn"));
	}

	@Test
	void mwCallWeb() {
		HashVO[] vos = mobile.mwCallWeb("server1", query);
		// Only the two threads whose service flag is false, web-1 and web-2, are expected.
		assertEquals(2, vos.length);
		assertEquals("web-2", vos[1].getAttributeValue("threadname"));
	}

	@Test
	void getSingleThreadMsg() throws Exception {
		assertEquals("1002", mobile.getSingleThreadMsg("web-2", "server1").getCallid());
		assertNull(mobile.getSingleThreadMsg("nosuch", "server1"));
		// server2 is down, so a lookup on it is expected to give null rather than throw.
		assertNull(mobile.getSingleThreadMsg("web-2", "server2"));
	}

	@Test
	void mocks() {
		assertEquals(50, mobile.getMockThreadHashvo(null, null).length);
		assertEquals(10, mobile.getMockThreadEntry(null, null).getStackTrace0().length);
	}

	@Test
	void unknownServerGivesNull() throws Exception {
		assertNull(mobile.mwcall("nosuch", query));
		assertNull(mobile.mwCallWeb("nosuch", query));
		assertNull(mobile.getSingleThreadMsg("web-1", "nosuch"));
	}

	@Test
	void countedStatisticThatIsNoNumberThrows() throws Exception {
		try {
			// A counted statistic that is not a number must raise NumberFormatException; the file
			// is restored in finally because the server rereads it on every request.
			Files.writeString(threads, THREADS.replace("sqlcosttime=120", "sqlcosttime=slow"));
			assertThrows(NumberFormatException.class, () -> mobile.mwcall("server1", query));
		} finally {
			Files.writeString(threads, THREADS);
		}
	}
}
