/*
 * Runnable that opens the "#DM_MP#" bill pane through PerspectiveManager, printing and swallowing
 * any failure; the constructor argument is ignored.
 */
package unnamed;

final class MpRefreshTask implements Runnable {
	MpRefreshTask(DataMapRootNode dataMapRootNode) {
	}
	@Override
	public final void run() {
		try {
			PerspectiveManager.instance.openBillPane("#DM_MP#", true, null, null);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
}
