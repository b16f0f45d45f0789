package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

	/**
	 * Moves the grid's selected row down and renumbers the rows.
	 */
	final class SelectedRowActionListener2 implements
			ActionListener {

		private FieldTriggerDialog owner;
		
		SelectedRowActionListener2(FieldTriggerDialog d)
		{
			owner = d;
		}
		
		
		public final void actionPerformed(ActionEvent event) { 
			// Renumbering runs after the move, so numbers follow the new row order.
			owner.moveRowDown(owner.grid.getSelectedRow()); owner.renumberRows();
		}
	}
