// Stand-in for the application server's monitor servlet: answers QUERY with the threads of a file.
package nc.bs.framework.mx.thread;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class MonitorServletStub {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}

	public static HttpServer start(int port, String threadsFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/service/monitorservlet", exchange -> {
			try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
				RequestEntry entry = (RequestEntry) in.readObject();
				Object reply = "QUERY".equals(entry.getCmd()) ? readThreads(threadsFile) : null;
				exchange.sendResponseHeaders(200, 0);
				try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
					out.writeObject(reply);
				}
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		});
		server.start();
		return server;
	}

	private static ThreadEntry[] readThreads(String threadsFile) throws IOException {
		List<String> lines = Files.readAllLines(Path.of(threadsFile));
		ThreadEntry[] entries = new ThreadEntry[lines.size()];
		for (int i = 0; i < entries.length; i++) {
			String[] c = lines.get(i).split("\t", -1);
			for (int j = 0; j < c.length; j++) {
				if (c[j].isEmpty()) {
					c[j] = null;
				}
			}
			ThreadEntry t = new ThreadEntry();
			t.threadName = c[0];
			t.servername = c[1];
			t.callid = c[2];
			t.busiAction = c[3];
			t.stats = c[4];
			t.threadEvent = c[5];
			t.remoteCallMethod = c[6];
			t.costTime = Long.parseLong(c[7]);
			t.statistics = c[8] == null ? "" : c[8];
			t.remoteAddr = c[9];
			t.remoteUser = c[10];
			t.debug = Boolean.parseBoolean(c[11]);
			t.service = Boolean.parseBoolean(c[12]);
			if (c[13] != null) {
				t.sqlHistory = new SqlHistory();
				t.sqlHistory.countOfConn = Integer.parseInt(c[13]);
			}
			entries[i] = t;
		}
		return entries;
	}
}
