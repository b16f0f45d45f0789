/*
 * Request factory that returns a new LocalRequestImpl on every createImpl call. The DesignerEntry
 * passed to the constructor is not used.
 */
package unnamed;

import com.vellelia.myerp.common.midproxy.LocalRequestImpl;
import com.vellelia.myerp.common.midproxy.RequestFactory;
import com.vellelia.myerp.common.midproxy.RequestImpl;
import com.vellelia.myerp.uicontroldesign.DesignerEntry;

public final  class LocalRequestFactory extends RequestFactory {
	
	public LocalRequestFactory(DesignerEntry entry) {
	}

	@Override
	public final RequestImpl createImpl() {
		return new LocalRequestImpl();
	}

}
