/*
 * Forwards every action event to the plan panel's confirmSaveAndReset, ignoring the event's
 * details.
 */
package unnamed;

final class OwnerRefreshListener implements java.awt.event.ActionListener {

	OwnerRefreshListener(PlanModelPanel owner) {
		this.owner = owner;
	}



	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		owner.confirmSaveAndReset();
	}

	private PlanModelPanel owner;
}
