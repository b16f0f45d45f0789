/*
 * Data-mapping wizard with a single page: finishing is allowed only when that page's input
 * validates, and finishing applies the page and returns null.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;

/**
 * 数据映射的向导
 */
public final class MappingWizard extends WizardPaneSetBase {

	/**
	 * 唯一的向导页
	 */
	private DataMapWizardPane mappingPage = new DataMapWizardPane();

	public MappingWizard() {
		super("数据映射");

		// This runs after the field initializer, so the array holds the page already built.
		wizardPanes = new IWizardPane[] { mappingPage };
	}

	@Override
	public Object doFinish() {
		mappingPage.apply();

		return null;
	}

	@Override
	public boolean checkBeforeFinish() {
		return mappingPage.validateInput();
	}

	@Override
	public final int getWizardType() {
		return 2;
	}

	@Override
	public final int getGroupID() {
		return 1;
	}

	@Override
	public final String getGroupTitle() {
		return "数据对象";
	}
}
