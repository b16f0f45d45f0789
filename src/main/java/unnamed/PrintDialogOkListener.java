/*
 * Gathers the cell settings dialog's controls into a CellFormatData when OK is pressed and applies
 * it to the table as a CellPropertyCmd run by the dialog's command invoker. It then repaints the
 * design pane and closes the dialog. Which fields get filled depends on the dialog's current
 * cellType; fields for other cell types keep CellFormatData's defaults.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintFieldDef;
import com.vellelia.myerp.printvo.PrintFormulaDef;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK按钮事件监听器
 */
final class PrintDialogOkListener implements ActionListener {

	private CellSettingsDialog dialog;

	PrintDialogOkListener(CellSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		CellFormatData data = new CellFormatData();
		data.cellName = dialog.nameField.getText();
		// The type combo listener keeps this equal to the combo's selected index, and it selects
		// the branch of the switch below.
		data.cellType = dialog.cellType;

		// 超出文本的处理方式
		data.overText = dialog.noProcessRadio.isSelected() ? Integer
				.valueOf(0) : dialog.shrinkFontRadio
				.isSelected() ? Integer
				.valueOf(1)
				: dialog.autoWrapRadio.isSelected() ? Integer
						.valueOf(2)
						: dialog.wrapSplitRowsRadio.isSelected() ? Integer
								.valueOf(3)
								: Integer.valueOf(-1);

		// 空行补齐
		if (dialog.fillPrintCheck.isSelected()) {
			data.fillPrint = Integer.valueOf(1);
		} else {
			data.fillPrint = Integer.valueOf(0);
		}

		// 关联列宽
		if (dialog.linkWidthCheck.isSelected()) {
			data.extraFlag = Integer.valueOf(1);
		} else {
			data.extraFlag = Integer.valueOf(0);
		}

		// 横向锁定
		if (dialog.horzLockCheck.isSelected()) {
			data.horzLock = Integer.valueOf(1);
		} else {
			data.horzLock = Integer.valueOf(0);
		}

		// 相同合并
		if (dialog.mergeSameCheck.isSelected()) {
			// Index 0 of the merge mode combo stores 1 and any other index stores 2, while 0 means
			// merging is off.
			int index = dialog.mergeModeCombo.getSelectedIndex();
			if (index == 0) {
				data.mergeSame = Integer.valueOf(1);
			} else {
				data.mergeSame = Integer.valueOf(2);
			}
		} else {
			data.mergeSame = Integer.valueOf(0);
		}

		switch (dialog.cellType) {
		default:
			break;

		case 1:
			data.sysInfoType = dialog.sysInfoCombo.getSelectedIndex();
			break;

		case 2:
			// An index of -1 means the entry was typed rather than picked, so the typed text
			// itself becomes the field key.
			int index = dialog.fieldCombo.getSelectedIndex();
			if (-1 != index) {
				PrintFieldDef v = (PrintFieldDef) dialog.fieldCombo
						.getItemAt(index);
				data.fieldKey = v.fieldKey;
			} else {
				Object obj = dialog.fieldCombo.getSelectedItem(); // 直接把下拉框的值作为key返回
				if (obj != null) {
					data.fieldKey = (String) obj;
				}
			}
			break;

		case 7:
			int formulaIndex = dialog.formulaCombo.getSelectedIndex();
			if (-1 == formulaIndex) {// 如果是下拉框以外的公式，则取编辑框中的公式
				data.formulaKey = dialog.formulaCombo.getText2();
			} else {
				PrintFormulaDef v1 = (PrintFormulaDef) dialog.formulaCombo
						.getItemAt(formulaIndex);
				data.formulaKey = v1.formulaKey;
				// Only a formula picked from the list sets formulaCaption; a typed formula leaves
				// it unset.
				data.formulaCaption = v1.caption;
			}
			break;

		case 3:
			data.formulaKey = dialog.currentFormula();
			break;

		case 5:
			// The picked picture field's key goes into both picField and fieldKey; with nothing
			// picked both stay unset, but the formula is still taken.
			int index1 = dialog.picFieldCombo.getSelectedIndex();
			if (-1 != index1) {
				PrintFieldDef f = (PrintFieldDef) dialog.picFieldCombo
						.getItemAt(index1);
				data.picField = f.fieldKey;
				data.fieldKey = f.fieldKey;
			}
			data.formulaKey = dialog.currentFormula();
			break;

		case 4:
			data.bmpFile = dialog.cachedPath;
			break;

		case 6:
			// The source and target fields follow the pick-or-type rule of case 2, but a typed
			// value is read with toString instead of a cast.
			int index2 = dialog.srcFieldCombo.getSelectedIndex();
			if (-1 != index2) {
				PrintFieldDef v2 = (PrintFieldDef) dialog.srcFieldCombo
						.getItemAt(index2);
				data.srcFieldKey = v2.fieldKey;
			} else {
				Object obj = dialog.srcFieldCombo.getSelectedItem();
				if (obj != null) {
					data.srcFieldKey = obj.toString();
				}
			}

			int index3 = dialog.tgtFieldCombo.getSelectedIndex();
			if (-1 != index3) {
				PrintFieldDef v3 = (PrintFieldDef) dialog.tgtFieldCombo
						.getItemAt(index3);
				data.tgtFieldKey = v3.fieldKey;
			} else {
				Object obj = dialog.tgtFieldCombo.getSelectedItem();
				if (obj != null) {
					data.tgtFieldKey = obj.toString();
				}
			}

			data.formulaKey = dialog.currentFormula();

			// 换行标志规则
			data.breakLineRule = dialog.breakRuleField.getText();
			break;
		}

		// 设置背景图片
		data.backImage = dialog.cachedText;
		// 设置可见性
		data.visible = dialog.visibleField.getText();
		if (dialog.qrCodeCheck.isSelected()) {
			// The QR code checkbox is stored in linkWidthNext as 1 or 0.
			data.linkWidthNext = 1;
		} else {
			data.linkWidthNext = 0;
		}
		// 通过命令提交单元格属性的修改
		CellPropertyCmd cmd = new CellPropertyCmd(dialog.table, data);
		// The change goes through cmdInvoker as a CellPropertyCmd instead of being written to the
		// table here; the repaint then shows it before the dialog closes.
		dialog.cmdInvoker.execute(cmd);
		dialog.designPane.repaint();
		dialog.dispose();
	}

}
