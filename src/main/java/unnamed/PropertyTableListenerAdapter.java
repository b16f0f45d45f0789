package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.prop.IPropertyTableListener2;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.EProperty;

import javax.swing.JTable;

/**
 * 属性表格监听适配器
 *
 */
final class PropertyTableListenerAdapter implements IPropertyTableListener2 {

    private GridPropertyPane controller = null;

//****************************************************************************************************
    /**
     * 构造函数
     *
     * @param owner 属性控制器
     */
    PropertyTableListenerAdapter(final GridPropertyPane owner) {
        this.controller = owner;
    }

    /**
     * 属性单元格变更事件处理
     *
     * @param table 属性表格对象
     * @param name  属性名称
     * @param value 属性值
     */
    @Override
    public final void cellchanged(final JTable table, final String name, final Object value) {
        // Any failure, including a name that fromName cannot resolve, is printed and shown to the
        // user. It is not passed back to the table.
        try {
            EControlProperty ep = EControlProperty.fromName(name);
            controller.firePropertyChanged(ep, value);
        } catch (Throwable t) {
            t.printStackTrace();
            App.showErrorBox(t);
        }
    }

    /**
     * 处理属性动作
     *
     * @param name  属性标识名
     * @param table 属性表格对象
     * @param row   属性行对象
     * @return 处理结果
     */
    @Override
    public final Object doAction(final String name, final JTable table, final Object row) {
        return GridPropertyPane.editPropertyValue(controller, name, table, row);
    }

    /**
     * 获取当前单据Key
     *
     * @return key 单据Key
     */
    @Override
    public final String getCurrentBillkey() {
        return controller.designer.getMetaTable().Key;
    }

    /**
     * 获取 MetaObject
     *
     * @return MetaObject 对象
     */
    @Override
    public final KeyPairObject getMetaObject() {
        return controller.getRelationMeta();
    }

    /**
     * 获取属性对象
     *
     * @param name 属性名称
     * @return 属性对象
     */
    @Override
    public final EProperty getProperty(final String name) {
        return EControlProperty.fromName(name);
    }

    /**
     * 获取 主表字段集合
     *
     * @return 字段集合
     */
    @Override
    public final Object getMetaFieldCollection() {
        return controller.designer.getMetaFields();
    }

}
