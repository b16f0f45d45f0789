/*
 * UI function that loads XML text into the "XmlEditor" control. A blank first argument returns
 * true at once. If BillTableActions knows the key, the XML is generated from the table built by
 * the current FormDesignerPanel, and a deep clone of that table is stored as its saved table.
 * Otherwise the config file found for the key is read as text. The editor's edit history is then
 * discarded.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.XmlNode;
import com.vellelia.myerp.common.XmlSaxReader;
import com.vellelia.myerp.common.XmlUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

import org.w3c.dom.Element;

public final class XmlEditorFunction implements IUIFunctionImpl {
   private XmlEditorFunction(DesignerFormula formula) {
   }

   public final Object eval(BillViewer viewer, String billKey, Object[] args) throws Throwable {
      String xml;
      // The key comes from args[0]; the billKey parameter is reassigned before any use.
      if (StringUtil.isBlankOrNull(billKey = VariantConvertor.toString(args[0]))) {
         return true;
      } else {
         if (BillTableActions.instance.containsTableKey(billKey)) {
            // The current design pane must be a FormDesignerPanel, or this cast throws.
            FormDesignerPanel designPane = (FormDesignerPanel)PerspectiveManager.instance.getCurrentDesignPane();
            BillMetaLinkedTable table = designPane.buildTable();
            designPane.setSavedTable((BillMetaLinkedTable)table.deepClone());
            Element xmlElement = DesignerConfigUtil.toTablePropertyElement(table);
            XmlNode root = XmlUtil.genXmlNodeByElement(xmlElement);
            xml = XmlUtil.genNewXmlNodeAtt(root).getStream();
         } else {
            xml = DesignerConfigUtil.getConfigPathByBillKey(billKey);
            xml = (new XmlSaxReader()).xml2Str(FilePathIngoreCase.getPath(xml));
         }

         String controlKey = "XmlEditor";
         viewer.setValue(controlKey, xml);
         TextEditorPanel textEditor = (TextEditorPanel)viewer.getBillForm().getControl(controlKey).toComponent();
         // Discarding edits after setValue means the loaded text starts with an empty edit
         // history.
         textEditor.editor.discardAllEdits();
         return true;
      }
   }

   /**
    * The byte parameter only selects this public constructor, which delegates to the private one.
    */
   public XmlEditorFunction(DesignerFormula formula, byte unused) {
      this(formula);
   }
}
