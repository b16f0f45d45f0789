/*
 * Base for wizard pane sets. It holds a fixed title and a wizardPanes array for subclasses to
 * fill, and answers count and indexed lookups straight from that array.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPaneSet;

import java.util.Hashtable;

public abstract class WizardPaneSetBase implements IWizardPaneSet {
	private String title = "";
	protected IWizardPane[] wizardPanes = null;

	public WizardPaneSetBase(String title) {
		this.title = title;
		
	}

	@Override
	public String getTitle(){
		return this.title;
	}
	
	/**
	 * Accepts the parameters and does nothing with them.
	 */
	@Override
	public void setInitParameter(Hashtable t) {
		
	}
	
	@Override
	public int getWizardPaneCount() {
		// Throws NullPointerException until wizardPanes is assigned.
		return this.wizardPanes.length;
	}
	@Override
	public IWizardPane getWizardPaneAt(int index) {
		// Indexes outside 0 to length minus 1 throw ArrayIndexOutOfBoundsException.
		return this.wizardPanes[index];
	}
	
	

}
