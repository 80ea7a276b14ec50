package stubserver;

/**
 * Stand-in server: news, the update check, feedback, consultations and private letters (issue 12).
 */
public class InfoRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		return null;
	}
}
