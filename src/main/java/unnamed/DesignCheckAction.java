/*
 * Checks a form design before its pane closes: canClose runs the panel's save check and shows an
 * error box when it fails, and refresh2 refreshes the designer layer.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

final class DesignCheckAction extends DesignPaneWrapper {

	DesignCheckAction(DataRelationPane relationPane, IDesignPane pane) {
		super(pane);
	}

	@Override
	protected final void refresh2() {
		DesignerUtil.refreshLayer();
	}

	@Override
	protected final boolean canClose() {
		boolean r;
		// Requires designPane to be a FormDesignerPanel.
		if (!(r = ((FormDesignerPanel) this.designPane).checkBeforeSave())) {
			App.showErrorBox(new BKError("当前表单设计界面上有一些错误,请检查"));
		}
		return r;
	}

	@Override
	protected final void onFinish() {
	}
}
