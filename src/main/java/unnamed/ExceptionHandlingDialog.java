/*
 * Edits a workflow node's exception-handling entries in a dialog with three rows: no participator,
 * no route, and all other cases. setContext must run first. It copies the property's entries
 * through getDeepClone and hands each one to the row editor for its type, and it hides the
 * no-participator row for vote task nodes. OK builds a fresh ExceptionEntryCollection from the
 * editors' entries, which getValue returns and isModifiy reports as changed. Cancel only closes
 * the dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.workflow.element.wfnode.WFVoteTaskNode;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;
import com.vellelia.myerp.workflow.property.object.ExceptionEntryCollection;
import com.vellelia.myerp.workflow.property.object.TExceptionEntry;
import com.vellelia.myerp.workflow.property.object.WPUtil;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public final class ExceptionHandlingDialog extends PropertyEditorBase
{
	/**
	 * Public route constants pairing the ids -1, 1 and 0 with their display captions.
	 */
	public static final IdNamePair STAY_IN_PLACE = new IdNamePair(-1, "留在原地");
	public static final IdNamePair END_FLOW = new IdNamePair(1, "结束流程");
	public static final IdNamePair AUTO_SKIP = new IdNamePair(0, "自动略过");
	private ExceptionRouteEditor noParticipatorPanel = null;
	private ExceptionRouteEditor noRoutePanel = null;
	private ExceptionRouteEditor otherPanel = null;
	private List entries = null;
	private boolean modified = false;
	private ExceptionEntryCollection result;

	public static PropertyEditorDialogFactory createEditorFactory()
	{
		return new PropertyEditorDialogFactoryImpl4();
	}

	public ExceptionHandlingDialog(Window window, Dialog.ModalityType modalityType)
	{
		super(window, modalityType);
		setTitle("异常处理定义");
		JPanel contentPanel = new JPanel();
        // Ten columns: 4px gaps around an 80px cell, a preferred-width cell, a 300px cell and a
        // 100px cell, plus one growing column. Rows 2, 4 and 6 hold the three editors created
        // below.
        contentPanel.setLayout(new FormLayout("fill:4px:none,fill:80px:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:300px:none,fill:4px:none,fill:100px:none,fill:0px:grow,fill:4px:none", "fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));
		this.noParticipatorPanel = new ExceptionRouteEditor(this, ExceptionType.NoParticipator, "没有参与者", contentPanel, 2);
		this.noRoutePanel = new ExceptionRouteEditor(this, ExceptionType.NoRoute, "没有可用路径", contentPanel, 4);
		this.otherPanel = new ExceptionRouteEditor(this, ExceptionType.All, "其它情况", contentPanel, 6);
		this.setContentPanel(contentPanel);
		this.setSize(600, 400);
	}

	@Override
	public final void setContext(GraphModel graphModel, DiagramElement diagramElement, PropertyHolder holder, Property property)
	{
		super.setContext(graphModel, diagramElement, holder, property);
		if (holder instanceof WFVoteTaskNode) {
			// Vote task nodes offer no "no participator" handling
			ExceptionRouteEditor routeEditor;
	        routeEditor = noParticipatorPanel;
	        // Only the row's components leave the panel; the editor object remains and can still
	        // receive a NoParticipator entry in the loop below.
	        routeEditor.parentPanel.remove(routeEditor.label);
	        routeEditor.parentPanel.remove(routeEditor.enabledCheckBox);
	        routeEditor.parentPanel.remove(routeEditor.expressionField);
	        routeEditor.parentPanel.remove(routeEditor.routeCombo);
		}
		// The editors work on getDeepClone copies, and the property's collection is replaced only
		// by the new one that OK builds.
		ExceptionEntryCollection entryCollection = (ExceptionEntryCollection)property.value;
		this.entries = new ArrayList();
		for (TExceptionEntry tExceptionEntry : (ArrayList<TExceptionEntry>)entryCollection.getList()) {
			this.entries.add(tExceptionEntry.getDeepClone());
		}
		for (TExceptionEntry tExceptionEntry : (List<TExceptionEntry>)this.entries) {
			// An entry whose type matches none of these three cases is not shown in any row.
			switch (tExceptionEntry.getType()) {
			case NoParticipator:
				this.noParticipatorPanel.setEntry(tExceptionEntry);
				break;
			case NoRoute:
				this.noRoutePanel.setEntry(tExceptionEntry);
				break;
			case All:
				this.otherPanel.setEntry(tExceptionEntry);
				break;
			}
		}
	}
	
	public final BillMetaLinkedTable getLinkedBillTable()
	{
		BillMetaLinkedTable result = null;

		// Returns null when the node has no bill key (null or empty); otherwise it looks the key
		// up in the bill metadata and resolves its linked table.
		String billKey = WPUtil.getBillKey(this.model, this.node);

		if ((billKey != null) && (!billKey.isEmpty()))
		{
			BillMetaData metaData = BillExpressionDialogs.getBillMetaData();
			BillMetaTable billMetaTable;
			billMetaTable = metaData.MetaTables.Item(billKey);
			result = billMetaTable.getLinkedTableEx(BillExpressionDialogs.getMetaResourceResolver());
		}
		return result;
	}

	@Override
	public final Object getValue()
	{
		return this.result;
	}

	@Override
	public final void cancelButtonActionPerformed(ActionEvent actionEvent)
	{
		super.cancelButtonActionPerformed(actionEvent);
		this.dispose();
	}

	@Override
	public final void okButtonActionPerformed(ActionEvent actionEvent)
	{
		super.okButtonActionPerformed(actionEvent);
		// A new collection is built on each OK from what each editor reports; addResultEntry
		// leaves out editors that return null.
		this.result = new ExceptionEntryCollection();
		this.addResultEntry(this.noParticipatorPanel.getEntry());
		this.addResultEntry(this.noRoutePanel.getEntry());
		this.addResultEntry(this.otherPanel.getEntry());
		// Only OK sets this flag. After a cancel, isModifiy stays false and getValue returns the
		// earlier result, which is null if OK was never pressed.
		this.modified = true;
		this.dispose();
	}

	private void addResultEntry(TExceptionEntry exceptionEntry)
	{
		if (exceptionEntry != null)
			this.result.getList().add(exceptionEntry);
	}

	@Override
	public final boolean isModifiy()
	{
		return this.modified;
	}
}
