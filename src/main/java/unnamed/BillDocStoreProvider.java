/*
 * Asks the shared factory for a bill document store on each call, with calls serialized by a
 * class-wide lock.
 */
package unnamed;

import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillDocStore;

public class BillDocStoreProvider {
	
	protected static synchronized IBillDocStore getBillDocStore() {
		IBillDocStore billDocStore = Factories.createBillDocStore(null);
		return billDocStore;
	}
}
