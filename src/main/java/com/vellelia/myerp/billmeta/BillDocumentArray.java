/*
 * Holds an ordered list of BillDocument slots, where a slot may be null, under a BillMetaData
 * parent. It converts that list to and from two forms. The XML form is a Count element followed by
 * the base collection's own output. The binary form is an int count, then a presence flag per slot
 * and, for each present slot, the document's own external data. The constructor that takes a
 * string reads through loadFromStr, and the one that takes bytes reads through SerializeUtil.
 * Every document created while reading gets this array as parent and the shared Env. The
 * web-serialization flag is read as true if any non-null document has it, and is written to every
 * non-null document.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.midproxy.Env;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BillDocumentArray extends GenericNoKeyCollection<BillDocument> implements Externalizable {

	private static String METANAME = "BillDocumentArray";
	private static final long serialVersionUID = 1L;

	@Override
	public String getMetaName() {
		return METANAME;
	}

	private static String XML_ELEMENTKEY = "BillDocument";

	private Env env;

	public Env getEnv() {
		return this.env;
	}

	public BillDocumentArray(Env env) {
		super(BillDocument.class, XML_ELEMENTKEY);
		this.env = env;
	}

	/**
	 * The parent is attached before the bytes are read, so it is already in place while the
	 * documents are created.
	 */
	public BillDocumentArray(Env env, BillMetaData metaData, byte[] bs) {
		super(BillDocument.class, XML_ELEMENTKEY);
		
		setParentItem(metaData);
		
		this.env = env;
		
		SerializeUtil.readObjectNotNull(this,bs);
	}
	
	public BillDocumentArray(Env env, BillMetaData metaData, String xml) {
		super(BillDocument.class, XML_ELEMENTKEY);
		
		setParentItem(metaData);
		
		this.env = env;
		
		loadFromStr(xml);
	}

	@Override
	@SuppressWarnings("all")
	public void ReadProperties(Document doc, Element element, int flag) {

		// A missing Count reads as 0, so nothing is loaded. Earlier passes guarantee slots 0..i-1
		// exist, so i >= Count() can only mean i == Count(), and setDocument appends. For example,
		// an empty array given Count 2 appends a new document at 0, then another at 1.
		int count = XMLPropertyBag.readElement(element, "Count", 0);
		for (int i = 0; i < count; i++) {
			if (i >= Count() || getDocument(i) == null) {
				BillDocument billDoc = new BillDocument(getEnv());
				billDoc.setParentItem(this);
				setDocument(i, billDoc);
			}
			try {
				// The position passed is one-based (i + 1). If one item fails, the error is
				// printed and the loop moves on, leaving the fresh placeholder document in that
				// slot.
				setDocument(i, (BillDocument) XMLPropertyBag.readProperties(doc, i + 1, element, getDocument(i), flag));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("all")
	public void WriteProperties(Document doc, Element element, int flag) {
		// Count is written ahead of the base output so that ReadProperties knows how many slots to
		// prepare.
		Integer Count = (Integer) Count();
		XMLPropertyBag.writeElement(doc, element, "Count", Count, null);
		super.WriteProperties(doc, element, flag);
	}

	/**
	 * Fills the list with nulls so that any index below count can be set directly afterwards.
	 */
	public void init(int count) {
		Elements.clear();
		for (int i = 0; i < count; i++) {
			Elements.add(null);
		}
	}

	@Override
	public Iterator<BillDocument> iterator() {
		return Elements.iterator();
	}

	/**
	 * Index == Count() appends and a smaller index replaces. Any larger index goes to
	 * Elements.set, so slots must be filled in order, or init must be called first.
	 */
	public void setDocument(int index, BillDocument doc) {

		if (index == Count()) {
			Elements.add(doc);
		} else {
			Elements.set(index, doc);
		}
	}

	public BillDocument getDocument(int index) {
		return Elements.get(index);
	}

	public String saveToStr(){
		
		//<PropertyBag><BillDocumentArray></BillDocumentArray></PropertyBag>
		Document doc = UtilXml.createDocument();
		
		Element root = doc.createElement("PropertyBag");
		doc.appendChild(root);
		
		Element data = doc.createElement("BillDocumentArray");
		root.appendChild(data);
		
		// Flag 0 is the same flag that loadFromStr uses when it reads, so this output reads back
		// through loadFromStr.
		WriteProperties(doc, data, 0);
		
		String content = UtilXml.node2str(root);
		
		return content;
	}
	
	public void loadFromStr(String content){
		Document doc = null;
		try {
			// UTF-8 is always supported by the Java platform, so this catch does not fire for that
			// encoding.
			doc = UtilXml.XmlByte2Document(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		Element root = doc.getDocumentElement();
		
		NodeList children = root.getChildNodes();
		int length = children.getLength();
		// Each element child of the root is read into the same slots starting at 0, so a second
		// child overwrites the first one's documents.
		for (int i = 0; i < length; i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element data = (Element)node;
				
				ReadProperties(doc, data, 0);
			}
		}
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Slots are filled from index 0 upward, which appends when the array starts empty. Slots
		// written as null come back as null.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			setDocument(i, readBillDoc(in));
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		int count = Count();
		out.writeInt(count);
		for (int i = 0; i < count; i++) {
			writeBillDoc(out,getDocument(i));
		}
	}
	
	private BillDocument readBillDoc(ObjectInput in) throws IOException, ClassNotFoundException{
		boolean b = in.readBoolean();
		if (b) {
			// Env and parent are set before readExternal so the document has them while it reads
			// its own data.
			BillDocument ret = new BillDocument(getEnv());
			ret.setParentItem(this);
			ret.readExternal(in);
			return ret;
		}
		return null;
	}
	
	private void writeBillDoc(ObjectOutput out, BillDocument o) throws IOException{
		boolean b = (o != null);
		out.writeBoolean(b);
		if (b) {
			o.writeExternal(out);
		}
	}
	
	/**
	 * 是否需要处理Web序列化
	 */
	public boolean isNeedDealWebSerailize() {
		if(Elements != null){
			for(BillDocument doc :Elements){
				if(doc != null && doc.isNeedDealWebSerailize()){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 设置是否需要处理Web序列化
	 */
	public void setNeedDealWebSerailize(boolean b) {
		if(Elements != null){
			for(BillDocument doc :Elements){
				if(doc != null){
					doc.setNeedDealWebSerailize(b);
				}
			}
		}
	}
}
