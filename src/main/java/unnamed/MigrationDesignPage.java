package unnamed;

import javax.swing.ImageIcon;

/**
 * Designer tab of the migration relations ("##MgtDesignMainPane##"): design mode only, showing
 * the migration table editor.
 */
public final class MigrationDesignPage extends AbstractDesignPane {

	private MgtDesignMainPane2 designModel;

	public MigrationDesignPage() {
		this.mode = 1;
		this.modeOrder = new int[] { 1 };
		this.initPanel();
	}

	@Override
	public final BillBlurLayer createRunPanel() {
		return null;
	}

	@Override
	public final DesignPaneWrapper createDesignPanel() {
		this.designModel = new MgtDesignMainPane2();
		return new DesignPaneWrapper(this.designModel);
	}

	@Override
	public final BaseValueItem createDescPanel() {
		return null;
	}

	@Override
	public final boolean canSave() {
		return this.designModel == null || this.designModel.save();
	}

	@Override
	protected final void resetState() {
	}

	@Override
	public final String getCaption() {
		return "迁移设计";
	}

	@Override
	public final ImageIcon getIcon() {
		return MainApplet.loadIcon("mgtDesign.gif");
	}
}
