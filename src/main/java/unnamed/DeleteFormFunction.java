/*
 * UI function that deletes the meta table currently selected in the designer resource tree after a
 * yes/no confirmation. If the bill metadata has no table for the selected key, it instead asks the
 * user to choose a form. Every path returns true.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class DeleteFormFunction implements IUIFunctionImpl
{
	private DesignerFormula formula;

	private DeleteFormFunction(DesignerFormula dFormula)
	{
		super();
		formula=dFormula;
	}
	
	public final Object eval(BillViewer viewer, String key, Object[] vo) throws Throwable
	{
		String activeKey=DesignerUtil.getResourceTreeMgr().getCurrentMetaTableKey();
		// A new JPanel has no parent, so no Frame ancestor is found and the dialogs get a null
		// parent.
		Frame frame= (Frame)SwingUtilities.getAncestorOfClass(Frame.class, new JPanel());
		if (!BillUIHelp.getBillMetaData().MetaTables.exists(activeKey)) {
			JOptionPaneEx.showConfirmDialog(frame, "请选择所要删除的表单。","",JOptionPane.DEFAULT_OPTION);
			return true;
		}
		final BillMetaTable formData=BillUIHelp.getBillMetaData().MetaTables.Item(activeKey);
		int answer=JOptionPaneEx.showConfirmDialog(frame, "是否确认删除表单:"+formData.Caption+"("+activeKey+")！","是否删除",JOptionPane.YES_NO_OPTION);
		// Only an explicit Yes deletes; No or closing the dialog leaves the form in place.
		if (answer == JOptionPane.YES_OPTION) {
			DesignerFormula.deleteMetaTable(formData);
		}
		return true;
	}

	/**
	 * The byte argument is ignored; the call delegates to the private constructor.
	 */
	public DeleteFormFunction(DesignerFormula dFormula, byte marker)
	{
		this(dFormula);
	}
}
