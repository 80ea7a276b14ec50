package stubserver;

/**
 * Stand-in server: job search, the job's page and its view record (issue 5).
 */
public class JobRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		return null;
	}
}
