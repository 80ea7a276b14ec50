package stubserver;

/**
 * Stand-in server: accounts: login, forgotten password, registration (issue 4).
 */
public class AccountRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		return null;
	}
}
