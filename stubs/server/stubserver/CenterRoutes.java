package stubserver;

/**
 * Stand-in server: the personal centre (issue 8).
 */
public class CenterRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		return null;
	}
}
