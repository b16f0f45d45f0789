/*
 * Design pane that hosts a single OptConfigDesignPane for configuration management.
 * createDesignPanel wraps a new pane, canSave returns that pane's save result, and cancelEdit
 * discards edits, asking first if the pane is modified. It has no run panel and no description
 * panel.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JOptionPaneEx;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public final class ConfigManageDialog extends AbstractDesignPane {
	public ConfigManageDialog() {
		super(1);
		modeOrder = new int[] { 1 };
	}

	@Override
	public final DesignPaneWrapper createDesignPanel() {
		OptConfigDesignPane opc = new OptConfigDesignPane();
		return new DesignPaneWrapper(opc);
	}

	@Override
	public final boolean canSave() {
		// Asking whether saving is possible actually performs the save, so a true result means the
		// save has already happened.
		OptConfigDesignPane ocdpp = (OptConfigDesignPane) getDesignPanel().getDesignPane();
		return ocdpp.save();
	}

	@Override
	public final void cancelEdit() {
		OptConfigDesignPane ocdpp = (OptConfigDesignPane) getDesignPanel().getDesignPane();
		boolean isModified = ocdpp.isModified();
		// needCancel starts at 0, the Yes result, so an unmodified pane is cancelled without a
		// prompt. Any answer other than 0 keeps the edits.
		int needCancel = 0;
		if (isModified) {
			needCancel = JOptionPaneEx.showConfirmDialog(this, "是否取消修改！", "是否取消", JOptionPane.YES_NO_OPTION);
		}
		if (needCancel == 0)
			ocdpp.cancel();
	}

	@Override
	protected final void resetState() {
	}

	@Override
	public final String getCaption() {
		return "配置管理";
	}

	@Override
	public final ImageIcon getIcon() {
		ImageIcon icon = MainApplet.loadIcon("optConfigDesign.gif");
		return icon;
	}

	@Override
	public final BillBlurLayer createRunPanel() {
		return null;
	}

	@Override
	public final BaseValueItem createDescPanel() {
		return null;
	}
}
