/*
 * A password field that acts as a hosted editor component. It keeps a reference to its top-level
 * parent and installs a TextCaseTransDocument as its document model. It also registers an
 * EnterTabKeyListener bound to itself. The grid and focus-ignore flags are plain fields that other
 * code sets and reads. release drops the parent reference, and getTopParent returns null after
 * that.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.tool.TextCaseTransDocument;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

public final class HostPasswordField extends JPasswordField implements IHostComponent
{
   /** 顶层父组件 **/
   private JComponent hostParent      = null;
   /**
    * Public so callers can reach the document directly. It is the same object that the constructor
    * passes to setDocument.
    */
   public TextCaseTransDocument textDocument = null;
   
   public boolean forGrid             = false;
   
   /** 是否忽略焦点事件 **/
   private boolean ignoreFocus        = false;

   public HostPasswordField(JComponent hostParent)
   {
      this.hostParent = hostParent;

      this.textDocument = new TextCaseTransDocument();
      // Once this runs, textDocument is the field's model, so the document and getPassword see the
      // same content.
      this.setDocument(this.textDocument);
      
      // The listener receives this field, so key handling can act on the field itself.
      this.addKeyListener(new EnterTabKeyListener(this));
   }

   /** 得到顶层父组件。
    * @return 顶层父组件。
    */
   public final JComponent getTopParent()
   {
      return this.hostParent;
   }
   
   /**
    * Exposes the protected JComponent.processKeyBinding so outside code can run a key stroke
    * through this field's own bindings. It returns true when a binding handled the event.
    */
   public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
   {
      return super.processKeyBinding(ks, e, condition, pressed);
   }

   /** 判断是否为表格内的组件。
    * @return 是否为表格内的组件。
    */
   public final boolean isForGrid()
   {
      return this.forGrid;
   }
   
   /** 设置是否忽略焦点事件。
    * @param ignore 是否忽略焦点事件。
    */
   public final void setShouldIgnoreFocus(boolean ignore)
   {
      this.ignoreFocus = ignore;
   }

   /** 判断是否忽略焦点事件。
    * @return 是否忽略焦点事件。
    */
   public final boolean shouldIgnoreFocus()
   {
      return this.ignoreFocus;
   }
   
   /** 判断是否为容器类组件。
    * @return 是否为容器类组件。
    */
   public final boolean isContainer()
   {
      return false;
   }

   /** 转换为Host容器组件。
    * @return Host容器组件。
    */
   public final JComponent toHostComponent()
   {
      // Both conversions return the field itself, because it is a single component and not a
      // container.
      return this;
   }

   /** 转换为焦点容器组件。
    * @return 焦点容器组件。
    */
   public final JComponent toFocusComponent()
   {
      return this;
   }

   /** 全选文本。 */
   public final void selectAllContext()
   {}

   /** 设置组件的错误状态。
    * @param error 错误信息。
    */
   public final void setError(String error)
   {}
   
   /** 设置编辑控件提示文本。
    * @param caption 提示文本。
    */
   public final void setEditorCaption(String caption)
   {
   }

   /** 释放此组件占用的资源。 */
   public final void release()
   {
      // Only the parent reference is cleared; the document and the key listener stay attached.
      this.hostParent = null;
   }

   /** 设置编辑控件可用属性。
    * @param enabled 可用属性。
    */
   public final void setEditorEnable(boolean enabled)
   {
   }
}
