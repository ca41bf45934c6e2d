/*
 * Message log registered as a service: its lifecycle methods do nothing and getServerResource
 * returns null. addMsg stamps each text with the current time, and getLatestMsg returns all
 * messages, newest first. MonitorEnv.check uses it to record servers that fail to answer.
 */
package nc.monitor.service.message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nc.monitor.pub.HashVO;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;

public class MessageProcessor implements IServer {

	private final List<HashVO> msgs = new ArrayList<>();

	@Override
	public void startServer() {
	}

	@Override
	public void stopServer() {
	}

	@Override
	public ServiceResource[] getServerResource(ServiceDesc serviceDesc) {
		return null;
	}

	@Override
	public void refreshEnv() {
	}

	public void addMsg(String message) {
		HashVO vo = new HashVO();
		vo.setAttributeValue("message", message);
		vo.setAttributeValue("ts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// Inserting at index 0 keeps the newest message first in getLatestMsg.
		msgs.add(0, vo);
	}

	public HashVO[] getLatestMsg() {
		return msgs.toArray(new HashVO[msgs.size()]);
	}
}
