/*
 * Every item state change queues an OwnerRefreshTask on the event thread instead of acting at
 * once.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

final class DeferredItemListener implements ItemListener {
	final ParticipatorDialog owner;
	
	DeferredItemListener(ParticipatorDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void itemStateChanged(ItemEvent event) {
		SwingUtilities.invokeLater(new OwnerRefreshTask(this));
	}
}
