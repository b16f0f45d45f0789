/*
 * Wraps a business-process designer as a design item. The constructor takes the process id out of
 * a "#BPM#"-prefixed string, createDesignPanel builds a BpmDesignerPane for that id and copies its
 * caption, and canSave saves that pane directly.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

public final class BpmDesignItem extends AbstractDesignPane {
	private String processId = "";

	private String caption = "";

	public BpmDesignItem(String text) {
		// The text must begin with "#BPM#", and the id ends at the next "#". For example,
		// "#BPM#P01#Title" becomes "P01#Title", then "P01". Text with no second "#" makes indexOf
		// return -1, and substring then throws.
		this.processId = text.substring("#BPM#".length());
		int i = this.processId.indexOf("#");
		this.processId.substring(i + 1);
		this.processId = this.processId.substring(0, i);
		this.mode = 1;
		this.modeOrder = new int[] { 1 };
		initPanel();
	}

	@Override
	public boolean canSave() {
		IDesignPane designPane = this.designPanel.getDesignPane();
		designPane.save();
		// Saving has already been done on the designer pane, so returning false keeps the caller
		// from running its own save.
		return false;
	}

	@Override
	protected void resetState() {
	}

	@Override
	public String getCaption() {
		// Stays empty until createDesignPanel has run.
		return this.caption;
	}

	@Override
	public DesignPaneWrapper createDesignPanel() {
		BpmDesignerPane designerPane = new BpmDesignerPane(this.processId);
		this.caption = designerPane.modelCaption;
		return new DesignPaneWrapper(designerPane);
	}

	@Override
	public BillBlurLayer createRunPanel() {
		return null;
	}

	@Override
	public BaseValueItem createDescPanel() {
		return null;
	}
}
