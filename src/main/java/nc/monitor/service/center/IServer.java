package nc.monitor.service.center;

public interface IServer {

	void startServer();

	void stopServer();

	ServiceResource[] getServerResouce(ServiceDesc serviceDesc);

	void refreshEnv();
}
