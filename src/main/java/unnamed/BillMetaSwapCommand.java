/*
 * An undoable command that replaces the field, management-field and bill-management collections of
 * a linked metadata table with those of another table. doCmd first deep-clones the three current
 * collections of the table found by the command key. It then clears the target wrapper's
 * collections and refills them from the source table, reparenting each moved item. undoCmd looks
 * the table up by key again and sets the saved clones back onto it. undoCmd depends on doCmd
 * having run first, since the backup fields start as null.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaMgtFieldCollection;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billmeta.WrapperMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaTable;

public final class BillMetaSwapCommand extends AbstractBaseCmd // 元数据表替换（用传入的元数据表内容替换目标元数据表的内容）
{
	private WrapperMetaData	metaData			= null; // 元数据对象
	private BillMetaFieldCollection	oldFields		= null; // 备份老的字段信息
	private BillMetaMgtFieldCollection	oldMgtFields		= null; // 备份老的辅助属性字段
	private BillMetaBillMgtCollection	oldBillMgts	= null; // 备份老的单据管理信息
	private BillMetaLinkedTable				newTable = null; // 被用来替换的元数据表
	private WrapperMetaLinkedTable targetTable = null ; // 被替换的元数据表的包装

	/**
	 * sourceMeta is used only to find the table by key for backup and undo, while target is the
	 * wrapper whose collections doCmd rewrites.
	 */
	public BillMetaSwapCommand(final GraphScrollPane2 context, final String workDir, final String key,
			final String description, final WrapperMetaData sourceMeta, BillMetaLinkedTable sourceTable, WrapperMetaLinkedTable target)
	{
		super(context, workDir, key, description);
		metaData = sourceMeta;
		newTable = sourceTable ;
		targetTable = target ;
	}

	@Override
	public final boolean doCmd()
	{
		// key comes from the base command; the backups below are read from this table's linked
		// wrapper, the same one undoCmd restores.
		WrapperMetaTable t = metaData.getWrapperMetaTable(key);
		WrapperMetaLinkedTable ltw = null;
		if (t != null)
		{
			ltw = t.getLinkedTableEx(BillDesignSetting.getResourceResolver());
		}
		
		/**
		 * 更新操作之前备份元数据表的原有信息
		 */
		oldBillMgts = (BillMetaBillMgtCollection) ltw.getMetaBillMgtCollection()
				.deepClone();
		oldMgtFields = (BillMetaMgtFieldCollection) ltw.getMetaMgtFieldCollection()
				.deepClone();
		oldFields = (BillMetaFieldCollection) ltw.getMetaFieldCollectioin().deepClone();
		
		// 替换内容
		{
			BillMetaLinkedTable swapFrom = newTable ;
			WrapperMetaLinkedTable swapTo = targetTable ;
			
			BillMetaFieldCollection mc = swapTo.getMetaFieldCollectioin();
			// Clearing before adding leaves the target holding only the source's fields, in the
			// source's iteration order.
			mc.Clear();
			for (BillMetaField bmf : (Iterable<BillMetaField>) swapFrom.MetaFields)
			{
				mc.Add(bmf);
				// Each moved field is parented to the target's old field collection rather than to
				// mc; the two loops below do the same with their own old collections.
				bmf.setParentItem( swapTo.getOldMetaFieldCollection() );
			}
			
			BillMetaMgtFieldCollection bmfc = swapTo.getMetaMgtFieldCollection();
			bmfc.Clear();
			for(BillMetaMgtField bmf: (Iterable<BillMetaMgtField>) swapFrom.MgtFields){
				bmfc.Add(bmf);
				bmf.setParentItem( swapTo.getOldMetaMgtFieldCollection() );
			}
			
			BillMetaBillMgtCollection bc = swapTo.getMetaBillMgtCollection();
			bc.Clear();
			for(BillMetaBillMgt bbm: (Iterable<BillMetaBillMgt>) swapFrom.MetaBillMgts){
					bc.Add(bbm);
					bbm.setParentItem( swapTo.getOldMetaBillMgtCollection() );
			}
		}

		return true; // 执行成功
	}

	@Override
	public final boolean undoCmd()
	{
		WrapperMetaTable t = metaData.getWrapperMetaTable(key);
		if (t != null)
		{
			WrapperMetaLinkedTable ltw = t.getLinkedTableEx(BillDesignSetting.getResourceResolver());
			// Sets the clones taken by the most recent doCmd back onto the table, replacing the
			// collections the swap filled.
			ltw.setMetaBillMgtCollection(oldBillMgts);
			ltw.setMetaFieldCollectioin(oldFields);
			ltw.setMetaMgtFieldCollection(oldMgtFields);
		}
		return true;
	}
}
