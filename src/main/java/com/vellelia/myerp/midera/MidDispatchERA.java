/*
 * Routes a call, named by a class key and a method key, to the matching business routine and
 * returns that routine's result. Both keys are matched without regard to case. The incoming
 * context is cast to MBillContext once and passed to every routine. In the BillBaseMid_CMidEntry
 * group, params[0] is first converted to a string and given to CMidEntry.SetBillDocToContext, and
 * the context it returns replaces the local one before the routine runs. Other arguments are read
 * from params by position, either through VariantConvertor or by direct casts.
 */
package com.vellelia.myerp.midera;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDispatchImpl;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillBaseMid.CMidEntry;
import com.vellelia.myerp.mid.BillBaseMid.mdlDummyStock;
import com.vellelia.myerp.mid.BillBaseMid.mdlEstimationChargeBack;
import com.vellelia.myerp.mid.BillBaseMid.mdlToManage;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.VelleliaERADBSource.OdbcActivity;
import com.vellelia.myerp.mid.ERAMidBiz2Vch.MBillData;
import com.vellelia.myerp.mid.ERAMidBiz2Vch.MVchCost;
import com.vellelia.myerp.mid.ERAMidBiz2Vch.MVchExclusive;
import com.vellelia.myerp.mid.ERAMidBiz2Vch.MVchMonopolize;

public class MidDispatchERA implements IDispatchImpl {

