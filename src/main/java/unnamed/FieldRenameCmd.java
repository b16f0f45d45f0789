/*
 * Applies one property edit to a grid-embedded control in the bill designer and keeps the form's
 * set of registered field names in step. doCmd first validates a new key. It then writes the
 * value, records a GridEmbeddableControl entry for each property it changes, updates the
 * registered names, and repaints the form and the property pane. Here oldValue holds the value
 * being applied, and newValue holds the value read from the control at construction.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.pinyin.PinyinHelper;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class FieldRenameCmd implements IBaseCmd {
	private ArrayList commands = new ArrayList();

	private IGridEmbeddable gridEmbeddable = null;

	private EControlProperty controlProperty = null;
	private BillForm billForm = null;
	private Object oldValue = null;
	private Object newValue = null;
	private int gridIndex = -1;
	private BillGridHelper gridHelper = null;
	private BillDesignPanel2 propertyPane;

	public FieldRenameCmd(BillForm bForm, BillDesignPanel2 prop, int iGrid, IGridEmbeddable gridEmbeddable, EControlProperty ecp, Object pval, BillMetaLinkedTable childMetaTable) {
		this.oldValue = pval;
		this.controlProperty = ecp;
		this.gridIndex = iGrid;
		this.gridEmbeddable = gridEmbeddable;
		this.billForm = bForm;
		this.propertyPane = prop;
		this.gridHelper = BillGridHelper.forModel(this.billForm.getGridControl(this.gridIndex).getModel());
		// Read before doCmd writes anything, so it is the value the property had when the command
		// was made.
		this.newValue = BillGridHelper.getChartProperty(this.controlProperty, this.gridEmbeddable);
	}

	@Override
	public final boolean doCmd() {
		boolean result = true;
		// Cleared so that a repeated doCmd records only its own entries.
		this.commands.clear();
		if (EControlProperty.key == this.controlProperty) {
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.billForm.toComponent());
			String oldKey = (String) BillGridHelper.getChartProperty(this.controlProperty, this.gridEmbeddable);
			String newKey = (String) this.oldValue;
			// A blank key is rejected without a message.
			if (StringUtil.isBlankOrStrNull(newKey)) {
				result = false;
			} else {
				String warning = IdentifierValidator2.validateIdentifier(newKey.toString());
				if (!StringUtil.isBlankOrNull(warning)) {
					JOptionPane.showMessageDialog(frame, warning, "提示信息", JOptionPane.INFORMATION_MESSAGE);
					result = false;
				} else {
					// A SQL keyword only brings up a warning; the key is still accepted.
					if (PropertyTools.getSqlKeywords().get(newKey) != null) {
						JOptionPane.showMessageDialog(frame, "字段标识" + newKey + "是SQL关键字!可能会引起错误!");
					}
					// Rejects a key equal to the current one when case is ignored, for example
					// "Qty" over "QTY", or a key the form already has.
					if ((newKey.equalsIgnoreCase(oldKey)) || (this.billForm.isFieldNameExist(newKey))) {
						result = false;
					}
				}
			}
		}
		if (result == false) {
			return false;
		}
		// Nothing is written until every check has passed, so a rejected key leaves the control
		// unchanged.
		BillGridHelper.setChartProperty(this.controlProperty, this.gridEmbeddable, this.oldValue);

		this.commands.add(new GridEmbeddableControl(this, this.gridEmbeddable, this.controlProperty, this.oldValue, this.newValue));
		Object nV = this.newValue;
		String oldName;
		String newName;
		String tmp;
		switch (this.controlProperty.get()) {
		// Removes the name held before the change (nV) and registers the applied one (oldValue).
		case 34:
			newName = (String) nV;
			oldName = (String) this.oldValue;
			renameField(newName, oldName);

			break;
		case 35:
			oldName = (String) this.oldValue;
			tmp = PinyinHelper.getPinYin(oldName);

			Object oldValue1 = BillGridHelper.getChartProperty(EControlProperty.key, this.gridEmbeddable);
			// A key is generated only when the control has none and the pinyin of the applied
			// value is not blank.
			if ((StringUtil.isBlankOrStrNull(oldValue1)) && (!StringUtil.isBlankOrStrNull(tmp))) {
				// A field name is derived from the pinyin, and special characters are then
				// stripped from it before use.
				String newValue = this.billForm.getNewFieldName(tmp);
				newValue = PropertyTools.removeSpecialChars(newValue);
				this.commands.add(new GridEmbeddableControl(this, this.gridEmbeddable, EControlProperty.key, newValue, oldValue1));
				BillGridHelper.setChartProperty(EControlProperty.key, this.gridEmbeddable, newValue);
				// Unregisters the blank old key and registers the generated one.
				renameField((String) oldValue1, newValue);
			}

			break;
		}

		this.billForm.repaint();
		this.propertyPane.refreshPropertyPane();
		result = true;
		return result;
	}

	private void renameField(String oldName, String newName) {
		this.billForm.removeFieldName(oldName);
		// The old name is always removed; a blank new name is not registered.
		if (!StringUtil.isBlankOrStrNull(newName)) {
			this.billForm.registerFieldName(newName);
		}
	}

	@Override
	public final boolean undoCmd() {
		return false;
	}
}
