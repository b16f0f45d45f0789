/*
 * Adapts a HostProgressBar as an in-place editor. newInstance wraps the given component and names
 * it by key, prepare records the unit data, and stopEditing drops the editor. Editing counts as
 * stopped exactly when editor is null. newInstance must therefore run before toComponent or
 * selectAll, and after stopEditing both component getters return null. setData and pushData ignore
 * their input.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;

import javax.swing.JComponent;

public final class InplaceEditorComponent2 implements IInplaceComponent
{
   /** 单元格数据引用 **/
   private IUnitData unitData       = null;
   /** 嵌入编辑器 **/
   private HostProgressBar editor = null;
   /** 表格标记 **/
   private boolean forGrid          = false;

   public final void newInstance(String key, JComponent self, IRendererContext context, IUnitFocusListener focusListener, boolean forGrid )
   {
      this.forGrid = forGrid;
      // The grid flag is passed to wrap and is also set again on the returned editor's own field.
      this.editor = HostProgressBar.wrap(self, focusListener, forGrid);
      this.editor.forGrid = forGrid;
      this.editor.setName(key);
   }

   public final IHostComponent toComponent()
   {
      return this.editor;
   }

   public final IHostComponent toFocusComponent()
   {
      return this.editor;
   }
   
   public final void prepare(IRendererContext unit, IUnitData data, IUnitListener unitListener, boolean isEditing)
   {
      // Only the data is kept; the renderer context, the listener and the editing flag are not
      // used.
      this.unitData = data;
   }

   public final void setData(Object data)
   {
   }
   
   public final void pushData(IUnitData data)
   {
   }

   public final IUnitData getUnitData()
   {
      return this.unitData;
   }

   /** 判断是否为表格内的组件。
    * @return 是否为表格内的组件。
    */
   public final boolean isForGrid()
   {
      return this.forGrid;
   }

   /** 判断是否结束了编辑。
    * @return 是否结束了编辑。
    */
   public final boolean isEditingStopped()
   {
      // 编辑器有效性
      if (this.editor == null)
         return true;
      return false;
   }

   /** 停止编辑。
    * @param process 是否处理编辑。
    * @param processor 编辑处理器。
    */
   public final void stopEditing(boolean process, Object processor)
   {
      // Clearing the editor is what makes isEditingStopped return true; neither argument is
      // consulted.
      this.editor = null;
   }
   
   public final void selectAll()
   {
      // Throws NullPointerException if called before newInstance or after stopEditing, because
      // editor is null then.
      this.editor.selectAllContext();
   }
   
   public final void popupDropDown()
   {
   }

   /** 通知数据节点已改变。
    * @return 是否处理后续事件。
    */
   public final boolean notifyDataChanged()
   {
      return false;
   }

   public final void release()
   {
   }

}
