/*
 * Posts one Java-serialized RequestEntry to a URL and returns the object deserialized from the
 * response body. Any failure, from connecting to an error status or an unreadable reply, is
 * printed and turned into null, so callers read null as no answer.
 */
package nc.monitor.servlet;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nc.bs.framework.mx.thread.RequestEntry;

public class URLCommunicator {

	public static Object remoteCall(RequestEntry entry, String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			// The request body must be written and closed before getInputStream, which completes
			// the request and reads the reply.
			try (ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream())) {
				out.writeObject(entry);
			}
			try (ObjectInputStream in = new ObjectInputStream(con.getInputStream())) {
				return in.readObject();
			}
		} catch (Exception e) {
			System.out.println("remote call to " + url + " failed: " + e);
			return null;
		}
	}
}
