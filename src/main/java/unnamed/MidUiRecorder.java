/*
 * Forwards each recorded call, with its class id, method id and two time values, to
 * App.recordMidCall. The DesignerEntry is unused.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.web.util.MidUIStub;
import com.vellelia.myerp.uicontroldesign.DesignerEntry;

public final  class MidUiRecorder extends MidUIStub {

	public MidUiRecorder(DesignerEntry entry) {
		super();
	}

	@Override
	public final void recordCall(int ClassID, int MethodID, long time1, long time2) {
		App.recordMidCall(ClassID, MethodID, time1, time2);	
	}
	
}
