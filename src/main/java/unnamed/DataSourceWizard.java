/*
 * Offers a one-page wizard for defining a new data source table. checkBeforeFinish validates the
 * pane's identifier and name, and doFinish then has the pane create the source.
 */
package unnamed;

import com.vellelia.myerp.mid.schema.TableSet;
import com.vellelia.myerp.mid.schema.TableSetReader;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;
import com.vellelia.myerp.workflow.uiclient.designer.KeyCaptionPair;

import javax.swing.JOptionPane;

public final class DataSourceWizard extends WizardPaneSetBase {
	private DataSourcePane sourcePane;

	public DataSourceWizard() {
		super("数据源定义");
		this.sourcePane = new DataSourcePane();
		this.wizardPanes = new IWizardPane[] { sourcePane };
	}

	@Override
	public final Object doFinish() {
		sourcePane.createDataSource();
		return null;
	}

	@Override
	public final boolean checkBeforeFinish() {
		String tableId = sourcePane.tableIdField.getText();
		String tableName = sourcePane.tableNameField.getText();
		// Both fields must be non-empty, and a failed check returns false so the wizard stays
		// open.
		if (tableId.isEmpty() || tableName.isEmpty()) {
			JOptionPane.showMessageDialog(null, "请输入完整信息");
			return false;
		}
		boolean exist = false;
		final TableSet tableSet = TableSetReader.getTableSet();
		// Compares the identifier case-sensitively with every table key, so ABC and abc count as
		// different tables.
		for (final KeyCaptionPair table : tableSet.getTableList()) {
			if (table.getKey().equals(tableId)) {
				exist = true;
				break;
			}
		}
		if (exist) {
			JOptionPane.showMessageDialog(null, "已经存在标识为[" + tableId + "]的数据源表");
			return false;
		}
		return true;
	}

	@Override
	public final int getWizardType() {
		return 3;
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
