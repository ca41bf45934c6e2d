/*
 * Empty element type of the array that IServer.getServerResource returns; it holds no fields.
 */
package nc.monitor.service.center;

public class ServiceResource {
}
