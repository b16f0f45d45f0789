/*
 * Extends the tree move command so that moving a bill table node also updates the bill metadata.
 * doCmd runs the base command first and acts only if it succeeds. It then detaches the bill
 * management entry behind each removed link and drops the node's table for five table types.
 * undoCmd reverses both after a successful base undo, using the values doCmd saved.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billmeta.WrapperMetaLinkedTable;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.util.LinkedList;

public final class BillMetaCommand extends TreeMoveCommand
{
	private WrapperMetaData wrapperMetaData = null;
	private BillMetaTable billTable = null;
	public BillMetaCommand(WrapperMetaData wrapperMetaData, GraphScrollPane2 holder, String nodeKey)
	{
		super(holder, nodeKey);
		this.wrapperMetaData = wrapperMetaData;
	}
	public boolean doCmd()
	{
		boolean ret = super.doCmd();
		if (ret)
		{
			for (BillCommandItem item : (LinkedList<BillCommandItem>)removedLinks)
			{
				// The first field of the link node's text keys the entry in the linked table of
				// item.tableKey; the entry is read before Remove so undoCmd can add it back.
				String fd = FirstFieldUtil.firstFieldOfText(item.linkNode.getText());
				BillDesignSetting.getResolverByBillKey(item.tableKey);
				WrapperMetaLinkedTable linkTable = this.wrapperMetaData.
						getWrapperMetaTable(item.tableKey).
						getLinkedTableEx2();
				BillMetaBillMgt billMgt = linkTable.getMetaBillMgtCollection().Item(fd);
				linkTable.getMetaBillMgtCollection().Remove(fd);
				item.oldBillMgt = billMgt;//旧值，以备撤消还原
			}
			this.billTable = this.wrapperMetaData.getMetaTable(this.nodeKey);
			// This list of types must match the one in undoCmd, or undo would re-add a table that
			// was never removed.
			if (this.billTable.TableType == EBillTableType.ebttDetail || this.billTable.TableType == EBillTableType.ebttSum ||
			this.billTable.TableType == EBillTableType.ebttBalance || this.billTable.TableType == EBillTableType.ebttDetailVirtual ||
			this.billTable.TableType == EBillTableType.ebttPeriodSum)
			{
				this.wrapperMetaData.Remove(this.nodeKey);
			}
		}
		return ret;
	}
	public boolean undoCmd()
	{
		// Relies on billTable and each oldBillMgt set by an earlier successful doCmd; billTable
		// stays null until doCmd passes the base command.
		boolean ret = super.undoCmd();
		if (ret)
		{
			for (BillCommandItem item : (LinkedList<BillCommandItem>)removedLinks)
			{
				WrapperMetaLinkedTable linkTable = this.wrapperMetaData.
						getWrapperMetaTable(item.tableKey).
						getLinkedTableEx2();
				linkTable.getMetaBillMgtCollection().Add(item.oldBillMgt);
			}
			if (this.billTable.TableType == EBillTableType.ebttDetail || this.billTable.TableType == EBillTableType.ebttSum ||
			this.billTable.TableType == EBillTableType.ebttBalance || this.billTable.TableType == EBillTableType.ebttDetailVirtual ||
			this.billTable.TableType == EBillTableType.ebttPeriodSum)
			{
				this.wrapperMetaData.Add(this.billTable, false);
			}
		}
		return ret;
	}
}
