/*
 * UI formula function that loads an XML file, named by its first argument, into the form's
 * XmlEditor control and returns true. The file's text goes in through the viewer, and the editor's
 * undo history is then cleared. Any failure is rethrown as is, unchecked.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.XmlSaxReader;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class XmlLoadFunction implements IUIFunctionImpl {
   private XmlLoadFunction(DesignerFormula formula) {
   }

   @Override
   public final Object eval(BillViewer viewer, String name, Object[] args) {
      try {
         String path = VariantConvertor.toString(args[0]);
         String xml = new XmlSaxReader().xml2Str(FilePathIngoreCase.getPath(path));
         String controlKey = "XmlEditor";
         viewer.setValue(controlKey, xml);
         ControlUnit control = viewer.getBillForm().getControl(controlKey);
         // Assumes the control's component is a TextEditorPanel, and any other kind throws and is
         // rethrown below.
         TextEditorPanel panel = (TextEditorPanel)control.toComponent();
         // a freshly loaded document starts without undo history
         panel.editor.discardAllEdits();
         return true;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public XmlLoadFunction(DesignerFormula formula, byte marker) {
      this(formula);
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable escapes without wrapping.
      throw (T)thrown;
   }
}
