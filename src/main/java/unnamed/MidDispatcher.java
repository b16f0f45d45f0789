package unnamed;

import com.vellelia.myerp.common.intf.IContext;

/**
 * Hands one middle-tier request of the SOA servlet to a new MidHandler.
 */
public final class MidDispatcher {

	/**
	 * The reply bytes, or null when nothing is to be written.
	 */
	public final byte[] dispatch(IContext context) {
		return MidHandlerFactory.create().doAction(context);
	}
}
