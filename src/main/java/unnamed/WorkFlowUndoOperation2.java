/*
 * Undo step that swaps workflows through the owner's parent designer: redo applies the new
 * workflow and undo applies the old one, each with false as the second argument.
 */
package unnamed;

import com.vellelia.myerp.billdesign.audit.UIOperation;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;

final class WorkFlowUndoOperation2 implements UIOperation {

	/**
	 * Both fields are package-visible so they can be filled in after construction; until then,
	 * undo and redo pass null.
	 */
	BillMetaWorkFlow oldWorkFlow;
	BillMetaWorkFlow newWorkFlow;

	WorkFlowUndoOperation2(ConfirmImportDialog owner) {
		this.owner = owner;
		this.oldWorkFlow = null;
		this.newWorkFlow = null;
	}

	@Override
	public final void redo() {
		this.owner.parentDesigner.applyWorkFlow(newWorkFlow, false);
	}

	@Override
	public final void undo() {
		this.owner.parentDesigner.applyWorkFlow(oldWorkFlow, false);
	}

	private ConfirmImportDialog owner;
}
