// Stand-in for the application server's RequestEntry class.
package nc.bs.framework.mx.thread;

import java.io.Serializable;

public class RequestEntry implements Serializable {

	private String cmd;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
}
