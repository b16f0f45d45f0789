/*
 * Adapts a form designer pane for the bill dialog. Refreshing redraws the viewer, and closing is
 * allowed only when the designer passes checkBeforeSave; otherwise an error box is shown.
 * Finishing hands the designer pane and the owner's XML editor to
 * DesignerUtil.locateFieldInEditor.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

final class DesignPaneTask extends DesignPaneWrapper {
	private BillDialogBase owner;
	DesignPaneTask(BillDialogBase owner, IDesignPane designPane) {
		super(designPane);
		this.owner = owner;
	}

	@Override
	protected final void refresh2() {
		DesignerUtil.refreshViewer();
	}

	@Override
	protected final boolean canClose() {
		// The cast requires the wrapped pane to be a FormDesignerPanel, or a ClassCastException is
		// thrown.
		FormDesignerPanel ed = (FormDesignerPanel) this.designPane;
		boolean toclose = ed.checkBeforeSave();
		if(!toclose){
			App.showErrorBox(new BKError("当前表单设计界面上有一些错误,请检查"));
		}
		return toclose;
	}

	@Override
	protected final void onFinish() {
		DesignerUtil.locateFieldInEditor((FormDesignerPanel) this.designPane, this.owner.xmlEditor);
	}
}
