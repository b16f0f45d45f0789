/*
 * Passes the actions of a PropertyComboCellEditor on to the listeners registered on a property
 * table.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.billform.prop.PropertyTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * 属性表格中Action的监听器
 *
 */
final class PropertyTableActionListener implements ActionListener {
    private PropertyTable table ;
    private String key;
    private  PropertyComboCellEditor owner;
    
      /**
       * 构造函数
       */
    public  PropertyTableActionListener(PropertyComboCellEditor owner,PropertyTable table,String key) {
        this.owner=owner;
        this.table=null;
        this.key=null;
        this.key=key;
        this.table=table;
    }

    /**
     * 执行相应的Action
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Each event calls every listener registered on the table with this key, the table and the
        // editor's editValue, read at the moment of the event.
        for(Iterator it=this.table.iteratorListener();it.hasNext();){
            IPropertyTableListener l=(IPropertyTableListener)it.next();
            l.doAction(this.key,this.table,owner.editValue);
        }
    }
}
