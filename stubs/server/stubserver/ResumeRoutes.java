package stubserver;

/**
 * Stand-in server: the resume centre, its actions, the preview and the job intention (issue 9).
 */
public class ResumeRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		return null;
	}
}
