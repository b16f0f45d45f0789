package unnamed;

import java.util.EventObject;

/**
 * Event handed to a ChangedCommandListenter when the command listener of an http source changed.
 */
public class HttpCmdListenerChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public HttpCmdListenerChangedEvent(Object source) {
		super(source);
	}
}
