package stubserver;

/**
 * Stand-in server: short job posts and short resumes (issue 11).
 */
public class TinyRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		return null;
	}
}
