/*
 * Builds in-memory lookup tables from the menu XML tree held in menuRoot, so that a command can be
 * found by name, by menu path or by bill table key. menuRoot must be set before load, which walks
 * the tree recursively. Each element yields a path key of the form "subsyscode:text\text" paired
 * with its command. When the root's complete attribute is true, progid and commandstring come from
 * the menu elements themselves. Otherwise they come from each subsystem's sysdef.xml, which is
 * read once through the resolver. The first "|" segment of each commandstring is matched against
 * the bill metadata tables to map "Bill_" and "Item_" keys to command names. Lookups call check,
 * which throws while moCommandStr is empty.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.pinyin.PinyinHelper;
import com.vellelia.myerp.exception.BKError;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 单据元数据目录树的序列化对象
 */
public class BillMetaAllMenuData extends XMLPropertyBagObject {

	private static String METANAME = "BillMetaAllMenuData";
	
	private static final long serialVersionUID = 1L;

	public String getMetaName() {
		return METANAME;
	}

	//目录项，按 subsyscode+":"+目录key 做key,value为Element
	public HashMap<String, Element> moPathNode;

	//目录项，按目录项的command命令值做key,value为Element
	public HashMap<String, Element> moCommandNode;
	
	//目录项，按"subsyscode:目录key,command" 做key,value为command命令值
	public HashMapKeyIgnoreCase<String> moCommandPath;
	
	//目录项，按command命令值做key,value为"progid€commandstring"
	public HashMapKeyIgnoreCase<String> moCommandStr;
	//按"Bill_"或"Item_"加表单key值做key,value为command命令值
	private HashMapKeyIgnoreCase<String> moCmdStr_CmdName;

	private BillMetaTableCollection motables;
	
	//系统编号列表
	public HashSet<String> moSubSystem;
	
	public Element menuRoot;
	
	private transient String subSyscode;
	
	public boolean complete;
	
	/**
	 * motables starts out null and is taken from BillMetaUtil's metadata the first time a
	 * commandstring is resolved.
	 */
	public BillMetaAllMenuData()
	{
		moPathNode = new HashMap<String, Element>();
		moCommandNode = new HashMap<String, Element>();
		moCommandPath = new HashMapKeyIgnoreCase<String>();
		moCommandStr = new HashMapKeyIgnoreCase<String>();
		moCmdStr_CmdName = new HashMapKeyIgnoreCase<String>();
		this.motables = null;
		moSubSystem = new HashSet<String>();
		subSyscode = "";
	}
	
	private void check(){
		if (this.moCommandStr.size() == 0) {
			throw new BKError(12345,"","目录配置没有读取");
		}
	}
	
	@SuppressWarnings({ "unckecked" })
	public String[] path( String sCommandName){
		this.check();
		ArrayList<String> sRet = new ArrayList<String>();
	
		// Returns the path keys whose command equals the name, with the ",command" suffix
		// removed. Example: "AB:Sales\Order,Cmd1" gives "AB:Sales\Order".
		for(String path :this.moCommandPath.getKeys()){
			String sStored = moCommandPath.get(path);
			if(sStored != null && sStored.equals(sCommandName)){
				String temp = path.toString();
				// This relies on every key ending in "," plus the command, which pLoadCommandList
				// guarantees when it builds the key.
				temp = temp.substring(0, temp.length() - sStored.length() - 1);
				sRet.add(temp);
			}
		}
		
		return sRet.toArray(new String[0]);
	}
	
	/**
	 * For a known name this returns the stored progid and commandstring split on "€". An unknown
	 * name comes back as a one-element array holding the name itself.
	 */
	public String[] transCommand(String sEntryName){
		this.check();
		if(this.moCommandStr.exists(sEntryName)){
			String sCmd = this.moCommandStr.get(sEntryName);
			if (sCmd != null){
				return sCmd.split("€");
			}
		}
		
		return new String[] {sEntryName};
	}
	
	/**
	 * When the split gives only one part, this falls back to the command name. Unknown commands
	 * give an empty string.
	 */
	public String sCommandStr( String sCommandName){
		this.check();
		if(this.moCommandStr.exists(sCommandName)){
			String sCmd = this.moCommandStr.get(sCommandName);
			if (sCmd != null){
				String[] temps = null;
				temps = StringUtil.split(sCmd, "€");
				return temps.length>1?temps[1]:sCommandName;
			}
		}
		
		return "";
	}
	
	/**
	 * Unlike the other lookups it skips check, so before load it returns false instead of
	 * throwing.
	 */
	public boolean containsCommand(String command) {
		return moCommandStr != null && moCommandStr.exists(command);
	}

