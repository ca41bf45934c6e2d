// Stand-in for the application server's SqlHistory class.
package nc.bs.framework.mx.thread;

import java.io.Serializable;

public class SqlHistory implements Serializable {

	int countOfConn;

	public int getCountOfConn() {
		return countOfConn;
	}
}
