/*
 * Wraps another unit factory so the UI package can add its own control types. Each factory call
 * first checks the control type, builds a UnitRightModules for the rights-module control, and
 * otherwise hands the same arguments to the wrapped factory. The shorter overloads forward to the
 * longer ones with isVertical and isReal set to false, so the interception lives in just the two
 * long overloads.
 */
package com.vellelia.myerp.ui;

import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.IUnitFactory;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;

/**
 * UI包内的工厂，需要将工厂组合，所以重新实现一次这个接口类，但中间所有的接口都直接麻烦组合类实现
 */
public class ExtBillFormFactory implements IUnitFactory
{
	/**
	 * Receives every request this class does not handle itself and is set once by the constructor.
	 * If it is null, any control type other than the rights-module one ends in a
	 * NullPointerException.
	 */
	private IUnitFactory _hostFactory = null;
	
	public ExtBillFormFactory(IUnitFactory hostFactory)
	{
		_hostFactory = hostFactory;
	}
	
	@Override
	public IUnitType newUnitType(EControlType eControlType, EBillFieldType eFieldType, boolean isForGrid, boolean isMultiple, Object oMDField)
	{
		return this.newUnitType(eControlType, eFieldType, isForGrid, isMultiple, false, false, oMDField);
	}
	
	@Override
	public IUnitType newUnitType(EControlType eControlType, EBillFieldType eFieldType, boolean isForGrid, boolean isMultiple, 
			boolean isVertical, boolean isReal, Object oMDField)
	{
		IUnitType oUnitType = null;
		
		int nControlId = eControlType.get();
		switch (nControlId) 
		{
			case EControlType.etConstRIGHTMODULES: // 权限模块控件
				// Built with a null argument, so eFieldType, isForGrid, isMultiple, isVertical,
				// isReal and oMDField do not reach this unit type.
				oUnitType = new UnitRightModules(null);
				break;
			default:
				break;
		}
		
		if (null == oUnitType) {
			oUnitType = _hostFactory.newUnitType(eControlType, eFieldType, isForGrid, isMultiple, isVertical, isReal, oMDField);
		}
		
		return oUnitType;
	}
	
	@Override
	public IUnitType newUnitType2(EControlType eControlType , boolean isForGrid, boolean isMultiple)
	{
		return this.newUnitType2(eControlType, isForGrid, isMultiple, false, false);
	}

	@Override
	public IUnitType newUnitType2(EControlType eControlType , boolean isForGrid, boolean isMultiple, boolean isVertical, boolean isReal)
	{
		IUnitType oUnitType = null;
		
		int nControlId = eControlType.get();
		switch (nControlId) 
		{
			case EControlType.etConstRIGHTMODULES: // 权限模块控件
				// Same interception as in newUnitType, so the rights-module control gets the same
				// kind of unit whichever of the two factory methods is called.
				oUnitType = new UnitRightModules(null);
				break;
			default:
				break;
		}
		
		if (null == oUnitType) {
			oUnitType = _hostFactory.newUnitType2(eControlType, isForGrid, isMultiple, isVertical, isReal);
		}
		
		return oUnitType;
	}

	/**
	 * 默认工厂
	 */
	public static IUnitFactory DEFAULT_FACTORY = null;
}
