/*
 * Saves the controls selected on the active bill form panel as a named template in an XML document
 * whose root holds Group elements, each holding Template elements. It finds or creates the group
 * and template nodes through XPath, with the names bound as variables. It asks before overwriting
 * an existing template and drops that template's old MetaField children. It then appends one
 * MetaField per selected ordinary control, with its position relative to the first selected
 * control. The document is serialized and written through the resolver. On success the group map
 * and template tools are refreshed; on failure the root is restored from a backup taken before any
 * change.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.JOptionPaneEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class TemplateSaveAction implements ActionListener
{
//	模板保存动作/保存模板
	private JTextField templateNameField = null;//模板名称输入框

	private JTextField groupNameField = null;//模板组名称输入框
    
    private BillForm billForm = null;
    
    private String resourcePath = null;
    
    private Document document = null;
    
    private JCentererDialog dialog = null;
    
    /**
     * Maps each group name to a LinkedHashMap of its template names, each mapped to itself.
     */
    private LinkedHashMap groupMap = null;
    
    private BillMetaContext callback = null;
    
    private IMetaResourceResolver resolver = null;
    
	public TemplateSaveAction(String resourcePath, Document document,BillForm billForm, JTextField templateNameField, JTextField groupNameField,
			JCentererDialog dialog,LinkedHashMap groupMap,BillMetaContext callback,IMetaResourceResolver resolver)
	{
		this.templateNameField = templateNameField;
		this.groupNameField = groupNameField;
		this.billForm = billForm;
		this.resourcePath = resourcePath;
		this.document = document;
		this.dialog = dialog;
		this.groupMap = groupMap;
		this.callback = callback;		
		this.resolver = resolver;
	}

	public final void actionPerformed(ActionEvent e)
	{
		IBillFormPanel panel = this.billForm.getActivePanel();
		BaseBillFormSelectionModel billFormSelectionModel = null;
		if(panel != null)
		{
			ElementContainer ec = this.billForm.getElementContainer();
			billFormSelectionModel = ec.getSelectionModel();
		}
        // The selection model is only fetched when a panel is active, so the null check must come
        // first to keep isEmpty from running on null.
        if (panel != null && !billFormSelectionModel.isEmpty())
        {
        	//得到根节点
        	Element root = this.document.getDocumentElement();
        	// Deep copy taken before any edit, used to put the whole tree back if writing fails.
        	Node rootBackup = root.cloneNode(true);
        	
        	//得到保存模板名称
        	final String templateName = this.templateNameField.getText().trim();
        	
        	//得到保存模板组名称
        	final String groupName = this.groupNameField.getText().trim();
        	
        	//校验模板或模板组名是否为空
        	if(templateName.length() == 0 || groupName.length() == 0){
        		JOptionPaneEx.showMessageDialog(this.dialog, "请输入模板名称和组名","提示信息", JOptionPane.ERROR_MESSAGE);
        		return;
        	}

            XPath xpath = XPathFactory.newInstance().newXPath();
            //名称以XPath变量传入,不直接拼接到表达式中
            xpath.setXPathVariableResolver(new XPathVariableResolver() {
                public Object resolveVariable(QName name) {
                    if ("groupName".equals(name.getLocalPart())) return groupName;
                    if ("templateName".equals(name.getLocalPart())) return templateName;
                    return null;
                }
            });
            //根据模板组查询
            NodeList nodeList = null;
            String strXPath = "/Groups/Group[@Name=$groupName]";
			try {
				nodeList = (NodeList)xpath.evaluate(strXPath, this.document, XPathConstants.NODESET);
			} catch (XPathExpressionException e1) {
				e1.printStackTrace();
			}
			
			// True only when a new group had to be created; passed on to buildTemplateTools.
			boolean isAdd = false;
			//保存模板推入根节点
			Node templateNode = null;
			//构造组节点:根节点--〉组节点--〉模板
			if(nodeList.getLength() == 0){//判断查询结果
				
				//创建组节点
				Element group = this.document.createElement("Group");
				group.setAttribute("Name", groupName);
				Node groupNode = root.appendChild(group);
				
				//创建模板节点
				Element template = this.document.createElement("Template");
				template.setAttribute("Name", templateName);
				templateNode = groupNode.appendChild(template);
				isAdd = true;
			}
			else
			{
				// If several groups share the name, the first in document order is used.
				Element group = (Element) nodeList.item(0);
				//根据模板组和模板查询
				strXPath = "/Groups/Group[@Name=$groupName]/Template[@Name=$templateName]";
				try {
					nodeList = (NodeList)xpath.evaluate(strXPath, this.document, XPathConstants.NODESET);
				} catch (XPathExpressionException e1) {
					e1.printStackTrace();
				}
				
				if(nodeList.getLength() == 0){
					Element template = this.document.createElement("Template");
					template.setAttribute("Name", templateName);
					templateNode = group.appendChild(template);
				}else{
                    int quit = JOptionPaneEx.showConfirmDialog(this.dialog,
                                "模板名已经存在,是否确认覆盖!", "提示信息",
                                JOptionPane.YES_NO_OPTION);
					// Only the Yes button returns 0; No or closing the dialog leaves the document
					// unchanged and the dialog open.
					if(0 != quit) return;
					//将查询值置入
					templateNode = nodeList.item(0);
					// The next sibling is read before removal because a removed node no longer
					// points to its siblings; only MetaField children are dropped, and any others
					// are kept.
					for (Node child = templateNode.getFirstChild(); child != null; ) {
						Node next = child.getNextSibling();
						if ("MetaField".equals(child.getNodeName())) templateNode.removeChild(child);
						child = next;
					}
				}
				
			}

            int i = 0;
            // Both arrays are filled in selection order, the same order the second loop walks, so
            // index k there matches index i here.
            int[] offSetX = new int[billFormSelectionModel.getSelectedCount()];
            int[] offSetY = new int[billFormSelectionModel.getSelectedCount()];
            
            
            IBillFormControl first = null;
            for (Iterator iter = billFormSelectionModel.iterator(); iter.hasNext();)
            {
                IBillFormControl control = (IBillFormControl) iter.next();
            	if (i == 0)
            	{
            		first = control;
            	}
            	// Offsets are relative to the first selected control, which gets 0,0; a control at
            	// left 130, top 70, after a first one at 100, 40, gets 30, 30.
            	offSetX[i] = control.getLeft() - first.getLeft();
            	offSetY[i] = control.getTop() - first.getTop();

            	i++;
            }
			
			// k advances for every control, skipped ones included, so it stays in step with the
			// offset arrays.
			int k = 0;
			
			for (Iterator iter = billFormSelectionModel.iterator(); iter.hasNext();)
			{
			    IBillFormControl control = (IBillFormControl) iter.next();

			    // Buddy and grid controls get no MetaField of their own.
			    if(!control.isBuddyControl() && !control.isGrid()){
			    	BillMetaField bmeb = (BillMetaField) control.getRelationMetaField();
	                
			    	//构造元素节点后添加到模板节点之下
	                Element field = document.createElement("MetaField");
	                templateNode.appendChild(field);
	                
	                bmeb.WriteProperties(document, field, 0);
	                
	                field.setAttribute("OffsetX", offSetX[k]+"");
	                field.setAttribute("OffsetY", offSetY[k]+"");
			    }
                
                k++;
            }		
			
            try
            {
            	//将document转换成btye写入资源
            	byte[] btye = UtilXml.Document2XmlBtye(this.document);
            	this.resolver.write(this.resourcePath, btye, 0);
            	
            	//保存成功,更新template对照map
            	if(this.groupMap.containsKey(groupName)){
            		LinkedHashMap item = (LinkedHashMap) this.groupMap.get(groupName);
            		item.put(templateName, templateName);
            	}else{
            		LinkedHashMap item = new LinkedHashMap();
            		item.put(templateName, templateName);
            		this.groupMap.put(groupName, item);
            	}
				
            	//更新模板选择列表
                callback.buildTemplateTools(isAdd);
                
            }
            catch (Throwable e1)
            {
                e1.printStackTrace();
                // Swapping the backup in as root undoes the new group or template and every
                // MetaField change from this call, returning the document to its state before the
                // save; the dialog stays open.
                this.document.replaceChild(rootBackup, root);
                JOptionPaneEx.showMessageDialog(this.dialog, "模板保存失败", "提示信息", JOptionPane.ERROR_MESSAGE);
                return;
            }

        }this.dialog.setVisible(false);
        // The dialog closes on every path except an empty name, a declined overwrite or a failed
        // write, including when nothing is selected.
        this.dialog.dispose();
	}
}
