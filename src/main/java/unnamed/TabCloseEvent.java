package unnamed;

import java.util.EventObject;

/**
 * A tab of a designer tab pane about to close; the source is the tab pane.
 */
public final class TabCloseEvent extends EventObject {

	public TabCloseEvent(Object source) {
		super(source);
	}
}
