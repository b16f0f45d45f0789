/*
 * Runs the trigger expressions of the ascend named by the clicked menu item. Its trigger text is
 * split on semicolons. Each part is evaluated with the viewer's current field switched to the
 * listener's meta field, and then the earlier field is restored. Any throwable is shown in an
 * error box.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.RunnableNoThrow;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

final class MenuTriggerTask extends RunnableNoThrow {
	@Override
	public final void runNoThrows() {
		try {
			JMenuItem jmi = (JMenuItem) this.event.getSource();
			if (this.owner.ascends.exists(jmi.getName())) {
				BillMetaAscend ascend = this.owner.ascends.Item(jmi.getName());

				if (this.owner.ascends != null) {
					BillMetaField orgFld = null;
					String ascendTriggers[] = BillHelper.SplitSemicolonParse(ascend.Trigger);
					orgFld = this.owner.viewer.SetCurFld(this.owner.metaField);

					for (int i = 0; i < ascendTriggers.length; i++) { this.owner.viewer.getUIExp().evaluate(ascendTriggers[i], "计算" + ascendTriggers[i]); }
					this.owner.viewer.SetCurFld(orgFld); } } }
		catch (Throwable Exc) { App.showErrorBox(Exc); }
	}

	private AscendActionListener owner;

	private ActionEvent event;

	MenuTriggerTask(AscendActionListener listener, String name, IBillViewer viewer, ActionEvent event) {
		super(name, viewer);

		this.owner	= listener;
		this.event	= event; }
}
