/*
 * Lifecycle contract for services kept by ServiceHolder, which calls startServer on registration.
 */
package nc.monitor.service.center;

public interface IServer {

	void startServer();

	void stopServer();

	ServiceResource[] getServerResource(ServiceDesc serviceDesc);

	void refreshEnv();
}
