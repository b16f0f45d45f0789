/*
 * Runs when the new-bill dialog's create action fires. It validates the caption and key, copies
 * the metadata templates chosen by the type combo, renames them after the new key and appends them
 * to the dialog's table list, adding condition and list-view tables where the type needs them. On
 * success the list goes to the dialog's operate object and the dialog closes. A validation failure
 * only shows a message, and a runtime error removes the tables appended during this click.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillMetaDictionaryLayerCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.pinyin.PinyinHelper;
import com.vellelia.myerp.exception.BKError;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;

final class NewBillActionListener
	implements ActionListener
{
	private NewBillFormDialog dialog;

	NewBillActionListener(NewBillFormDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		// The list size before this click, kept so the catch block can cut the list back to it.
		int tableCount = this.dialog.tableList == null ? 0 : this.dialog.tableList.size();
		try
		{
			boolean created = false;
			String name;
			// A null or blank name stops here with a message; created stays false, so nothing is
			// fired.
			if ((name = this.dialog.nameField.getText()) == null || 
					(name.trim().length() == 0))
			{
				JOptionPane.showMessageDialog(this.dialog, "名称不能为空！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
				created = false;
			}
			else
			{
				String caption = name.trim();
				String key;
				if ((key = this.dialog.keyField.getText()) == null || 
						(key.trim().length() == 0))
				{
					// A blank key falls back to the pinyin of the trimmed caption.
					key = PinyinHelper.getPinYin(caption);
				}
				String errorMessage;
				// Any non-blank message from validateIdentifier rejects the key.
				if (!StringUtil.isBlankOrNull(errorMessage = IdentifierValidator.validateIdentifier(key)))
				{
					JOptionPane.showMessageDialog(this.dialog, errorMessage, "提示信息", JOptionPane.INFORMATION_MESSAGE);
					created = false;
				}
				else
				{
					String tableKey;
					// The stored key is the trimmed key after PropertyTools.removeSpecialChars. If
					// a table with that key already exists the input is rejected, and the message
					// quotes the key field's text.
					if (this.dialog.metaData.MetaTables.exists(tableKey = PropertyTools.removeSpecialChars(key.trim())))
					{
						JOptionPane.showMessageDialog(this.dialog, "系统中已经存在 " + 
								this.dialog.keyField.getText().trim() + "," + "请重新输入！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
						created = false;
					}
					else
					{
						if (this.dialog.tableList == null)
							this.dialog.tableList = new ArrayList();
						String templateKey = null;
						String condTemplateKey = null;
						// The combo index picks the template: 0 and 4 use DicModule, 1 uses
						// BillModule or BillModuleWithoutView, 2 uses ReportModule and 3 uses
						// MultiBillModule. condTemplateKey stays null for 0 and 4 and is empty for
						// plain BillModule.
						switch (this.dialog.typeCombo.getSelectedIndex())
						{
						case 0:
							templateKey = "DicModule";
							break;
						case 4:
							templateKey = "DicModule";
							break;
						case 2:
							templateKey = "ReportModule";
							condTemplateKey = "Cond_ReportModule";
							break;
						case 1:
							if (this.dialog.noSeqCheck.isSelected())
							{
								templateKey = "BillModuleWithoutView";
								condTemplateKey = "Cond_BillModuleWithoutView";
							}
							else
							{
								templateKey = "BillModule";
								condTemplateKey = "";
							}
							break;
						case 3:
							templateKey = "MultiBillModule";
							condTemplateKey = "Cond_MultiBillModule";
						}
						BillMetaTableCollection tableCollection;
						if (!(tableCollection = this.dialog.metaData.MetaTables).exists(templateKey))
							throw new BKError(this.dialog.typeCombo.getSelectedItem() + "模板 " + 
									templateKey + "获取失败，请检查配置！");
						// Index 1 also requires the template key plus View, checked even when
						// noSeqCheck is selected and no view will be built.
						if ((this.dialog.typeCombo.getSelectedIndex() == 1) && 
								(!tableCollection.exists(templateKey + "View")))
							throw new BKError(this.dialog
									.typeCombo.getSelectedItem() + "模板 " + templateKey + "View" + "获取失败，请检查配置！");

						// The new table and its linked table come from deepClone of the template
						// entries and are attached to each other before renaming.
						this.dialog.table = ((BillMetaTable)tableCollection.Item(templateKey).deepClone());

						BillMetaLinkedTable billMetaLinkedTable = (BillMetaLinkedTable)tableCollection.Item(templateKey)
								.getLinkedTableEx(BillDesignSetting.getResourceResolver()).deepClone();
						this.dialog.table.setLinkedTable(billMetaLinkedTable);
						
						// Physical table names and view keys below are derived from
						// billMetaLinkedTable.Key, so the key must be set first.
						this.dialog.table.Key = tableKey;
						billMetaLinkedTable.Key = tableKey;
						this.dialog.table.Caption = caption;
						billMetaLinkedTable.Caption = caption;
						this.dialog.table.Key2ID = 0;
						billMetaLinkedTable.Key2ID = 0;
						// For key Goods: index 0 sets item 1 to CP_Goods and gives the DicTree
						// field and DicTree grid columns the caption. Index 1 sets item 1 to
						// SCM_GoodsHead, or, with noSeqCheck, sets item 1 to SCM_GoodsHead h and
						// item 2 to SCM_GoodsHead. Index 2 gives ShowTitle the caption. Index 4
						// strips the fields, grids and other parts and makes both objects
						// multi-dictionary tables.
						switch (this.dialog.typeCombo.getSelectedIndex())
						{
						case 0:
							billMetaLinkedTable.getTablePropItem(1).TableName = ("CP_" + billMetaLinkedTable.Key);
							billMetaLinkedTable.getUIGrid(0).Key = "DicTreeGrid";
							if (billMetaLinkedTable.MetaFields.exists("DicTree"))
							{
								billMetaLinkedTable.MetaFields.Item("DicTree").Caption = caption;
								BillMetaUIGrid treeGrid = billMetaLinkedTable.MetaGrids.Item(0);
								for (BillMetaField colField : treeGrid.getMetaDataRow().getColFields())
								{
									if ((colField != null) && 
											("DicTree".equalsIgnoreCase(colField.Key)))
									{
										colField.Caption = caption;
									}
								}
							}
							break;
						case 1:
							if (this.dialog.noSeqCheck.isSelected())
							{
								billMetaLinkedTable.getTablePropItem(1).TableName = 
										("SCM_" + billMetaLinkedTable.Key + "Head h");
								billMetaLinkedTable.getTablePropItem(2).TableName = 
										("SCM_" + billMetaLinkedTable.Key + "Head");
							}
							else
							{
								billMetaLinkedTable.getTablePropItem(1).TableName = 
										("SCM_" + billMetaLinkedTable.Key + "Head");
							}
							break;
						case 3:
							for (int i = 0; i < billMetaLinkedTable.GetGridCount(); i++)
								;
							break;
						case 2:
							billMetaLinkedTable.MetaFields.Item("ShowTitle").Caption = 
									billMetaLinkedTable.Caption;
							for (int i = 0; i < billMetaLinkedTable.GetGridCount(); i++)
								;
							break;
						case 4:
							billMetaLinkedTable.clearDicTreeField();
							billMetaLinkedTable.MetaFields.Clear();
							billMetaLinkedTable.MetaGrids.Clear();
							billMetaLinkedTable.MetaTimerTasks = null;
							billMetaLinkedTable.Panel = null;
							billMetaLinkedTable.MetaAscends = null;
							billMetaLinkedTable.expFunctions = null;
							this.dialog.table.TableType = EBillTableType.ebttMultiDictionary;
							billMetaLinkedTable.TableType = EBillTableType.ebttMultiDictionary;
							billMetaLinkedTable.MetaDicLayers = new BillMetaDictionaryLayerCollection();
						}
						// The main table goes first, followed by its condition table when
						// condTemplateKey is non-empty (index 1 with noSeqCheck, 2 and 3).
						this.dialog.tableList.add(this.dialog.table);
						if ((condTemplateKey != null) && condTemplateKey.length() > 0)
						{
							BillMetaTable condTable = CondTableBuilder.createCondTable(this.dialog.table, condTemplateKey);
							this.dialog.tableList.add(condTable);
						}
						// Only index 1 without noSeqCheck gets a list view. For key Goods it
						// becomes GoodsView, with the caption plus 序时簿 and a grid keyed
						// GoodsViewGrid. Its item 2 reads from the bill linked table's
						// TableName(1) plus the alias h.
						if ((this.dialog.typeCombo.getSelectedIndex() == 1) && (!this.dialog.noSeqCheck.isSelected()))
						{
							// Also create the list view of the bill and its condition table
							BillMetaTable billTable = this.dialog.table;
							String viewTemplateKey = templateKey;
							if (viewTemplateKey == null || viewTemplateKey.length() == 0)
								viewTemplateKey = "BillModule";
							BillMetaTable viewTemplate = this.dialog.metaData.MetaTables.Item(viewTemplateKey + "View");
							BillMetaTable viewTable = (BillMetaTable)viewTemplate.deepClone();
							BillMetaLinkedTable viewLinkedTable = (BillMetaLinkedTable)viewTemplate.getLinkedTableEx(BillDesignSetting.getResourceResolver()).deepClone();
							viewTable.setLinkedTable(viewLinkedTable);
							viewTable.Key = (billTable.Key + "View");
							viewLinkedTable.Key = (billTable.Key + "View");
							viewTable.Caption = (billTable.Caption + "序时簿");
							viewLinkedTable.Caption = (billTable.Caption + "序时簿");
							viewTable.Key2ID = 0;
							viewLinkedTable.Key2ID = 0;
							viewLinkedTable.MetaTableKey = billTable.Key;
							viewLinkedTable.getTablePropItem(2).TableName = (
									billTable.getLinkedTableEx(
											BillDesignSetting.getResourceResolver()).TableName(Integer.valueOf(1)) + " h");
							viewLinkedTable.getUIGrid(0).Key = (viewTable.Key + "Grid");
							// With seqSummaryCheck selected, the view grid loses its subtotal
							// rows.
							if (this.dialog.seqSummaryCheck.isSelected())
								viewLinkedTable.getUIGrid(0).rows.clearSubTotalRows();
							this.dialog.tableList.add(viewTable);
							// The view's condition template has the Cond_ prefix, for example
							// Cond_BillModuleView.
							BillMetaTable viewCondTable = CondTableBuilder.createCondTable(viewTable, "Cond_" + templateKey + "View");
							this.dialog.tableList.add(viewCondTable);
						}
						created = true;
					}
				}
			}
			// Tables are fired only after every step succeeded, and the dialog closes afterwards.
			if (created)
			{
				this.dialog.operate.fireNewBill(this.dialog.tableList);
				this.dialog.dispose();
			}
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			// Removes only the tables appended in this attempt: with 2 entries before and 5 after,
			// subList(2, 5) is cleared and 2 remain.
			if (this.dialog.tableList != null && this.dialog.tableList.size() > tableCount)
			{
				this.dialog.tableList.subList(tableCount, this.dialog.tableList.size()).clear();
			}
			JOptionPane.showMessageDialog(this.dialog, "创建失败：" + e.getMessage(), "提示信息", JOptionPane.ERROR_MESSAGE);
		}
	}
}
