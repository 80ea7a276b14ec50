package stubserver;

/**
 * Stand-in server: the job map and the shake (issue 7).
 */
public class MapShakeRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		return null;
	}
}
