/*
 * Boots the monitor and offers a command-line query tool. start loads server and data source
 * settings from one Properties object, registers the message and mobile services, then runs the
 * first server check and the first database check. main reads the properties file named by its
 * first argument and runs start. It then issues the one query named by its second argument through
 * the mobile service and prints the result recursively.
 */
package nc.monitor.service.center;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import nc.bs.framework.mx.thread.RequestEntry;
import nc.bs.framework.mx.thread.ThreadEntry;
import nc.monitor.service.db.DBSourceInfoHolder;
import nc.monitor.service.message.MessageProcessor;
import nc.monitor.service.mobile.MobileService;
import nc.monitor.service.process.MonitorEnv;

public class MonitorMain {

	public static void start(Properties config) {
		MonitorEnv.getInstance().load(config);
		DBSourceInfoHolder.getInstance().load(config);
		// Services must be registered before MonitorEnv.check, which looks up messageprocessor to
		// log servers that are down; if the check ran first, those messages would not be recorded.
		ServiceHolder.getInstance().register("messageprocessor", new MessageProcessor());
		ServiceHolder.getInstance().register("mobile", new MobileService());
		MonitorEnv.getInstance().check();
		DBSourceInfoHolder.getInstance().check();
	}

	public static void main(String[] args) throws Exception {
		String usage = "usage: MonitorMain CONFIG mw|info|threads SERVER|webthreads SERVER|thread SERVER THREADNAME|mockthreads|mockthread";
		if (args.length < 2) {
			System.out.println(usage);
			return;
		}
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			config.load(in);
		}
		start(config);
		MobileService mobile = (MobileService) ServiceHolder.getInstance().getServer("mobile");
		RequestEntry entry = new RequestEntry();
		entry.setCmd("QUERY");
		// Pads args with nulls to length 4 so the SERVER and THREADNAME slots can be read without
		// bounds errors; e.g. "CONFIG info" leaves a[2] and a[3] null.
		String[] a = Arrays.copyOf(args, 4);
		switch (a[1]) {
		case "mw":
			print(mobile.getMWinfo());
			break;
		case "info":
			print(mobile.getServerInfo());
			break;
		case "threads":
			print(mobile.mwcall(a[2], entry));
			break;
		case "webthreads":
			print(mobile.mwCallWeb(a[2], entry));
			break;
		case "thread":
			// Arguments go as thread name, then server: "thread server1 web-2" passes web-2 and
			// server1.
			print(mobile.getSingleThreadMsg(a[3], a[2]));
			break;
		case "mockthreads":
			print(mobile.getMockThreadHashvo(null, null));
			break;
		case "mockthread":
			print(mobile.getMockThreadEntry(null, null));
			break;
		default:
			System.out.println(usage);
		}
	}

	private static void print(Object obj) {
		if (obj == null) {
			System.out.println("no data");
		} else if (obj instanceof Object[]) {
			for (Object row : (Object[]) obj) {
				System.out.println(row);
			}
		} else if (obj instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
				System.out.println(e.getKey() + ":");
				print(e.getValue());
			}
		} else if (obj instanceof ThreadEntry) {
			ThreadEntry thread = (ThreadEntry) obj;
			System.out.println(thread.getThreadName() + " " + thread.getStats() + " " + thread.getCostTime());
			if (thread.getStackTrace0() != null) {
				print(thread.getStackTrace0());
			}
		} else {
			System.out.println(obj);
		}
	}
}
