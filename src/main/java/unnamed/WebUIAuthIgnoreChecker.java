package unnamed;

import com.vellelia.myerp.common.intf.IWebUIAuthChecker;
import com.vellelia.myerp.common.ui.IBillViewer;

/**
 * Default web UI checker, used when no IWebUIAuthChecker is configured: it grants nothing, so the
 * form's own enabled and visible checks decide.
 */
public final class WebUIAuthIgnoreChecker implements IWebUIAuthChecker {

	@Override
	public Boolean checkUIAuth(IBillViewer billViewer, String strKey) {
		return Boolean.FALSE;
	}
}
