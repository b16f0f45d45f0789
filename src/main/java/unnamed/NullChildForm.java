/*
 * Form host with no real child. The constructor ignores its component and passes null up. Child
 * and parent lookups and the meta table keys return null, isWebMid is false, setEditorCaption does
 * nothing and showAsDialog defers to the superclass.
 */
package unnamed;

import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;

import java.awt.Component;

import javax.swing.JComponent;

final class NullChildForm extends AbstractFormHost
{
	NullChildForm(JComponent component)
	{
		super(null);
	}

	public final IBillViewer getBillChild(IBillViewer p_sourceBill)
	{
		return null;
	}

	public final IBillViewer getBillParent(IBillViewer p_sourceBill)
	{
		return null;
	}

	public final boolean isWebMid()
	{
		return false;
	}

	protected final Component showAsDialog(IChildForm p_billPanel)
	{
		return super.showAsDialog(p_billPanel);
	}

	public final void setEditorCaption(String p_caption) {}

	public final String[] getShowMetaTableKeys()
	{
		return null;
	}
}
