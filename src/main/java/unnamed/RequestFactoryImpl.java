/*
 * Makes RequestFactory produce its request implementations by delegating each createImpl call to
 * RequestImplFactory.
 */
package unnamed;

import com.vellelia.myerp.common.midproxy.RequestFactory;
import com.vellelia.myerp.common.midproxy.RequestImpl;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;

public final class RequestFactoryImpl extends RequestFactory {
	public final RequestImpl createImpl() {
		return RequestImplFactory.createRequestImpl();
	}
}
