// Stand-in for the application server's LangResUtil class: no language packs, so a text is its key.
package nc.ui.pub.lang;

public class LangResUtil {

	private static final LangResUtil instance = new LangResUtil();

	public static LangResUtil getInstance() {
		return instance;
	}

	public String getRes(String key) {
		return key;
	}
}
