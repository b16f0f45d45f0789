/*
 * Each time the watched component is resized, resets ParticipatorDialog's split pane divider to
 * 65% of the pane's size.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class SplitResizeAdapter extends ComponentAdapter
{
	private ParticipatorDialog owner;

	SplitResizeAdapter(ParticipatorDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void componentResized(ComponentEvent event) {
		this.owner.splitPane.setDividerLocation(0.65);
	}
}
