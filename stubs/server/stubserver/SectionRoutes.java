package stubserver;

/**
 * Stand-in server: the resume sections (issue 10).
 */
public class SectionRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		return null;
	}
}
