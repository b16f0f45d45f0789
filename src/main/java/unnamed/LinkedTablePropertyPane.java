/*
 * A property table for a linked table definition. refresh rebuilds the rows from the property list
 * for the table's type: one row per property, with an editor chosen by the property kind and the
 * property's default value. It then fills each row with the value read from linkedTable. The ready
 * flag is false while this rebuild runs, and linkedTable must be set before refresh because
 * reloadProperties reads its TableType.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.EBillProperty;
import com.vellelia.myerp.billdesign.bill.prop.IPropPane;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * 关联表属性栏。
 */

public final class LinkedTablePropertyPane extends PropertyTable implements IPropPane {
    IPropertyCallBack callBack = null;
    BillMetaLinkedTable linkedTable = null;
    private ArrayList properties = null;
    /**
     * True except while refresh is rebuilding the rows.
     */
    boolean ready = true;

    /**
     * 以属性回调对象构造。
     * 
     * @param callBack
     */
    public LinkedTablePropertyPane(IPropertyCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 根据表格类型列出属性表。
     */
    void reloadProperties() {
        properties = EBillProperty.listForTableType(this.linkedTable.TableType);

        // 定制属性表的可用条目及其 UI 实现
        super.clear();
        // The rows are cleared just before this loop, so repeated refreshes replace the rows
        // instead of adding more.
        for (final Iterator itr = properties.iterator(); itr.hasNext();) {
            final EBillProperty prop = (EBillProperty) itr.next();
            addPropertyRow(prop.toString(), prop.getCaption(), CommonImplements
                    .getImplement(prop.getKind()), null, prop.getDefaultValue());
        }

        // 给属性表的各个条目填入值
        for (final Iterator itr = properties.iterator(); itr.hasNext();) {
            final EBillProperty prop = (EBillProperty) itr.next();
            setCellValueAt(prop.toString(), BillMetaLinkedTableAccessor.getProperty(
                    this.linkedTable, prop));

            // 对于关联主键列，不可修改
            if (prop == EBillProperty.keyProperty) {
                setCellEditable(prop.toString(), false);
            }
        }
    }

    /**
     * 刷新界面内容。
     */
    @Override
    public final void refresh() {
        // 刷新期间标记为未就绪
        ready = false;
        // If reloading throws, ready stays false, because it is reset only after a normal return.
        this.reloadProperties();
        ready = true;
    }

    /**
     * 将属性页转成 JComponent，以供嵌套在布局容器中
     * 
     * @return
     */
    @Override
    public final JComponent toComponent() {
        return this;
    }

    /**
     * Ignores the given object; the pane shows only what refresh loads.
     */
    @Override
    public final void update(Object object) {

    }
}
