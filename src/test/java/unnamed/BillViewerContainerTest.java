package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * A session opens a view in a second window (ShowMultil) and closes it again (UICloseOnly): each
 * request comes back, and the first view is the active one again. A wake that reaches the request
 * thread before it waits must not be lost, so the round trip is run a few hundred times.
 */
class BillViewerContainerTest {

	@Test
	void openAndCloseRequestsComeBack() throws Exception {
		for (int i = 0; i < 500; i++) {
			String sid = "session" + i;
			NodeRecord view = new NodeRecord();
			request(view, "ShowMultil", sid);
			request(BillViewerContainer.getActiveView(sid), "UICloseOnly", sid);
			assertSame(view, BillViewerContainer.getActiveView(sid));
		}
	}

	private static void request(NodeRecord view, String uiOption, String sid) throws InterruptedException {
		Thread request = new Thread(() -> BillViewerContainer.startBillTask(view, uiOption, sid));
		request.setDaemon(true);
		request.start();
		request.join(5000);
		assertFalse(request.isAlive(), uiOption + " request " + sid + " hangs");
	}
}
