/*
 * Editor task for a bill's metadata XML. validateXmlText parses the editor text, wrapping it first
 * for a vest table, and reads it into a new BillMetaLinkedTable. It refuses changes to the key,
 * table type or Key2ID, and optionally runs field validation. Each failure shows a dialog,
 * refocuses the editor and returns false. loadDesign and saveDesign pass the owner's form designer
 * pane and XML editor to DesignerUtil.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Document;

/**
 * 元数据设计面板
 */
final class MetaTableEditTask extends LayerEditorBase {
	private BillDialogBase owner;

	MetaTableEditTask(BillDialogBase owner) {
		this.owner=owner;
	}

	@Override
	protected final void loadDesign() {
		// designWrapper must be non-null here, while saveDesign passes null when it is absent.
		DesignerUtil.saveDesignDiff((FormDesignerPanel) owner.designWrapper.getDesignPane(), owner.xmlEditor);
	}

	/** 对内容进行校验, 如果发现不符合要求, 给出提示.
	 */
	@Override
	protected final boolean validateXmlText(boolean pValidateFields) {
		String xmlContent = this.owner.xmlEditor.getXmlText();
		BillMetaLinkedTable tableOriginal = BillUIHelp.getMetaTable(this.owner.metaSource);
		//如果是私有设计, 那么就需要将内容和私标识格式化一下, 然后才能进行验证.
		if(tableOriginal.isVest()) {
			xmlContent = DesignerConfigUtil.createVestDesignXml(tableOriginal.sourceKey, xmlContent);
		}


		final Document document;
		try{
			document = UtilXml.XmlString2Document(xmlContent);
		}catch(Throwable e){
			// Reached on any Throwable from parsing, not only syntax errors.
			JOptionPane.showConfirmDialog(null, "不符合xml 语法 \n"+ e.getMessage(), "", JOptionPane.DEFAULT_OPTION);
			this.editor.toFocusComponent().requestFocus();
			return false;
		}

		// Parsed values go into a new table under the original's parent, so validation leaves the
		// original table untouched.
		BillMetaLinkedTable table = new BillMetaLinkedTable(tableOriginal.getParentItem());
		try{
			XMLPropertyBag.readProperties(document, "BillMetaTable", document.getDocumentElement(), table, 0);
		}catch(Throwable e){
			JOptionPane.showConfirmDialog(null, "配置错误 \n"+ e.getMessage(), "", JOptionPane.DEFAULT_OPTION);
			this.editor.toFocusComponent().requestFocus();
			return false;
		}


		String error = "";
		// Checks run in order and stop at the first mismatch; keys compare ignoring case, while
		// TableType and Key2ID are compared with !=.
		do{
			if(!tableOriginal.Key.equalsIgnoreCase(table.Key)){
				error = "表单key不能修改";
				break;
			}
			if(tableOriginal.TableType != table.TableType){
				error = "表单类型不能修改";
				break;
			}
			if(tableOriginal.Key2ID != table.Key2ID){
				error = "表单的ID 不能修改";
				break;
			}
		}while(false);
		if(error.length()>0){
			JOptionPane.showConfirmDialog(new JPanel(), error, "", JOptionPane.DEFAULT_OPTION);
			this.editor.toFocusComponent().requestFocus();
			return false;
		}



		if(pValidateFields) {
			FieldValidator2 ark = new FieldValidator2(table);
			if(!ark.validateTable()){
				LinkedList list = ark.errors;
				StringBuffer _sb = new StringBuffer();
				if(list != null){
					int i = 1;
					boolean _first = true;
					// Errors are numbered from 1 and separated by "\n\r"; two errors give "1
					// A\n\r2 B".
					for(Iterator it = list.iterator();it.hasNext();){
						FieldPropertyDescriber fpd = (FieldPropertyDescriber)it.next();
						if(_first){
							_sb.append(i + " " + fpd.describe());
							_first = false;
						}else{
							_sb.append("\n\r" + i + " " + fpd.describe());
						}
						i++;
					}
					JOptionPane.showConfirmDialog(null, "表单配置有错误，请检查 \n"+ _sb.toString(), "", JOptionPane.DEFAULT_OPTION);
					this.editor.toFocusComponent().requestFocus();
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected final void saveDesign() {
		// Passes null as the design pane when the owner has no design wrapper.
		DesignerUtil.highlightKeyInEditor((FormDesignerPanel) (this.owner.designWrapper == null ? null: this.owner.designWrapper.getDesignPane()), this.owner.xmlEditor);
	}
}
