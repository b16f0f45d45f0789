/*
 * Groups the open, close and refresh hooks; in this class, calling any of them does nothing.
 */
package unnamed;

/**
 * 回调, 默认为空实现, 供子类覆盖
 */
public class BillActionCallbacks {

	public void onOpen() {
	}

	public void onClose() {
	}

	public void onRefresh() {
	}
}
