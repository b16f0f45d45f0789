/*
 * Fills customer-related fields and dropdowns on a bill form from one customer record, its
 * addresses and the contacts under each address. Each customer handler first calls
 * LoadDealerModule, which rebuilds the shared static tDealerModule from three queries. The handler
 * then walks that module's address array, optionally keeping only addresses whose
 * semicolon-separated type list contains the requested AddressType. The short overloads pass an
 * empty AddressType, which switches the type filter off in the first-pass checks. GetValue stands
 * apart: it runs a caller-supplied query and copies the first row's columns into listed fields.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

public class mdlGetValue {

	/**
	 * Shared by every method here. LoadDealerModule resets it on each call and refills it only when
	 * DealerID is positive and a CP_DLR row exists; otherwise it stays empty.
	 */
	private static TypeDealerModule tDealerModule = new TypeDealerModule();

	// 加载客户基本信息模板（CP_DLR 及其地址、联系人）
	private static void LoadDealerModule(Env env, int DealerID) throws Throwable {
		// Replaced before the ID check, so data from an earlier customer cannot carry into this
		// call.
		tDealerModule = new TypeDealerModule();
		// A non-positive ID loads nothing, so callers go on to read an empty module.
		if (DealerID <= 0) {
			return;
		}

		tDealerModule.setDealerID(DealerID);
		// All three queries are keyed by the same customer ID: the customer row, its address rows,
		// and contacts joined to addresses through LINKMANID = BillID.
		String sSQL = "select * from CP_DLR where ID = " + DealerID;
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		sSQL = "select ADRID,ADRNAME,POSTALCODE,ISDEFAULT,ADDRESSTYPE from CP_DLRADR where ID = " + DealerID;
		BKRowSet oRstAddress = BillMidLib.MBillContext_DBQuery(sSQL, env);
		sSQL = "select CP_DLRADR.ADRID,CP_DICLINKMAN.* from CP_DICLINKMAN inner join CP_DLRADR on LINKMANID = BillID where ID = "
				+ DealerID;
		BKRowSet oRstLinkMan = BillMidLib.MBillContext_DBQuery(sSQL, env);
		// Addresses and contacts are read only when the customer row exists; a missing customer
		// leaves the module as freshly constructed apart from DealerID.
		if (oRst.bkSize() > 0) {
			tDealerModule.setPayConditionID(oRst.bkGetInt("PayCondition"));
			tDealerModule.setOutRequest(oRst.bkGetString("OutRequest"));
			tDealerModule.setInvoiceRequest(oRst.bkGetString("InvoiceRequest"));
			tDealerModule.setSendRequest(oRst.bkGetString("SendRequest"));
			tDealerModule.setIDealerID(oRst.bkGetInt("IDealerID"));

			tDealerModule.setLAdrCount(oRstAddress.bkSize());
			// The array length equals the address row count, and each loop pass fills one slot in
			// cursor order, advancing with bkNext at the end.
			tDealerModule.setTDealerAddress(new TypeDealerAddress[tDealerModule.getLAdrCount()]);
			// 地址和联系人都是CP_DLR表的从表
			int i = 0;
			while (i < tDealerModule.getLAdrCount()) {
				TypeDealerAddress tTypeDealerAddress = new TypeDealerAddress();
				// Positions are 1-based and follow the select list order, so reordering that
				// select would shift every value read here.
				tTypeDealerAddress.setID(oRstAddress.bkGetInt(1));// ADRID
				tTypeDealerAddress.setName(oRstAddress.bkGetString(2));// ADRNAME
				tTypeDealerAddress.setPostalCode(oRstAddress.bkGetString(3));// POSTALCODE
				tTypeDealerAddress.setIsDef(oRstAddress.bkGetInt(4) == 1);// ISDEFAULT
				tTypeDealerAddress.setAddressType((oRstAddress.bkGetString(5)));// ADDRESSTYPE
				// The filter narrows the contact rowset to this address, so bkSize counts only its
				// contacts; for example, an address with ID 7 and two contacts gives LLinkManCount
				// 2.
				oRstLinkMan.setFilter("ADRID = " + tTypeDealerAddress.getID());
				// 每一个地址下可以有多个联系人
				tTypeDealerAddress.setLLinkManCount(oRstLinkMan.bkSize());
				if (tTypeDealerAddress.getLLinkManCount() > 0) {
					// Rewinds to the first filtered row, because the previous address's loop left
					// the cursor advanced.
					oRstLinkMan.bkFirst();
					tTypeDealerAddress.setTDealerLinkMan(
							new TypeDealerLinkMan[tTypeDealerAddress.getLLinkManCount()]);
					int j = 0;
					while (j < tTypeDealerAddress.getLLinkManCount()) {
						TypeDealerLinkMan tTypeDealerLinkMan = new TypeDealerLinkMan();
						tTypeDealerLinkMan.setID(oRstLinkMan.bkGetInt("BillDtlID"));// 联系人的ID号
						tTypeDealerLinkMan.setName(oRstLinkMan.bkGetString("Name"));
						tTypeDealerLinkMan.setWorkPhone(oRstLinkMan.bkGetString("WorkPhone"));
						tTypeDealerLinkMan.setMobilePhone(oRstLinkMan.bkGetString("FAX"));
						tTypeDealerLinkMan.setEMail(oRstLinkMan.bkGetString("EMail"));
						tTypeDealerLinkMan.setNetLink(oRstLinkMan.bkGetString("NetLink"));
						// Only a stored value of exactly 1 marks the default contact; any other
						// value gives false.
						tTypeDealerLinkMan.setIsDef((oRstLinkMan.bkGetInt("LinkDef"))==1);

						tTypeDealerAddress.getTDealerLinkMan()[j] = tTypeDealerLinkMan;
						oRstLinkMan.bkNext();
						j++;
					}

				}
				tDealerModule.getTDealerAddress()[i] = tTypeDealerAddress;
				oRstAddress.bkNext();
				i++;
			}

		}
	}

	// 客户改变时，重新填充地址下拉框并给付款条件、出货/发票/送货要求等字段赋值
	public static Boolean OnDealerChange(BillViewer UIDoc, int DealerID, String AddressKey, String PayConditionKey,
			String OutRequestKey, String InvoiceRequestKey, String SendRequestKey, String IDealerIDKey)
			throws Throwable {
		// An empty AddressType turns off the type filter in the full overload.
		return OnDealerChange( UIDoc, DealerID, AddressKey, PayConditionKey, OutRequestKey,
				InvoiceRequestKey, SendRequestKey, IDealerIDKey,"");
	}
	
	public static Boolean OnDealerChange(BillViewer UIDoc,int DealerID, String AddressKey, String PayConditionKey,
			String OutRequestKey, String InvoiceRequestKey, String SendRequestKey, String IDealerIDKey,
			String AddressType   /*地址类型*/)
			throws Throwable {
		Env env=App.getEnv(UIDoc);
		LoadDealerModule( env, DealerID);

		String CtlKey = AddressKey;
		BillForm BFUI = UIDoc.BFUI();
		if (BFUI.exists(CtlKey)) {
			// The combo and its value are cleared first, so if no address passes the filter, the
			// dropdown ends up empty.
			BFUI.clearCmb(CtlKey);
			UIDoc.setValue(CtlKey, "");
			Boolean bFirst = true;
			String DefValue = "";

			for (int i = 0; i < tDealerModule.getLAdrCount(); i++) {
				TypeDealerAddress T = tDealerModule.getTDealerAddress()[i];
				// 用来决定是否在界面显示
				if (T.getAddressType().length() > 0 && AddressType.length() > 0) {
					if (StringUtil.instr(";" + T.getAddressType() + ";", ";" + AddressType + ";") < 0) {
						continue;
					}
				}

				// The first shown address is the fallback default; a flagged default overrides it,
				// and if several are flagged, the last one wins.
				if (bFirst) {
					bFirst = false;
					DefValue = VariantConvertor.toString(T.getID());
				}

				if (T.getIsDef()) {
					DefValue = VariantConvertor.toString(T.getID());
				}

				BFUI.appendCmbItem(CtlKey, VariantConvertor.toString(T.getID()), T.getName(), T.getIsDef());
			}

			BFUI.setCmbInited(CtlKey, true);
			// DefValue stays empty only when no address passed the filter.
			if (DefValue.length() == 0) {
				UIDoc.setValue(CtlKey, true, false, -1);
				UIDoc.setValue(CtlKey, true, false, "");
			} else {
				UIDoc.setValue(CtlKey, true, false, DefValue);
			}

			// These assignments sit inside the address-control check, so they happen only when
			// AddressKey exists on the form.
			if (BFUI.exists(PayConditionKey)) {
				UIDoc.setValue(PayConditionKey, true, false, tDealerModule.getPayConditionID());
			}

			if (BFUI.exists(OutRequestKey)) {
				UIDoc.setValue(OutRequestKey, true, false, tDealerModule.getOutRequest());
			}

			if (BFUI.exists(InvoiceRequestKey)) {
				UIDoc.setValue(InvoiceRequestKey, true, false, tDealerModule.getInvoiceRequest());
			}

			if (BFUI.exists(SendRequestKey)) {
				UIDoc.setValue(SendRequestKey, true, false, tDealerModule.getSendRequest());
			}

			// Falls back to the customer's own ID; for example, DealerID 42 with IDealerID 0
			// writes 42 to the IDealerIDKey field.
			if (tDealerModule.getIDealerID() <= 0) {
				tDealerModule.setIDealerID(DealerID);
			}

			if (BFUI.exists(IDealerIDKey)) {
				UIDoc.setValue(IDealerIDKey, true, false, tDealerModule.getIDealerID());
			}
		}

		// Returns true on every path; failures reach the caller as thrown exceptions.
		return true;
	}

	// 地址改变时，重新填充联系人下拉框并给邮编赋值
	public static Boolean OnDealerAddressChange(BillViewer UIDoc, int DealerID, String AddressKey, String LinkManKey,
			String PostalKey)
			throws Throwable {
		// An empty AddressType turns off the type filter in the full overload.
		return OnDealerAddressChange( UIDoc, DealerID, AddressKey, LinkManKey,
				 PostalKey,"");
	}
	
	public static Boolean OnDealerAddressChange(BillViewer UIDoc, int DealerID, String AddressKey, String LinkManKey,
			String PostalKey,String AddressType /*地址类型*/)
			throws Throwable {
		Env env=App.getEnv(UIDoc);
		LoadDealerModule( env, DealerID);

		String CtlKey = LinkManKey;
		// The address is matched by its displayed caption against ADRNAME, case-insensitively, not
		// by address ID.
		String sDealerAddress = VariantConvertor.toString(UIDoc.getCaption(AddressKey));

		BillForm BFUI = UIDoc.BFUI();
		if (BFUI.exists(CtlKey)) {
			BFUI.clearCmb(CtlKey);
			// Contact and postal fields are reset before matching, so a failed match leaves no
			// stale contact.
			UIDoc.setValue(CtlKey, -1);
			Boolean bFirst = true;
			int DefValue = 0;

			if (BFUI.exists(PostalKey)) {
				UIDoc.setValue(PostalKey, "");
			}

			for (int i = 0; i < tDealerModule.getLAdrCount(); i++) {
				TypeDealerAddress T = tDealerModule.getTDealerAddress()[i];
				// 用来决定是否在界面显示
				if (T.getAddressType().length() > 0 && AddressType.length() > 0) {
					if (StringUtil.instr(";" + T.getAddressType() + ";", ";" + AddressType + ";") < 0) {
						continue;
					}
				}

				// Only the first address that passes the filter and whose name matches is used;
				// the method returns right after filling its contacts and postal code. DefValue
				// stays 0 when that address has no contacts.
				if (T.getName().equalsIgnoreCase(sDealerAddress)) {
					for (int j = 0; j < T.getLLinkManCount(); j++) {
						TypeDealerLinkMan T1 = T.getTDealerLinkMan()[j];

						if (bFirst) {
							bFirst = false;
							DefValue = T1.getID();
						}

						if (T1.getIsDef()) {
							DefValue = T1.getID();
						}

						BFUI.appendCmbItem(CtlKey, VariantConvertor.toString(T1.getID()), T1.getName(), T1.getIsDef());
					}

					BFUI.setCmbInited(CtlKey, true);
					UIDoc.setValue(CtlKey, true, false, DefValue);

					if (BFUI.exists(PostalKey)) {
						UIDoc.setValue(PostalKey, T.getPostalCode());
					}

					return true;
				}
			}
			// 没有匹配的地址时，列出所有符合地址类型的联系人
			UIDoc.setValue(CtlKey, true, false, 0);

			// Reached only when no address name matched. This pass applies the token test to every
			// address, without the emptiness shortcut used in the first pass.
			for (int i = 0; i < tDealerModule.getLAdrCount(); i++) {
				TypeDealerAddress T = tDealerModule.getTDealerAddress()[i];

				if (StringUtil.instr(";" + T.getAddressType() + ";", ";" + AddressType + ";") != -1) {
					for (int j = 0; j < T.getLLinkManCount(); j++) {
						TypeDealerLinkMan tTypeDealerLinkMan = T.getTDealerLinkMan()[j];
						BFUI.appendCmbItem(CtlKey, VariantConvertor.toString(tTypeDealerLinkMan.getID()),
								tTypeDealerLinkMan.getName(), tTypeDealerLinkMan.getIsDef());
					}
				}
			}

			BFUI.setCmbInited(CtlKey, true);
		}
		return true;
	}

	// 联系人改变时，给电话、手机、邮箱、网址等字段赋值
	public static Boolean OnDealerLinkmanChange(BillViewer UIDoc, int DealerID, String AddressKey, String LinkManKey,
			String WorkPhoneKey, String MobilePhoneKey, String EMailKey, String NetLinkKey)
			throws Throwable {
		
		// An empty AddressType turns off the type filter in the full overload.
		return OnDealerLinkmanChange( UIDoc, DealerID, AddressKey, LinkManKey,
				 WorkPhoneKey, MobilePhoneKey, EMailKey, NetLinkKey,"");
	}
			
	public static Boolean OnDealerLinkmanChange(BillViewer UIDoc, int DealerID, String AddressKey, String LinkManKey,
			String WorkPhoneKey, String MobilePhoneKey, String EMailKey, String NetLinkKey,String AddressType  /*地址类型*/)
			throws Throwable {
		Env env=App.getEnv(UIDoc);
		LoadDealerModule(env, DealerID);

		String sDealerAddress = VariantConvertor.toString(UIDoc.getCaption(AddressKey));
		// A non-positive selected contact is normalized to -1 before it is compared with contact
		// IDs.
		int lDealerLinkman = VariantConvertor.toInt(UIDoc.getValue(LinkManKey)) > 0 ? VariantConvertor.toInt(UIDoc.getValue(LinkManKey))
				: -1;

		// Target fields are cleared first, so when no contact matches they stay empty instead of
		// showing the previous contact's details.
		BillForm BFUI=UIDoc.BFUI();
		//判断是否存在;
		if(BFUI.exists(WorkPhoneKey))
			UIDoc.setValue(WorkPhoneKey, "");
		if(BFUI.exists(MobilePhoneKey))
			UIDoc.setValue(MobilePhoneKey, "");
		if(BFUI.exists(EMailKey))
			UIDoc.setValue(EMailKey, "");
		if(BFUI.exists(NetLinkKey))
		  UIDoc.setValue(NetLinkKey, "");
		

		for (int i = 0; i < tDealerModule.getLAdrCount(); i++) {
			TypeDealerAddress T = tDealerModule.getTDealerAddress()[i];

			if (T.getAddressType().length() > 0 && AddressType.length() > 0) {
				if (StringUtil.instr(";" + T.getAddressType() + ";", ";" + AddressType + ";") < 0) {
					continue;
				}
			}

			// Every matching address is scanned, not just the first, so a later matching contact
			// overwrites values written earlier.
			if (T.getName().equalsIgnoreCase(sDealerAddress)) {
				for (int j = 0; j < T.getLLinkManCount(); j++) {
					TypeDealerLinkMan T1 = T.getTDealerLinkMan()[j];

					if (T1.getID() == lDealerLinkman) {
						if(BFUI.exists(WorkPhoneKey))
						   UIDoc.setValue(WorkPhoneKey, T1.getWorkPhone());
						if(BFUI.exists(MobilePhoneKey))
						   UIDoc.setValue(MobilePhoneKey, T1.getMobilePhone());
						if(BFUI.exists(EMailKey))
						   UIDoc.setValue(EMailKey, T1.getEMail());
						if(BFUI.exists(NetLinkKey))
						   UIDoc.setValue(NetLinkKey, T1.getNetLink());
					}
				}
			}
		}

		return true;
	}

	// 按SQL查询一行数据，依次赋给FieldKeys（逗号分隔）中的字段，返回第一个字段的值
	public static Object GetValue(BillViewer oUIDoc, String FieldKeys,  // 用逗号（,）把如"WorkPhone,FAX"分开，放到数组ArrayFieldKey
			String sSQL) throws Throwable {
		// Column i+1 of the query result maps to key i, in order.
		String[] ArrayFieldKey = StringUtil.split(FieldKeys, ",");
		int lArrayFieldKeyCount = ArrayFieldKey.length;

		// Raised when the split yields no keys at all.
		if (lArrayFieldKeyCount <= 0) {
			throw new RuntimeException("请设定需要进行赋值的字段Key");
		}

		Env env=App.getEnv(oUIDoc);
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

		if (oRst.bkSize() > 0) {
			// Columns beyond the key count are ignored, and keys beyond the column count are left
			// untouched. For example, keys "WorkPhone,FAX" with three columns fill WorkPhone and
			// FAX, and column 3 is dropped.
			for (int i = 0; i < oRst.getColumnCount(); i++) {
				// 查询的列按顺序对应FieldKeys中的字段
				if (i <= lArrayFieldKeyCount - 1)
				{
					Object TempValue = oRst.bkGetObject(i + 1);// 查询回来的结果可能为空

					// Blank or null values are skipped, so those fields keep whatever they held
					// before.
					if (!StringUtil.isBlankOrNull(TempValue)) {
						oUIDoc.setValue( ArrayFieldKey[i],true, true , true,TempValue);
					}
					
				}
			}

			// The result is read back from the form, so it can be the previous value if column 1
			// was blank.
			return oUIDoc.getValue(ArrayFieldKey[0]);
		} else {
			// With no rows, every listed field is set to an empty string, and the method returns
			// null.
			for (int i = 0; i < lArrayFieldKeyCount; i++) {
				oUIDoc.setValue(ArrayFieldKey[i],false, false, false,"");
			}
		}

		return null;
	}

	// 用客户的地址及联系人初始化地址和联系人下拉框
	public static Boolean InitDealerAddressLinkMan(BillViewer UIDoc, int DealerID, String AddressKey, String LinkManKey)
			throws Throwable {
		 return InitDealerAddressLinkMan( UIDoc, DealerID, AddressKey, LinkManKey, "");
	}
	
	public static Boolean InitDealerAddressLinkMan(BillViewer UIDoc, int DealerID, String AddressKey, String LinkManKey, String AddressType/*地址类型*/)
			throws Throwable {
		Env env=App.getEnv(UIDoc);
		LoadDealerModule( env, DealerID);

		// The address field's metadata gives the table index whose rowset supplies the stored
		// address value.
		BillMetaField oFld = UIDoc.getMetaTable().MetaFields.Item(AddressKey);

		int lTable = oFld.getDBLocation();

		BKRowSet oRst = UIDoc.getBillDoc().getRst(lTable);

		String sDealerAddress;
		// The stored value is later compared with the address ID as a string, unlike
		// OnDealerAddressChange, which compares by caption name.
		if (StringUtil.isBlankOrNull(oRst.bkGetString(AddressKey))) {
			sDealerAddress = "";
		} else {
			sDealerAddress = oRst.bkGetString(AddressKey);
		}

		BillForm BFUI=UIDoc.BFUI();
		Boolean bExistLinkMan = BFUI.exists(LinkManKey);
		if (BFUI.exists(AddressKey)) {
			BFUI.clearCmb(AddressKey);

			if (bExistLinkMan) {
				BFUI.clearCmb(LinkManKey);
			}

			for (int i = 0; i < tDealerModule.getLAdrCount(); i++) {
				TypeDealerAddress T = tDealerModule.getTDealerAddress()[i];

				// 用来决定是否在界面显示
				if (T.getAddressType().length() <= 0 || AddressType.length() <= 0
						|| StringUtil.instr(";" + T.getAddressType() + ";", ";" + AddressType + ";") != -1) {
					BFUI.appendCmbItem(AddressKey, VariantConvertor.toString(T.getID()), T.getName(),
							T.getIsDef());

					if (bExistLinkMan) {
						// Contacts are listed only for the address whose ID equals the stored
						// value; for example, a stored "7" lists the contacts of address 7.
						if (VariantConvertor.toString(T.getID()).equalsIgnoreCase(sDealerAddress)) {
							for (int j = 0; j < T.getLLinkManCount(); j++) {
								TypeDealerLinkMan T1 = T.getTDealerLinkMan()[j];
								BFUI.appendCmbItem(LinkManKey, VariantConvertor.toString(T1.getID()),
										T1.getName(), T1.getIsDef());
							}
						}
					}
				}

			}

			// The dropdowns are marked initialized after filling; no selected value is set here.
			BFUI.setCmbInited(AddressKey, true);

			if (bExistLinkMan) {
				BFUI.setCmbInited(LinkManKey, true);
			}
		}

		return true;
	}

}