	public void load(IFileResolver resolver) throws Throwable{
		if(menuRoot == null){
			throw new RuntimeException("menuRoot not loaded");
		}

		// Defaults to false when missing, which sends progid lookup to the per-subsystem sysdef
		// files.
		this.complete = XMLPropertyBag.readAttribute(menuRoot, "complete",
				false);
		pLoadCommandList(menuRoot, "",resolver);
	
	}
	
	private void pLoadCommandList(Element menuRoot,String sPath,IFileResolver resolver) throws Throwable {
		
		Element element;
		String sText = "";
		String sPinyin = "";
		String command = "";
		String progid  = "";
		String commandstring  = "";
		
		NodeList children = menuRoot.getChildNodes();
		int length = children.getLength();
		for (int i = 0; i < length; i++) {
			Node node = children.item(i);
			if(node instanceof Element){
				element = (Element)node;
				// subSyscode is a field, so an element without the attribute inherits the last
				// value seen. That value may come from a parent, an earlier sibling, or the
				// deepest child of that sibling.
				this.subSyscode = XMLPropertyBag.readAttribute(element,"subsyscode",this.subSyscode);
				command = XMLPropertyBag.readAttribute(element,"command",(String)null);
				sText = XMLPropertyBag.readAttribute(element, "text", (String)null);
				sPinyin = PinyinHelper.getPinYin(sText);
				sPinyin = (sPinyin == null) ? "" : sPinyin;
				// Writes the computed pinyin back into the menu DOM, so load changes menuRoot.
				XMLPropertyBag.writeAttribute(element, "pinyin", sPinyin);
				if(this.complete){
					progid  = XMLPropertyBag.readAttribute(element,"progid","BillUILib.CBillStock");
					commandstring = XMLPropertyBag.readAttribute(element,"commandstring","");
					
				}
				
				if (sPath.length() > 0) {
					// The backslash is added only below the top level. A top-level "Sales" under
					// subsystem "AB" gives "AB:Sales", and its child "Order" gives
					// "AB:Sales\Order".
					sText  = "\\" + sText;
				}
				String key = this.subSyscode + ":" + sPath + sText ;
				// Elements without a command all share the moCommandNode key "", so the last one
				// processed wins.
				command = command==null?"":command;
				this.moCommandPath.put(key +","+command, command);
				this.moPathNode.put(key, element);
				this.moCommandNode.put(command, element);
				
				if(element.getChildNodes().getLength() > 0){
					// Children are recursed into before this element adds to moCommandStr, and
					// that add happens only if the key is absent. So a descendant with the same
					// command name takes precedence over its ancestor.
					pLoadCommandList(element,sPath + sText,resolver);
				}
				
				if(this.complete){
					String sCmd = progid + "€" + (commandstring);
					if (!moCommandStr.containsKey(command)) {
						this.moCommandStr.put(command, sCmd);
					}
					pInit_AddBillOrItemEntry(commandstring, command);
				}
				else{
	                if(!this.moSubSystem.contains(this.subSyscode))
	                {
	                	// The subsystem is recorded as loaded even when reading fails, so its
	                	// sysdef is not tried again.
	                	pLoadSubsysList(this.subSyscode,resolver);
	                    this.moSubSystem.add(this.subSyscode);
	                }
				}
				
			}
		}		
	}

	private boolean pLoadSubsysList(String subSyscode,IFileResolver resolver){
		String name = "";
		String scmdstring  = "";
		InputStream is = null;
		try
		{
		String sFileName = "/" + "Subsystem" + "/" + subSyscode + "/" +  "Headline" + "/" + "sysdef.xml";
			is = resolver.getInputStream(sFileName,-1);
			Element sysdefRoot = UtilXml.XmlByte2Element(ByteUtil.getBytes(is));
			
			// getElementsByTagName finds command elements at any depth in sysdef.xml.
			NodeList children = sysdefRoot.getElementsByTagName("command");
			int length = children.getLength();
			for (int i = 0; i < length; i++) {
				Node node = children.item(i);
				if(node instanceof Element){
					Element element = (Element)node;
					String sCmd = "";
					String v = XMLPropertyBag.readAttribute(element, "progid", "");
					sCmd += v + "€";
					v = XMLPropertyBag.readAttribute(element, "commandstring", "");
					scmdstring = v;
					sCmd += v;
					name = XMLPropertyBag.readAttribute(element, "name", "");
					if (!moCommandStr.containsKey(name)) {
						this.moCommandStr.put(name, sCmd);
					}
					this.pInit_AddBillOrItemEntry(scmdstring, name);
				}
			}
			
			return true;
		} catch (Throwable e) {
			return false;
		}
		finally{
			CloseUtil.close(is);
		}
	}
	
