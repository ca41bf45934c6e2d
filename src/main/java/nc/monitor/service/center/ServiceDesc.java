/*
 * Empty type passed to IServer.getServerResource; it carries no data.
 */
package nc.monitor.service.center;

public class ServiceDesc {
}
