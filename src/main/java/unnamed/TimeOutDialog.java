/*
 * Property editor dialog for a workflow work item's timeout policy (TTimeOut). loadTimeOut fills
 * the controls from a policy, then calls actionPerformed(null) to sync which submitter controls
 * are shown. okButtonActionPerformed builds a fresh TTimeOut from the controls, marks the dialog
 * modified and hides it, after which getValue returns that object. Checkbox and combo events
 * toggle the submitter controls. Both ".." buttons share one TimeOutActionForwarder, and
 * editFormula picks the target field from the event source.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.model.enums.TimeOutActionType;
import com.vellelia.myerp.workflow.model.enums.TimeOutParticpatorType;
import com.vellelia.myerp.workflow.model.enums.TimeOutTimeType;
import com.vellelia.myerp.workflow.property.object.TTimeOut;
import com.vellelia.myerp.workflow.property.object.WPUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 工作项超时策略设置对话框
 * 
 */
public final class TimeOutDialog extends PropertyEditorBase implements
		ActionListener, ItemListener {
	/**
	 * Null until OK is first pressed; cancel leaves it unchanged.
	 */
	private TTimeOut timeOut = null;
	private JComboBox timeUnitCombo;
	private IntegerField timeValueField;
	private JPanel triggerPanel;
	private JCheckBox autoSubmitCheck;
	private JComboBox participantCombo;
	JTextField participantFormulaField, triggerFormulaField;
	private IntegerField binaryResultField;
	private JTextField userInfoField;
	/**
	 * Set to true by OK only; nothing shown here resets it.
	 */
	private boolean modified = false;
	private JLabel participantLabel = new JLabel("提交人设置"), formulaLabel = new JLabel("公式设置"), resultLabel = new JLabel(
			"审批结果"), opinionLabel = new JLabel("审批意见");
	JButton triggerFormulaButton = new JButton("..");
	JButton participantFormulaButton = new JButton("..");
	private ActionListener buttonListener = new TimeOutActionForwarder(this);

	public TimeOutDialog(Window owner, Dialog.ModalityType type) {
		super(owner, type);
		// Nine columns and seven rows: row 4 grows to hold the trigger panel, and row 6 holds OK
		// and Cancel in columns 6 and 8.
		this.setLayout(new FormLayout(
				"10px,180px,70px,70px,fill:0px:grow,70px,5px,70px,10px",
				"20px,20px,10px,fill:0px:grow,10px,20px,10px"));
		// One CellConstraints serves both layouts; each xy or xywh call reconfigures and returns
		// this same object before it is passed to add.
		CellConstraints cc = new CellConstraints(1, 1, 1, 1);
		timeUnitCombo = new JComboBox();
		// Items pair an enum value with a label; loadTimeOut selects an item by building a
		// LabeledValue2 with the same value and a null label.
		timeUnitCombo.addItem(new LabeledValue2(this,
				TimeOutTimeType.WorkDay, "个工作日"));
		timeUnitCombo.addItem(new LabeledValue2(this,
				TimeOutTimeType.Second, "秒"));
		this.add(new JLabel("  超时时间： 事件在工作项产生后"), cc.xy(2, 2));
		timeValueField = new IntegerField(0, 0, Integer.MAX_VALUE);
		timeValueField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.add(timeValueField, cc.xy(3, 2));
		this.add(this.timeUnitCombo, cc.xy(4, 2));
		this.add(new JLabel("后超时"), cc.xywh(5, 2, 4, 1));

		triggerPanel = new JPanel();
		triggerPanel.setBorder(BorderFactory.createTitledBorder(App
				.t("超时触发行为")));
		this.add(triggerPanel, cc.xywh(2, 4, 7, 1));
		this.add(okButton, cc.xy(6, 6));
		this.add(cancelButton, cc.xy(8, 6));
		this.setTitle(App.t("设置工作项超时策略"));

		autoSubmitCheck = new JCheckBox("自动提交工作项");
		autoSubmitCheck.setBackground(null);
		autoSubmitCheck.addActionListener(this);
		triggerFormulaField = new JTextField();

		participantCombo = new JComboBox();
		participantCombo.addItem(new LabeledValue2(this,
				TimeOutParticpatorType.Appoint, "固定操作员（ID）"));
		participantCombo.addItem(new LabeledValue2(this,
				TimeOutParticpatorType.Formula, "公式计算提交人"));
		participantCombo.addItem(new LabeledValue2(this,
				TimeOutParticpatorType.Random, "参与者中随机选择"));
		participantCombo.addItemListener(this);
		binaryResultField = new IntegerField(0, 0, Integer.MAX_VALUE);
		binaryResultField.setHorizontalAlignment(SwingConstants.RIGHT);
		userInfoField = new JTextField();

		participantFormulaField = new JTextField();
		triggerFormulaButton.addActionListener(buttonListener);
		participantFormulaButton.addActionListener(buttonListener);

		FormLayout flm = new FormLayout("5px,80px,100px,20px,10px,80px,100px,20px,fill:0px:grow",
				"10px,20px,10px,20px,10px,20px,10px,20px,fill:0px:grow");
		triggerPanel.setLayout(flm);
		triggerPanel.add(new JLabel("触发器公式"), cc.xy(2, 2));
		triggerPanel.add(triggerFormulaField, cc.xy(3, 2));
		triggerPanel.add(this.triggerFormulaButton, cc.xy(4, 2));
		triggerPanel.add(autoSubmitCheck, cc.xywh(2, 4, 2, 1));
		triggerPanel.add(participantLabel, cc.xy(2, 6));
		triggerPanel.add(participantCombo, cc.xywh(3, 6, 2, 1));
		triggerPanel.add(formulaLabel, cc.xy(6, 6));
		triggerPanel.add(participantFormulaField, cc.xy(7, 6));
		triggerPanel.add(participantFormulaButton, cc.xy(8, 6));
		triggerPanel.add(resultLabel, cc.xy(2, 8));
		triggerPanel.add(binaryResultField, cc.xywh(3, 8, 2, 1));
		triggerPanel.add(opinionLabel, cc.xy(6, 8));
		triggerPanel.add(userInfoField, cc.xywh(7, 8, 2, 1));
	}

	/**
	 * 加载工作项超时策略
	 * 
	 * @param tt 工作项超时策略
	 */
	public final void loadTimeOut(TTimeOut tt) {
		if (tt == null) {
			// A null policy is replaced by a default TTimeOut so every control still receives a
			// value.
			tt = new TTimeOut();
		}
		int inputValue = 0;
		// Only the count that matches the time type is shown; any other type leaves 0 in the
		// field.
		if (tt.getTimeOutTimeType() == TimeOutTimeType.Second) {
			inputValue = tt.getTimeOutSecond();
		} else if (tt.getTimeOutTimeType() == TimeOutTimeType.WorkDay) {
			inputValue = tt.getTimeOutWorkday();
		}
		this.timeValueField.setText("" + inputValue);
		timeUnitCombo.setSelectedItem(new LabeledValue2(this, tt
				.getTimeOutTimeType(), null));
		triggerFormulaField.setText(tt.getTimeOutTrigger());
		autoSubmitCheck.setSelected(tt.getTimeOutActionType() == TimeOutActionType.UpdateWorkitem);
		participantCombo.setSelectedItem(new LabeledValue2(this,
				tt.getTimeOutParticpatorType(), null));
		participantFormulaField.setText(tt.getTimeOutParticpatorFormula());
		this.binaryResultField.setText("" + tt.getTimeOutBinaryResult());
		userInfoField.setText(tt.getTimeOutUserInfo());
		// Passing null is fine because actionPerformed ignores its event and only reads
		// autoSubmitCheck.
		actionPerformed(null);
	}

	public final void cancelButtonActionPerformed(ActionEvent e) {
		super.cancelButtonActionPerformed(e);
		this.setVisible(false);
	}

	public final void okButtonActionPerformed(ActionEvent e) {
		timeOut = new TTimeOut();
		// Empty or non-numeric text makes parseInt throw NumberFormatException, so
		// setVisible(false) is not reached and the dialog stays open.
		int value = Integer.parseInt(timeValueField.getText());
		LabeledValue2 selItem = (LabeledValue2) timeUnitCombo
				.getSelectedItem();
		TimeOutTimeType tt = (TimeOutTimeType) selItem.value;
		timeOut.setTimeOutTimeType(tt);
		// Only the count that matches the chosen unit is written; the other keeps TTimeOut's
		// default.
		if (tt == TimeOutTimeType.WorkDay) {
			timeOut.setTimeOutWorkday(value);
		} else if (tt == TimeOutTimeType.Second) {
			timeOut.setTimeOutSecond(value);
		}
		timeOut.setTimeOutTrigger(triggerFormulaField.getText());
		selItem = (LabeledValue2) this.participantCombo.getSelectedItem();
		timeOut.setTimeOutParticpatorType((TimeOutParticpatorType) selItem.value);
		timeOut.setTimeOutParticpatorFormula(this.participantFormulaField.getText());
		timeOut.setTimeOutBinaryResult(Integer.parseInt(this.binaryResultField.getText()));
		timeOut.setTimeOutUserInfo(userInfoField.getText());
		// Checked maps to UpdateWorkitem and unchecked to ExecAction; loadTimeOut maps only
		// UpdateWorkitem back to checked.
		if (this.autoSubmitCheck.isSelected()) {
			timeOut.setTimeOutActionType(TimeOutActionType.UpdateWorkitem);
		} else {
			timeOut.setTimeOutActionType(TimeOutActionType.ExecAction);
		}
		modified = true;
		super.okButtonActionPerformed(e);
		this.setVisible(false);
	}

	/**
	 * {@inheritDoc}
	 */
	public final Object getValue() {
		return this.timeOut;
	}

	public final void itemStateChanged(ItemEvent e) {
		// Reacts only to the SELECTED half of a selection change and shows the formula field,
		// button and label only when the selected item equals Formula.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			boolean visable = participantCombo.getSelectedItem().equals(
					TimeOutParticpatorType.Formula);
			this.participantFormulaField.setVisible(visable);
			this.participantFormulaButton.setVisible(visable);
			this.formulaLabel.setVisible(visable);
		}
	}

	public final boolean isModifiy() {
		return modified;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Shows or hides every submitter control together, including the formula field, button and
		// label whatever participant type is selected; itemStateChanged narrows those three only
		// on the next selection change.
		boolean visable = this.autoSubmitCheck.isSelected();
		this.participantCombo.setVisible(visable);
		this.participantFormulaField.setVisible(visable);
		this.binaryResultField.setVisible(visable);
		this.userInfoField.setVisible(visable);
		this.participantLabel.setVisible(visable);
		this.formulaLabel.setVisible(visable);
		this.resultLabel.setVisible(visable);
		this.opinionLabel.setVisible(visable);
		participantFormulaButton.setVisible(visable);
	}

	// 打开公式编辑对话框，编辑触发按钮对应的公式输入框
	static void editFormula(TimeOutDialog dialog, ActionEvent e) {
		// Any source other than the two ".." buttons returns without opening a dialog.
		JButton source = (JButton) e.getSource();
		JTextField field;
		if (source == dialog.triggerFormulaButton) {
			field = dialog.triggerFormulaField;
		} else {
			if (source != dialog.participantFormulaButton) {
				return;
			}
			field = dialog.participantFormulaField;
		}
		try {
			String text = field.getText();
			Window owner = (Window) SwingUtilities.getAncestorOfClass(Window.class, dialog);
			// Uses the inherited model and node to find the bill; when a key is found, the bill's
			// linked-table fields are offered to the expression dialog, otherwise the field list
			// is null.
			String billKey = WPUtil.getBillKey(dialog.model, dialog.node);
			BillMetaLinkedTable linkedTable = null;
			if (billKey != null && !billKey.isEmpty()) {
				BillMetaData metaData = BillDesignSetting.getMetaData();
				BillMetaTable metaTable = metaData.MetaTables.Item(billKey);
				linkedTable = metaTable.getLinkedTableEx(BillDesignSetting.getResourceResolver());
			}
			CurrentBillExpressionPara para = new CurrentBillExpressionPara(BillDesignSetting.getMetaData(), "",
					linkedTable != null ? linkedTable.MetaFields : null, BillDesignSetting.getResourceResolver());
			ExpressionInputDialog inputDialog = new ExpressionInputDialog(owner, text, para);
			// The field is replaced only when the user confirms; an IOException is printed and the
			// field is left as it was.
			if (inputDialog.isAffirm()) {
				field.setText(inputDialog.getExpression());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
