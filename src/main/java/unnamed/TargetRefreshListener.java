/*
 * Reruns the list panel's tree filter on every action event, ignoring the event's details.
 */
package unnamed;

final class TargetRefreshListener implements java.awt.event.ActionListener {

	TargetRefreshListener(BillFormListPanel target) {
		this.target = target;
	}



	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		target.filterTree();
	}

	private BillFormListPanel target;
}
