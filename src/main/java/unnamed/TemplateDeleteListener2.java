/*
 * Deletes the selected template. It splits the item's tool tip on "|" into a group name and a
 * template name, removes the first matching Template element from the panel's XML document, and
 * writes the document back to the panel's file. It then removes the item from the template pane,
 * and it repaints the pane and hides the popup menu.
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

final class TemplateDeleteListener2 implements ActionListener {

	private TemplatePanel panel;

	TemplateDeleteListener2(TemplatePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (this.panel.selectedItem != null) {
			String tipStr = this.panel.selectedItem.toolTip;
			// The tool tip must hold a group name and a template name joined by "|"; fewer parts
			// throw here, outside the try.
			String[] a = StringUtil.split(tipStr, "|");
			String gName = a[0];
			String tName = a[1];
			XPath xpath = XPathFactory.newInstance().newXPath();
			// 名称通过变量传入，避免引号等字符破坏表达式
			xpath.setXPathVariableResolver(name -> "gName".equals(name.getLocalPart()) ? gName : tName);
			String sXPath = "/Groups/Group[@Name=$gName]/Template[@Name=$tName]";

			try {
				NodeList nodeList = (NodeList) xpath.evaluate(sXPath, this.panel.document, XPathConstants.NODESET);
				// With no match, the method returns early, so the pane is not repainted and the
				// popup stays visible.
				if (nodeList.getLength() <= 0)
					return;

				// 从DOM中删除模板
				nodeList.item(0).getParentNode().removeChild(nodeList.item(0));
				// 保存
				this.panel.fileSaver.write(this.panel.filePath,
						UtilXml.Document2XmlBtye(this.panel.document), 0);
			} catch (Throwable e1) {
				// A failed lookup or save is only printed; the item is still removed from the pane
				// below.
				e1.printStackTrace();
			}

			// 界面删除控件
			this.panel.templatePane.remove(this.panel.selectedItem);
		}

		this.panel.templatePane.repaint();
		this.panel.popupMenu.setVisible(false);
	}
}
