/*
 * Holds one timeout rule: a span given as year, month, week, day, workday and second counts with a
 * time type, plus participant type and formula, trigger, binary result, user info, action type, an
 * active flag, a seconds formula, an index and a caption, all stored as attributes, and a list of
 * custom key/value entries stored as a CustomInfoCollection child. readProperties fills the
 * attributes through readProfile, then the child collection, then builds a lookup map from the
 * list; writeProperties writes the same names with the same defaults. setCustomData changes list
 * and map together, and getDeepClone copies part of the state into a TTimeOut.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.workflow.model.enums.TimeOutActionType;
import com.vellelia.myerp.workflow.model.enums.TimeOutParticpatorType;
import com.vellelia.myerp.workflow.model.enums.TimeOutTimeType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.node.NodeDomUtil;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.property.object.TTimeOut;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WFTimeOut implements WFElement {
	/**
	 * The list is what gets read and written as XML, but getCustomData and existCustomData consult
	 * only mapCustomInfo, so the map has to follow every change to the list; readProperties and
	 * setCustomData arrange this.
	 */
	private List customInfoCollection = new ArrayList();

	private HashMapKeyIgnoreCase mapCustomInfo = new HashMapKeyIgnoreCase();

	/**
	 * Each field's initial value equals the default passed for its attribute to both readProfile
	 * and writeProperties (here -1 for Index); a new default has to be changed in all three places
	 * to stay consistent.
	 */
	private int index = -1;

	private String caption = "";

	private TimeOutTimeType timeOutTimeType = TimeOutTimeType.WorkDay;

	private int timeOutYear = 0;

	private int timeOutMon = 0;

	private int timeOutWeek = 0;

	private int timeOutDay = 0;

	private int timeOutWorkday = 0;

	private int timeOutSecond = 0;

	private TimeOutParticpatorType timeOutParticpatorType = TimeOutParticpatorType.Random;

	private String timeOutParticpatorFormula = "";

	private String timeOutTrigger = "";

	/**
	 * Unlike the span counts, which start at 0, the binary result starts at 1, and 1 is also its
	 * read and write default.
	 */
	private int timeOutBinaryResult = 1;

	private String timeOutUserInfo = "";

	private TimeOutActionType timeOutActionType = TimeOutActionType.UpdateWorkitem;

	private boolean timeOutActive = true;
	
	private String timeOutSecondFormula = "";

	/**
	 * Order matters: the map is built only after readChildElements has filled
	 * customInfoCollection, so entries read from XML are visible to getCustomData; the null check
	 * covers a list set to null through setCustomInfoCollection.
	 */
	public void readProperties(Document doc, Element e) {
		this.readProfile(doc, e);
		NodeDomUtil.readChildElements(doc, e, this);

		if (this.customInfoCollection != null) {
			CustomInfoUtil.buildMap(this.customInfoCollection, this.mapCustomInfo);
		}
	}

	@Override
	public void readProfile(Document doc, Element profileElm) {
		this.index = DomHelper.readAttribute(profileElm, "Index", -1);
		this.caption = DomHelper.readAttribute(profileElm, "Caption", "");

		// The three enum attributes go through WFEnumDomHelper with enum defaults; every other
		// attribute uses DomHelper.
		this.timeOutTimeType = WFEnumDomHelper.readAttribute(profileElm, "TimeOutTimeType", TimeOutTimeType.WorkDay);
		this.timeOutYear = DomHelper.readAttribute(profileElm, "TimeOutYear", 0);
		this.timeOutMon = DomHelper.readAttribute(profileElm, "TimeOutMon", 0);
		this.timeOutWeek = DomHelper.readAttribute(profileElm, "TimeOutWeek", 0);
		this.timeOutDay = DomHelper.readAttribute(profileElm, "TimeOutDay", 0);
		this.timeOutWorkday = DomHelper.readAttribute(profileElm, "TimeOutWorkday", 0);
		this.timeOutSecond = DomHelper.readAttribute(profileElm, "TimeOutSecond", 0);
		this.timeOutParticpatorType = WFEnumDomHelper.readAttribute(profileElm, "TimeOutParticpatorType", TimeOutParticpatorType.Random);
		this.timeOutParticpatorFormula = DomHelper.readAttribute(profileElm, "TimeOutParticpatorFormula", "");
		this.timeOutTrigger = DomHelper.readAttribute(profileElm, "TimeOutTrigger", "");
		this.timeOutBinaryResult = DomHelper.readAttribute(profileElm, "TimeOutBinaryResult", 1);
		this.timeOutUserInfo = DomHelper.readAttribute(profileElm, "TimeOutUserInfo", "");
		this.timeOutActionType = WFEnumDomHelper.readAttribute(profileElm, "TimeOutActionType",TimeOutActionType.UpdateWorkitem);
		this.timeOutActive = DomHelper.readAttribute(profileElm, "TimeOutActive", true);
		this.timeOutSecondFormula = DomHelper.readAttribute(profileElm, "TimeOutSecondFormula", "");
	}

	@Override
	public void readCollection(Document doc, Element collectionElm) {
		// Only CustomInfoCollection is taken; other collection tags are ignored.
		if ("CustomInfoCollection".equals(collectionElm.getTagName())) {
			NodeDomUtil.readCollection(doc, collectionElm, this.customInfoCollection, CustomInfo.class);
		}
	}

	public void writeProperties(Document doc, Element elm) {
		DomHelper.writeAttribute(elm, "Index", this.index, -1, true);
		DomHelper.writeAttribute(elm, "Caption", this.caption, "", true);

		WFEnumDomHelper.writeAttribute(elm, "TimeOutTimeType", this.timeOutTimeType, TimeOutTimeType.WorkDay, true);
		DomHelper.writeAttribute(elm, "TimeOutYear", this.timeOutYear, 0, true);
		DomHelper.writeAttribute(elm, "TimeOutMon", this.timeOutMon, 0, true);
		DomHelper.writeAttribute(elm, "TimeOutWeek", this.timeOutWeek, 0, true);
		DomHelper.writeAttribute(elm, "TimeOutDay", this.timeOutDay, 0, true);
		DomHelper.writeAttribute(elm, "TimeOutWorkday", this.timeOutWorkday, 0, true);
		DomHelper.writeAttribute(elm, "TimeOutSecond", this.timeOutSecond, 0, true);
		WFEnumDomHelper.writeAttribute(elm, "TimeOutParticpatorType", this.timeOutParticpatorType,TimeOutParticpatorType.Random, true);
		DomHelper.writeAttribute(elm, "TimeOutParticpatorFormula", this.timeOutParticpatorFormula, "", true);
		DomHelper.writeAttribute(elm, "TimeOutTrigger", this.timeOutTrigger, "", true);
		DomHelper.writeAttribute(elm, "TimeOutBinaryResult", this.timeOutBinaryResult, 1, true);
		DomHelper.writeAttribute(elm, "TimeOutUserInfo", this.timeOutUserInfo, "", true);
		WFEnumDomHelper.writeAttribute(elm, "TimeOutActionType", this.timeOutActionType,TimeOutActionType.UpdateWorkitem, true);
		// The custom entries become a child element written from the list, not the map, so values
		// set through setCustomData reach the output because that method also updates the list.
		NodeDomUtil.writeCollection(doc, elm, "CustomInfoCollection", this.customInfoCollection);
		DomHelper.writeAttribute(elm, "TimeOutActive", this.timeOutActive, true, true);
		DomHelper.writeAttribute(elm, "TimeOutSecondFormula", this.timeOutSecondFormula, "", true);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return this.caption;
	}

	public TimeOutActionType getTimeOutActionType() {
		return this.timeOutActionType;
	}

	public void setTimeOutActionType(TimeOutActionType timeOutActionType) {
		this.timeOutActionType = timeOutActionType;
	}

	public TimeOutTimeType getTimeOutTimeType() {
		return this.timeOutTimeType;
	}

	public void setTimeOutTimeType(TimeOutTimeType timeOutTimeType) {
		this.timeOutTimeType = timeOutTimeType;
	}

	public int getTimeOutYear() {
		return this.timeOutYear;
	}

	public void setTimeOutYear(int timeOutYear) {
		this.timeOutYear = timeOutYear;
	}

	public int getTimeOutMon() {
		return this.timeOutMon;
	}

	public void setTimeOutMon(int timeOutMon) {
		this.timeOutMon = timeOutMon;
	}

	public int getTimeOutWeek() {
		return this.timeOutWeek;
	}

	public void setTimeOutWeek(int timeOutWeek) {
		this.timeOutWeek = timeOutWeek;
	}

	public int getTimeOutDay() {
		return this.timeOutDay;
	}

	public void setTimeOutDay(int timeOutDay) {
		this.timeOutDay = timeOutDay;
	}

	public int getTimeOutWorkday() {
		return this.timeOutWorkday;
	}

	public void setTimeOutWorkday(int timeOutWorkday) {
		this.timeOutWorkday = timeOutWorkday;
	}

	public int getTimeOutSecond() {
		return this.timeOutSecond;
	}

	public void setTimeOutSecond(int timeOutSecond) {
		this.timeOutSecond = timeOutSecond;
	}

	public TimeOutParticpatorType getTimeOutParticpatorType() {
		return this.timeOutParticpatorType;
	}

	public void setTimeOutParticpatorType(TimeOutParticpatorType timeOutParticpatorType) {
		this.timeOutParticpatorType = timeOutParticpatorType;
	}

	public String getTimeOutParticpatorFormula() {
		return this.timeOutParticpatorFormula;
	}

	public void setTimeOutParticpatorFormula(String timeOutParticpatorFormula) {
		this.timeOutParticpatorFormula = timeOutParticpatorFormula;
	}

	public String getTimeOutTrigger() {
		return this.timeOutTrigger;
	}

	public void setTimeOutTrigger(String timeOutTrigger) {
		this.timeOutTrigger = timeOutTrigger;
	}

	public int getTimeOutBinaryResult() {
		return this.timeOutBinaryResult;
	}

	public void setTimeOutBinaryResult(int timeOutBinaryResult) {
		this.timeOutBinaryResult = timeOutBinaryResult;
	}

	public String getTimeOutUserInfo() {
		return this.timeOutUserInfo;
	}

	public void setTimeOutUserInfo(String timeOutUserInfo) {
		this.timeOutUserInfo = timeOutUserInfo;
	}

	/**
	 * Copies twelve fields: the six span counts, the time type, participant type and formula,
	 * trigger, binary result and user info. Index, caption, action type, the active flag, the
	 * seconds formula and the custom entries are not set on the copy.
	 */
	public TTimeOut getDeepClone() {
		TTimeOut to = new TTimeOut();
		to.setTimeOutBinaryResult(this.timeOutBinaryResult);
		to.setTimeOutDay(this.timeOutDay);
		to.setTimeOutMon(this.timeOutMon);
		to.setTimeOutParticpatorFormula(this.timeOutParticpatorFormula);
		to.setTimeOutParticpatorType(this.timeOutParticpatorType);
		to.setTimeOutSecond(this.timeOutSecond);
		to.setTimeOutTimeType(this.timeOutTimeType);
		to.setTimeOutTrigger(this.timeOutTrigger);
		to.setTimeOutUserInfo(this.timeOutUserInfo);
		to.setTimeOutWeek(this.timeOutWeek);
		to.setTimeOutWorkday(this.timeOutWorkday);
		to.setTimeOutYear(this.timeOutYear);
		return to;
	}

	public String toString() {
		// The result is the time type and participant type joined by a comma, each rendered with
		// its own toString.
		return this.timeOutTimeType + "," + this.timeOutParticpatorType;
	}

	@Override
	public String getTagName() {
		return "TimeOut";
	}

	/**
	 * Updates the first entry whose key equals key ignoring case, or appends a new CustomInfo when
	 * none matches, then puts the pair into the map. For example, setCustomData("Color", "red")
	 * followed by setCustomData("COLOR", "blue") leaves one list entry keyed "Color" with value
	 * "blue". key must not be null once the list has entries, because key.equalsIgnoreCase is
	 * called on it.
	 */
	public void setCustomData(String key, String value) {
		boolean find = false;

		for (Iterator iterator = this.customInfoCollection.iterator(); iterator.hasNext();) {
			CustomInfo customInfo = (CustomInfo) iterator.next();

			// A stored entry with a null key just fails to match, since equalsIgnoreCase returns
			// false for a null argument.
			if (key.equalsIgnoreCase(customInfo.key)) {
				find = true;
				customInfo.value = value;
				break;
			}
		}

		if (!find) {
			CustomInfo customInfo = new CustomInfo();
			customInfo.key = key;
			customInfo.value = value;
			this.customInfoCollection.add(customInfo);
		}

		// The map is written on both paths, so a key first set here is found by getCustomData
		// without the element being read again.
		this.mapCustomInfo.put(key, value);
	}

	public String getCustomData(String key) {
		return (String) this.mapCustomInfo.get(key);
	}

	public boolean existCustomData(String key) {
		return this.mapCustomInfo.containsKey(key);
	}

	public List getCustomInfoCollection() {
		return this.customInfoCollection;
	}

	public void setCustomInfoCollection(List customInfoCollection) {
		this.customInfoCollection = customInfoCollection;
	}

	public void doGenerateUI(INodeUIFacade nodeUIFacade) {
	}

	public void doModifyBeforeSave() {
	}

	public boolean isTimeOutActive() {
		return timeOutActive;
	}

	public void setTimeOutActive(boolean timeOutActive) {
		this.timeOutActive = timeOutActive;
	}

	public String getTimeOutSecondFormula() {
		return timeOutSecondFormula;
	}

	public void setTimeOutSecondFormula(String timeOutSecondFormula) {
		this.timeOutSecondFormula = timeOutSecondFormula;
	}
}
