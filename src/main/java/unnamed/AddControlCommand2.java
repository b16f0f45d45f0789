/*
 * Adds one control, built from a field's metadata, to a form panel as a command that can be undone
 * and redone. The first doCmd creates and places the control, plus an inner label when the field
 * is not a grid and the control type supports one. It records them in history under the panel's
 * name and makes the control the only selection. After that, position works as a cursor into
 * history. undoCmd moves it back and removes the recorded controls, and a later doCmd re-adds them
 * through applyState. undoCmd needs an earlier doCmd.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * 增加表单控件命令类。
 *
 */
public final class AddControlCommand2 implements IBaseCmd {
	
	/**
	 * 表单对象。	
	 */
	private BillForm billForm = null;

	/**
	 * 表单容器对象。
	 */
	private IBillFormPanel formPanel = null;
	
	/**
	 * 字段元数据。
	 */
	private BillMetaField metaField = null;
	
	/**
	 * 控件开始行。
	 */
	private int top;
	/**
	 * 控件开始列。
	 */
	private int left;
	/**
	 * 控件的跨行情况。
	 */
	private int rowSpan;
	/**
	 * 控件的跨列情况。
	 */
	private int columnSpan;
		
	/**
	 * 当前命令状态。
	 */
	private int position = 0;
	
	/**
	 * 控件增加命令历史。
	 */
	private ArrayList history = new ArrayList();
		
	/**
	 * 构造函数。
	 *
	 * @param billForm 表单对象。
	 * @param metaField 字段元数据。
	 * @param formPanel 表单容器对象。
	 * @param top 容器面板要放控件的上边行号。
	 * @param left 容器面板要放控件的左边列号。
	 * @param rowSpan 容器面板要放控件的行跨度。
	 * @param columnSpan 容器面板要放控件的列跨度。	 	 
	 */		
	public AddControlCommand2(BillForm billForm, BillMetaField metaField, IBillFormPanel formPanel, int top, int left, int rowSpan, int columnSpan) {
		// The constructor only stores its arguments; no control exists until the first doCmd.
		this.billForm = billForm;
		this.formPanel = formPanel;
		this.metaField = metaField;
		this.top = top;
		this.left = left;
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;
	}	
		
	@Override
	public final boolean doCmd() {		
		// history grows only in this branch, and position then moves past the new entry, so
		// history holds at most one entry and this branch runs only on the first call.
		if (position == this.history.size()) {
			IBillFormControl control = ControlUnitBuilder.createControlUnit(metaField);
												
			formPanel.addControl(
					top, 
					left, 
					rowSpan, 
					columnSpan, 
					control
			);

			// Insertion order is kept, so the control comes before its label when applyState walks
			// the set.
			LinkedHashSet controls = new LinkedHashSet();
			controls.add(control);
			
			// The cast below needs a ControlUnit whenever the control type supports an inner
			// label.
			if (this.metaField.ControlType != EControlType.etGRID && control.getType().isSupportInnerLabel()) {
				ControlUnit innerLabel = ((ControlUnit)control).getInnerLabel();
				// The label key comes from the control key, so a control keyed "Name" gets a label
				// keyed "Name_InnerLabel".
				innerLabel.setKey(control.getKey() + "_InnerLabel");
				innerLabel.setRelationMetaField(metaField.GetUIInnerLabel());

				// The label goes one column to the left in the same row and takes one cell; left 3
				// gives column 2, and left 0 or below gives column 1.
				formPanel.addControl(
						top,
						left <= 0 ? 1 : left - 1,
						1,
						1,
						innerLabel
					);

				controls.add(innerLabel);
			}
			
			// The panel is stored by name, and applyState later looks it up again through the
			// form's panel container.
			NamedSetHolder ff = new NamedSetHolder(formPanel.getPanelName(), controls, null);
			history.add(ff);

			// The panel must be a BillFormLitePane to reach its control manager.
			BillFormLitePane lp = (BillFormLitePane)formPanel;
			IControlMgr controlMgr = lp.getControlMgr();
			BaseBillFormSelectionModel selModel = controlMgr.getSelectionModel();
			
			// 清除旧的选择
			selModel.clear();
			
			// Only the main control becomes current and selected here; the label does not.
			this.billForm.getElementContainer().setCurrentControl(control);
			selModel.addControl(control);
			
			// position now equals history.size(), so a doCmd that follows an undo takes the replay
			// branch.
			position++;
		} else {
			// On redo, applyState reads the entry at the current position, and only then is
			// position advanced.
			applyState(false);
			position++;					
		}
		
		return true;
	}

	@Override
	public final boolean undoCmd() {
		// Decrementing first makes position point at the entry last applied; after one doCmd,
		// position goes from 1 to 0 and history[0] is removed.
		position--;
		
		return applyState(true);
	}	
	
	/**
	 * 增量执行或撤消Redo，返回执行或撤消Redo结果。
	 *
	 * @param isUndo 真表示撤消，否则是执行。
	 * 
	 * @return 执行或撤消Redo结果，成功返回真。
	 */
	private boolean applyState(boolean isUndo) {
		// position must lie in [0, history.size()), otherwise get throws.
		NamedSetHolder ff = (NamedSetHolder)this.history.get(position);
		String panelName = ff.name;
					
		IBillFormPanel panel = this.billForm.getPanelContainer().getPanel(panelName);			
		BillFormLitePane lp = (BillFormLitePane)panel;
		
		IControlMgr controlMgr = lp.getControlMgr();
		BaseBillFormSelectionModel selModel = controlMgr.getSelectionModel();
		
		// 清除旧的选择
		selModel.clear();
		
		Iterator it = ff.values.iterator();			
		while (it.hasNext()) {
			IBillFormControl control = (IBillFormControl)it.next();
			if (isUndo) {
				lp.removeControl(control);
			} else {
				// Each control goes back at the coordinates it reports itself, which are where it
				// was first placed.
				lp.addControl(control.getTop(), control.getLeft(), control.getRowSpan(), control.getColumnSpan(), control);
				
				// On redo both the control and its label are selected, unlike after the first
				// doCmd.
				selModel.addControl(control);
			}
		}

		// The selection model is bound to the panel on both undo and redo.
		selModel.setPanel(panel);

		this.billForm.repaint();
		
		return true;
	}
}
