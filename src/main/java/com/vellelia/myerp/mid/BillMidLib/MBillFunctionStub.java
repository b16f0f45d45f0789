/*
 * Serves three dictionary lookups as general commands. doJob picks one by sub-command ID, and each
 * handler reads positional values from the input document, calls the matching static method of
 * MBillMiscFunction and returns a new document. That document carries the input's command ID and
 * the single result. Sub-commands 0, 1 and 2 map to mapDictValue, mapID2Prop and mapProp2ID.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;
import com.vellelia.myerp.mid.generalcmdimpl.IGeneralCmdService;

public class MBillFunctionStub implements IGeneralCmdService {
	
	@Override
	public MidGeneralCmdDocument doJob(MBillContext context,MidGeneralCmdDocument inDocument)throws Throwable {	
		int cmdID = inDocument.getSubCmdID();
		MidGeneralCmdDocument outDocument = null;
		// Any other sub-command ID returns null rather than an error.
		switch(cmdID)
		{
		case 0:
			outDocument = mapDictValue(context,inDocument);
			break;
		case 1:
			outDocument = mapID2Prop(context,inDocument);
			break;
		case 2:
			outDocument = mapProp2ID(context,inDocument);
			break;
		}
		return outDocument;
	}
	
	/**
	 * 引用字典实字段显示值
	 */
	private MidGeneralCmdDocument mapDictValue(MBillContext context,MidGeneralCmdDocument inDocument) throws Throwable{
		MidGeneralCmdDocument outDocument = new MidGeneralCmdDocument();
		outDocument.setCmdID(inDocument.getCmdID());
		
		String dictKey = VariantConvertor.toString(inDocument.getValue(0));
		// Position 0 holds the dictionary key; position 1 holds the referenced ID, converted to
		// int.
		Integer refValue = VariantConvertor.toInt(inDocument.getValue(1));
		
		Object outValue = MBillMiscFunction.mapDictValue(context, dictKey, refValue);
		outDocument.addData(outValue);
		return outDocument;
	}
	
	/**
	 * 根据引用字典实中的标识值获取相应字典表中的行中某个属性列的属性值
	 */
	private MidGeneralCmdDocument mapID2Prop(MBillContext context,MidGeneralCmdDocument inDocument) throws Throwable{
		MidGeneralCmdDocument outDocument = new MidGeneralCmdDocument();
		outDocument.setCmdID(inDocument.getCmdID());
		
		String dictKey = VariantConvertor.toString(inDocument.getValue(0));
		String dictPropName = VariantConvertor.toString(inDocument.getValue(1));
		// Position 2 is converted to int here, whereas mapProp2ID passes its value through
		// unconverted.
		Integer refValue = VariantConvertor.toInt(inDocument.getValue(2));
		
		Object outValue = MBillMiscFunction.mapID2Prop(context, dictKey, dictPropName,refValue);
		
		outDocument.addData(outValue);
		return outDocument;
	}

	
	/**
	 * 根据字典表中的某个属性列的属性值获取相应行的标识值
	 */
	private MidGeneralCmdDocument mapProp2ID(MBillContext context,MidGeneralCmdDocument inDocument) throws Throwable{
		MidGeneralCmdDocument outDocument = new MidGeneralCmdDocument();
		outDocument.setCmdID(inDocument.getCmdID());
		
		// Inputs use the same positions as mapID2Prop; the property value is passed on as sent
		// (a text code stays text). The result comes from MBillMiscFunction.mapProp2ID.
		Object outValue = -1;
		
		// The initial -1 is always replaced by the lookup result before it is added to the output.
		String dictKey = VariantConvertor.toString(inDocument.getValue(0));
		String dictPropName = VariantConvertor.toString(inDocument.getValue(1));
		Object refValue = inDocument.getValue(2);
		
		outValue = MBillMiscFunction.mapProp2ID(context, dictKey, dictPropName,refValue);
		outDocument.addData(outValue);
		return outDocument;
	}

}
