package stubserver;

/**
 * Stand-in server: a company's page, its jobs and the famous companies (issue 6).
 */
public class CompanyRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		return null;
	}
}
