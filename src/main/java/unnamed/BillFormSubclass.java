package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.mid.web.billui.IBillViewer2JsonImpl;

/**
 * Every override returns false. The table is built read-only, not resizable, not sortable, with no
 * selectable cells, and not visible in any panel.
 */
public final class BillFormSubclass extends BillViewerJsonBuilder implements IBillViewer2JsonImpl
{
   /** 判断是否可编辑。
    * @return 是否可编辑。
    */
   protected final boolean isEditable2()
   {
      return false;
   }

   /** 判断是否允许调整布局。
    * @return 是否允许调整布局。
    */
   protected final boolean isResizable()
   {
      return false;
   }

   /** 判断表格是否对指定表单可见。
    * @param metaUIPanel 用户界面绑定的表单。
    * @return 表格是否对<code>metaUIPanel</code>可见。
    */
   protected final boolean isVisibleIn(BillMetaUIPanel metaUIPanel)
   {
      // This holds for every panel passed in, including null.
      return false;
   }

   /** 判断是否允许排序。
    * @return 是否允许排序。
    */
   protected final boolean isSortable()
   {
      return false;
   }
   
   /** 判断单元格是否允许选中。
    * @param tableModel 表格模型。
    * @param columnIndex 列索引。
    * @param rowIndex 行索引。
    * @return 单元格是否允许选中。
    */
   protected final boolean isCellSelectable(BillFormTableModel2 tableModel, int columnIndex, int rowIndex)
   {
      return false;
   }
   
}
