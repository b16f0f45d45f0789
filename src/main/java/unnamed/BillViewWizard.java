/*
 * Runs a one-pane wizard that copies a chosen source bill table into a new "vest" table under the
 * key and caption typed into the pane. For bill-type sources it also copies the related condition
 * table and, when a view table exists, the list table. doFinish validates the pane, derives the
 * related keys and bill IDs, and adds each copy through the pane. It then registers all of the
 * pane's added tables in one call. Registration errors are shown to the user, while any other
 * failure is only printed.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerMetaData;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;

public final class BillViewWizard extends WizardPaneSetBase {
	private CreateVestPane configPane;

	public BillViewWizard(BillMetaData billMetaData, String newTableKey) {
		super("马甲");
		this.configPane = new CreateVestPane(billMetaData, newTableKey);
		// The config pane is the only page, so both checkBeforeFinish and doFinish validate and
		// read the same pane.
		this.wizardPanes = new IWizardPane[] { this.configPane };
	}

	@Override
	public final int getWizardType() {
		return 6;
	}

	@Override
	public final int getGroupID() {
		return 0;
	}

	@Override
	public final String getGroupTitle() {
		return "配置对象";
	}

	@Override
	public final Object doFinish() {
		Object result = null;
		try {
			boolean b = this.configPane.validateInput();
			if (b) {
				CreateVestPane configPane = this.configPane;
				String vestKey = configPane.getKey();
				String vestName = configPane.getCaption();
				String sourceKey = VarUtil.toString(this.configPane.sourceCombo.comboUi.getSelectedValue());
				BillMetaTableCollection tableCollection = configPane.billMetaData.MetaTables;
				BillMetaLinkedTable billMetaLinkedTable = DesignerMetaData.getMetaTable4Designer(sourceKey);
				String conditionTableKey = null;
				String listTableKey = null;
				String conditionVestKey = null;
				String listVestKey = null;
				String conditionVestName = null;
				String listVestName = null;
				int vestBillId = BillKey2ID.getBillIDByKey(vestKey);
				int conditionBillId = 0;
				int listBillId = 0;
				// Only bill-type sources derive related keys; otherwise every related key stays
				// null and only the main copy is added.
				if (billMetaLinkedTable.TableType == EBillTableType.ebttBill) {
					// bills with a list view also get a vest for the list and its condition form
					if (DesignerUtil.hasViewTable(billMetaLinkedTable)) {
						// With source "SO" and vest "SOX", this gives condition table
						// "Cond_SOView", list table "SOView", condition vest "Cond_SOXView" and
						// list vest "SOXView".
						conditionTableKey = "Cond_" + sourceKey + "View";
						listTableKey = sourceKey + "View";
						conditionVestKey = "Cond_" + vestKey + "View";
						conditionVestName = vestName + "查询界面";
						listVestKey = vestKey + "View";
						listVestName = vestName + "序时簿";
						conditionBillId = BillKey2ID.getBillIDByKey(conditionVestKey);
						listBillId = BillKey2ID.getBillIDByKey(listVestKey);
					} else {
						// Without a view table, only a condition vest is derived, such as
						// "Cond_SOX" from "Cond_SO", and listVestKey stays null.
						conditionVestKey = "Cond_" + vestKey;
						conditionTableKey = "Cond_" + sourceKey;
						conditionVestName = vestName + "查询界面";
						conditionBillId = BillKey2ID.getBillIDByKey(conditionVestKey);
					}
				}

				BillMetaLinkedTable cloneTable = CreateVestPane.cloneLinkedTable(this.configPane.getKey(), this.configPane.getCaption(), vestBillId, billMetaLinkedTable);
				this.configPane.addMetaTable2(cloneTable, vestBillId);
				// A derived table that is missing from this bill's table collection is skipped
				// without an error.
				if (conditionVestKey != null && conditionVestKey.length() > 0 && tableCollection.exists(conditionTableKey)) {
					this.configPane.addMetaTable2(CreateVestPane.cloneLinkedTable(conditionVestKey, conditionVestName, conditionBillId, DesignerMetaData.getMetaTable4Designer(conditionTableKey)), conditionBillId);
				}

				if (listVestKey != null && listVestKey.length() > 0 && tableCollection.exists(listTableKey)) {
					BillMetaLinkedTable listCloneTable = CreateVestPane.cloneLinkedTable(listVestKey, listVestName, listBillId, DesignerMetaData.getMetaTable4Designer(listTableKey));
					// The list copy is linked to the new main copy's key rather than to the
					// source's.
					listCloneTable.MetaTableKey = cloneTable.Key;
					this.configPane.addMetaTable2(listCloneTable, listBillId);
				}

				try {
					// Registers every table that addMetaTable2 added during this run, as a single
					// batch.
					BillTableActions.instance.registerLinkedTables(this.configPane.addedTables);
				} catch (Throwable err) {
					err.printStackTrace();
					App.showErrorBox(err);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public final boolean checkBeforeFinish() {
		return this.configPane.validateInput();
	}
}
