/*
 * Menu action that deletes a template chosen from a toolbar popup. The popup data's tool tip holds
 * a group name and a template name joined by '|'. The matching Template element is removed from
 * the adapter's XML document, the document is written back through the metadata resolver under the
 * form key, and the toolbar entry is removed. When no popup data is set, the toolbar is only
 * repainted and the popup hidden.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;

final class PopupMenuActionListener2 implements ActionListener {
   private PopupMenuMouseAdapter adapter;

   PopupMenuActionListener2(PopupMenuMouseAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      if (this.adapter.popupData != null) {
         String toolTip = this.adapter.popupData.toolTip;
         String[] parts = StringUtil.split(toolTip, "|");
         String groupName = parts[0];
         String templateName = parts[1];
         XPath path = XPathFactory.newInstance().newXPath();
         // names are bound as XPath variables so quotes in them cannot change the query
         path.setXPathVariableResolver(variable -> "group".equals(variable.getLocalPart()) ? groupName : templateName);
         String query = "/Groups/Group[@Name=$group]/Template[@Name=$template]";

         try {
            NodeList nodes;
            if ((nodes = (NodeList)path.evaluate(query, this.adapter.document, XPathConstants.NODESET)).getLength() <= 0) {
               // With no matching template the method returns here, so the toolbar entry stays and
               // the popup is neither repainted nor hidden.
               return;
            }

            // Only the first match is removed.
            nodes.item(0).getParentNode().removeChild(nodes.item(0));
            this.adapter.metaResolver.write(this.adapter.formKey, UtilXml.Document2XmlBtye(this.adapter.document), 0);
         } catch (Throwable e) {
            e.printStackTrace();
         }

         this.adapter.toolBar.remove(this.adapter.popupData);
      }

      this.adapter.toolBar.repaint();
      this.adapter.popupMenu.setVisible(false);
   }
}