	/**
	 * @see com.vellelia.myerp.common.intf.IDispatchImpl#dispatch(com.vellelia.myerp.common.intf.IContext, 
	 *  java.lang.String, java.lang.String, java.lang.Object[])
	 */
	@Override
	public Object dispatch(IContext contextImpl, String className,
			String methodName, Object[] params) throws Throwable {
		// The cast is unchecked, so a context of another type fails here with ClassCastException
		// before either name is looked at.
		MBillContext context = (MBillContext)contextImpl;
		if ("TestMidDispatch".equalsIgnoreCase(className)) {//公式TestMidDispatch
			if ("Test".equalsIgnoreCase(methodName)) {//方法Test
				// The test entry answers false without touching the context.
				return false;
			}
		}
		else if ("BillBaseMid_CMidEntry".equalsIgnoreCase(className)) {//闭合模块BillBaseMid_CMidEntry
			if ("B_CreateEstimation".equalsIgnoreCase(methodName)) {//方法B_CreateEstimation
				// VariantConvertor turns params[0] into a string, which places a bill document on
				// the context. The reassigned context is the one the next lines use, so
				// context.getBillDoc() in the later branches returns that document.
				context = CMidEntry.SetBillDocToContext(context, VariantConvertor.toString(params[0]));
				mdlEstimationChargeBack oEstimationChargeBack = new mdlEstimationChargeBack();
				// params[1] must already be a String array, because the direct cast does no
				// conversion.
				return oEstimationChargeBack.CreateEstimation(context, (String[])params[1]);
			}
			else if ("B_BillArriveChargeBack".equalsIgnoreCase(methodName)) {//方法B_BillArriveChargeBack
				context = CMidEntry.SetBillDocToContext(context, VariantConvertor.toString(params[0]));
				mdlEstimationChargeBack oEstimationChargeBack = new mdlEstimationChargeBack();
				return oEstimationChargeBack.BillArriveChargeBack(context, context.getBillDoc());
			}
			else if ("B_CreateChargeBackByEstimation".equalsIgnoreCase(methodName)) {//方法B_CreateChargeBackByEstimation
				context = CMidEntry.SetBillDocToContext(context, VariantConvertor.toString(params[0]));
				mdlEstimationChargeBack oEstimationChargeBack = new mdlEstimationChargeBack();
				return oEstimationChargeBack.CreateChargeBackByEstimation(context, VariantConvertor.toString(params[1]));
			}
			else if ("B_CreateDummyStock".equalsIgnoreCase(methodName)) {//方法B_CreateDummyStock
				context = CMidEntry.SetBillDocToContext(context, VariantConvertor.toString(params[0]));
				mdlDummyStock oDummyStock = new mdlDummyStock();
				// params[1] and params[2] go through VariantConvertor.toInt, so convertible values
				// such as numeric strings are accepted. The ERAMidBiz2Vch groups are stricter:
				// their direct Integer casts need actual Integer objects.
				return oDummyStock.CreateDummyStock(context, context.getBillDoc(), (VariantConvertor.toInt(params[1])), (VariantConvertor.toInt(params[2])));
			}
			else if ("B_SetStockOutByReturn".equalsIgnoreCase(methodName)) {//方法B_SetStockOutByReturn
				context = CMidEntry.SetBillDocToContext(context, VariantConvertor.toString(params[0]));
				// The mdlToManage routines are called statically, with no instance created, and
				// take the two converted ints from params[1] and params[2].
				return mdlToManage.SetStockOutByReturn(context, (VariantConvertor.toInt(params[1])), (VariantConvertor.toInt(params[2])));
			}
			else if ("B_SetToManageBySaleOut".equalsIgnoreCase(methodName)) {//方法B_SetToManageBySaleOut
				context = CMidEntry.SetBillDocToContext(context, VariantConvertor.toString(params[0]));
				return mdlToManage.SetToManageBySaleOut(context, (VariantConvertor.toInt(params[1])), (VariantConvertor.toInt(params[2])));
			}
			else if ("B_SetStockOutBySaleReturn".equalsIgnoreCase(methodName)) {//方法B_SetStockOutBySaleReturn
				context = CMidEntry.SetBillDocToContext(context, VariantConvertor.toString(params[0]));
				return mdlToManage.SetStockOutBySaleReturn(context, (VariantConvertor.toInt(params[1])), (VariantConvertor.toInt(params[2])));
			}
			else if ("B_CreateStockTaking".equalsIgnoreCase(methodName)) {//方法B_CreateStockTaking
				context = CMidEntry.SetBillDocToContext(context, VariantConvertor.toString(params[0]));
				return mdlToManage.CreateStockTaking(context, (VariantConvertor.toInt(params[1])), (VariantConvertor.toInt(params[2])));
			}
			else if ("B_CreateStockTakingReserve".equalsIgnoreCase(methodName)) {//方法B_CreateStockTakingReserve
				context = CMidEntry.SetBillDocToContext(context, VariantConvertor.toString(params[0]));
				return mdlToManage.CreateStockTakingReserve(context, (VariantConvertor.toInt(params[1])), (VariantConvertor.toInt(params[2])));
			}
		}
		else if ("VelleliaERADBSource_OdbcActivity".equalsIgnoreCase(className)) {//闭合模块BokesoftERADBSource_OdbcActivity
			if ("Execute".equalsIgnoreCase(methodName)) {//方法Execute
				// Runs against the context's DBM with the string array in params[0]. Nothing is
				// returned, so the caller receives null.
				OdbcActivity.Execute(context.getDBM(), (String[])params[0]);
				return null;
			}
		}
		else if ("ERAMidBiz2Vch_MBillData".equalsIgnoreCase(className)) {//闭合模块ERAMidBiz2Vch_MBillData
			if ("GetVchCountByBillID".equalsIgnoreCase(methodName)) {//方法GetVchCountByBillID
				// params[0] must be an Integer object, or the cast throws. params[1] is a
				// RefParameter that lets the routine hand back a second value beside its return.
				return MBillData.GetVchCountByBillID(context, (Integer)params[0], (RefParameter<Integer>)params[1]);
			}
			else if ("GetVchModelByBillTypeID".equalsIgnoreCase(methodName)) {//方法GetVchModelByBillTypeID
				return MBillData.GetVchModelByBillTypeID(context, (Integer)params[0]);
			}
			else if ("GetVchModel".equalsIgnoreCase(methodName)) {//方法GetVchModel
				// Two RefParameter<BKRowSet> holders at params[1] and params[2] carry row sets
				// back to the caller. These generic casts are unchecked, so a holder of another
				// type only fails when its content is used.
				return MBillData.GetVchModel(context, (Integer)params[0], (RefParameter<BKRowSet>)params[1], (RefParameter<BKRowSet>)params[2], (Integer)params[3], (Integer)params[4]);
			}
			else if ("GetFrameVoucher".equalsIgnoreCase(methodName)) {//方法GetFrameVoucher
				// Results come back only through the two RefParameter holders, and the dispatch
				// itself returns null.
				MBillData.GetFrameVoucher(context, (RefParameter<BKRowSet>)params[0], (RefParameter<BKRowSet>)params[1]);
				return null;
			}
			else if ("GetAnaSetting".equalsIgnoreCase(methodName)) {//方法GetAnaSetting
				return MBillData.GetAnaSetting(context, (Integer)params[0]);
			}
			else if ("GetVchType".equalsIgnoreCase(methodName)) {//方法GetVchType
				return MBillData.GetVchType(context);
			}
			else if ("GetAccountAnaByAccountID".equalsIgnoreCase(methodName)) {//方法GetAccountAnaByAccountID
				return MBillData.GetAccountAnaByAccountID(context, (Integer)params[0]);
			}
		}
		else if ("ERAMidBiz2Vch_MVchMonopolize".equalsIgnoreCase(className)) {//闭合模块ERAMidBiz2Vch_MVchMonopolize
			if ("Check".equalsIgnoreCase(methodName)) {//方法Check
				// A new instance is created for each call. All three Check branches share the
				// argument layout Integer, String, String at params[0] to params[2].
				return new MVchMonopolize().Check(context, (Integer)params[0], (String)params[1], (String)params[2]);
			}
		}
		else if ("ERAMidBiz2Vch_MVchExclusive".equalsIgnoreCase(className)) {//闭合模块ERAMidBiz2Vch_MVchExclusive
			if ("Check".equalsIgnoreCase(methodName)) {//方法Check
				return new MVchExclusive().Check(context, (Integer)params[0], (String)params[1], (String)params[2]);
			}
		}
		else if ("ERAMidBiz2Vch_MVchCost".equalsIgnoreCase(className)) {//闭合模块ERAMidBiz2Vch_MVchCost
			if ("Check".equalsIgnoreCase(methodName)) {//方法Check
				return new MVchCost().Check(context, (Integer)params[0], (String)params[1], (String)params[2]);
			}
		}
		// Reached for any class name that is not listed, and for a listed class whose method name
		// matches none of its branches.
		throw new BKError("没有找到实现类");
	}

}
