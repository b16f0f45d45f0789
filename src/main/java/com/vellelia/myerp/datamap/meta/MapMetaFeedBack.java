/*
 * Wraps the collection of feed-back bills, reading and writing it as a FeedBackBillCollection
 * child element in XML and through the collection's own externalized form. Both constructors
 * create the collection through init, and the parent constructor sets the parent first.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @description 用来保存反写的单据
 *
 */
public class MapMetaFeedBack  extends KeyPairObject implements Externalizable{
	
	private MapMetaFeedBackBillCollection feedbackBills = null;
	
	public MapMetaFeedBack(){
		init();
	}
	public MapMetaFeedBack(XMLPropertyBagBaseObject parent){
		this.setParentItem(parent);
		init();
	}
	private void init(){
		this.feedbackBills = new MapMetaFeedBackBillCollection(this);
	}
	@Override
	public String getMetaName() {
		return MapConstDefine.MapMetaFeedBack;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		if(feedbackBills == null){
			feedbackBills = new MapMetaFeedBackBillCollection(this);
		}
		// Only the bill collection goes into the stream; the parent item does not, so a restored
		// object gets its parent only through the constructor that was used.
		this.feedbackBills.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		if(feedbackBills == null){
			feedbackBills = new MapMetaFeedBackBillCollection(this);
		}
		this.feedbackBills.writeExternal(out);
	}

	@Override
	public String getKey() {
		// This object has no key of its own and always reports null.
		return null;
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		
		// Bills are read into the collection created in init, under the FeedBackBillCollection
		// child element.
		XMLPropertyBag.readProperties(doc, MapConstDefine.MapMetaFeedBackBillCollection, element, this.feedbackBills, flag);
		
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeProperties(doc, MapConstDefine.MapMetaFeedBackBillCollection, element, this.feedbackBills, flag);

	}

	public MapMetaFeedBackBillCollection getFeedBackBills() {
		return feedbackBills;
	}
	
	/**
	 * Goes straight to Item, without the exists check that
	 * MapMetaFeedBackBillCollection.getFeedBackBill performs.
	 */
	public MapMetaFeedBackBill getFeedBackBill(String key){
		return this.feedbackBills.Item(key);
	}

}