    private void pInit_AddBillOrItemEntry(String scmdString,String scmdName) throws Throwable
    {
        if (StringUtil.isBlankOrNull(scmdString))
        {
        	return;
        }
        // Only the first "|" segment is used as the table key. For example, "SalesOrder|x" gives
        // "SalesOrder".
        String[] asCmd =  StringUtil.split(scmdString,"|");
        String sKey = asCmd[0];
        BillMetaData metaData = BillMetaUtil.getBillMetaData();

        if (this.motables == null) {
            this.motables = metaData.MetaTables;
        }
    
        if (this.motables.exists(sKey))
        {
            BillMetaTable otable = this.motables.Item(sKey);
            EBillTableType etype = otable.TableType; 
            if(etype == EBillTableType.ebttBill)
            {
                // Put-if-absent, so the first command registered for a table keeps the mapping.
                if (!this.moCmdStr_CmdName.containsKey("Bill_" + sKey))
                {
                	this.moCmdStr_CmdName.put("Bill_" + sKey, scmdName);
                }
            }
            else if( etype == EBillTableType.ebttView)
            {
            	// A view maps to the table whose key is its own key minus the last four
            	// characters, for example "ABCDWXYZ" to "ABCD". Keys of four characters or fewer
            	// become "" and are skipped.
            	sKey = sKey.length() > 4 ? sKey.substring(0, sKey.length() - 4) : "";
                if ((sKey.length() > 0) && this.motables.exists(sKey) && (!this.moCmdStr_CmdName.containsKey("Bill_" + sKey)))
                {
                	this.moCmdStr_CmdName.put("Bill_" + sKey, scmdName);
                }
            }
            else if(etype == EBillTableType.ebttDictionary)
            {
                if (!this.moCmdStr_CmdName.containsKey("Item_" + sKey))
                {
                	this.moCmdStr_CmdName.put("Item_" + sKey, scmdName);
                }
                
            }
            
        }
    }

    public String getBillCommandNameByKey(String sBillKey)
    {
    	this.check();
        String sKey = "Bill_" + (sBillKey);
        if (moCmdStr_CmdName.containsKey(sKey))
        {
            return moCmdStr_CmdName.get((sKey));
        }
        return "";
    }

    public String getItemCommandNameByKey(String sBillKey)
    {
    	this.check();
        String sKey = "Item_" + (sBillKey);
        if (moCmdStr_CmdName.containsKey(sKey))
        {
            return moCmdStr_CmdName.get((sKey));
        }

        return "";
    }
    
    public String getCommandNameByKey(String sBillKey)
    {
    	// Dictionary (Item_) entries are preferred, and the Bill_ entry is used only when none
    	// exists.
    	String sr = this.getItemCommandNameByKey(sBillKey);
    	
    	if (sr.length() == 0)
    	{
            sr = this.getBillCommandNameByKey(sBillKey);
    	}
    	
    	return sr;
    }
    
    /**
     * Both property methods do nothing, so none of this lookup state is written to or read from
     * XML.
     */
    public void ReadProperties(Document doc, Element element, int flag) {
			}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		
	}

	@Override
	public XMLPropertyBagBaseObject deepClone() {
		BillMetaAllMenuData result = new BillMetaAllMenuData();
		// Requires menuRoot and motables to be set. menuRoot is copied in depth, but the map
		// clones are shallow, so their Element values are shared with this instance rather than
		// pointing into the copied tree.
		result.menuRoot = (Element) this.menuRoot.cloneNode(true);
		
		result.moCmdStr_CmdName = (HashMapKeyIgnoreCase<String>) this.moCmdStr_CmdName.clone();
		result.moCommandNode = (HashMap<String, Element>) this.moCommandNode.clone();
		result.moCommandPath = (HashMapKeyIgnoreCase<String>) this.moCommandPath.clone();
		result.moCommandStr = (HashMapKeyIgnoreCase<String>) this.moCommandStr.clone();
		result.moPathNode = (HashMap<String, Element>) this.moPathNode.clone();
		result.moSubSystem = (HashSet<String>) this.moSubSystem.clone();
		result.motables = (BillMetaTableCollection) this.motables.deepClone();
		result.subSyscode = this.subSyscode;
		result.complete = this.complete;
		return result;
	}

}
