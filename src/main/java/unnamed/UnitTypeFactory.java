/*
 * Builds UI units in front of another IUnitFactory. Bill container, data relation and right
 * modules control types are created here, and every other type is delegated to the wrapped factory
 * with all arguments unchanged. The shorter overloads forward with isHead and isLite both false.
 * The lite flag is set only on units built here for head use, while delegated units receive the
 * flags as parameters.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.IUnitFactory;
import com.vellelia.myerp.billui.canvas.UnitDataRelation;
import com.vellelia.myerp.billui.container.IUnitBillContainer;
import com.vellelia.myerp.billui.container.UnitBillContainer;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.common.EControlType;

/**
 * 工厂.
 */
public final class UnitTypeFactory implements IUnitFactory {
	/**
	 * Must be non-null whenever a control type outside the three handled ones is requested, or the
	 * delegation throws NullPointerException.
	 */
	private IUnitFactory wrappedFactory	= null;

	public UnitTypeFactory(IUnitFactory p_wrappedFactory) {
		wrappedFactory = p_wrappedFactory;
	}
	
	public static IUnitFactory sharedFactory = null;
	
	@Override
	public final IUnitType newUnitType(com.vellelia.myerp.common.EControlType p_headControlType, com.vellelia.myerp.common.EBillFieldType p_headType, boolean p_visible, boolean p_editable, Object p_obj) {
		return newUnitType(p_headControlType,p_headType,p_visible,p_editable,false,false,p_obj);
	}

	@Override
	public final IUnitType newUnitType(com.vellelia.myerp.common.EControlType p_headControlType, com.vellelia.myerp.common.EBillFieldType p_headType, boolean p_visible, boolean p_editable, boolean p_isHead, boolean p_isLite, Object p_obj) {
		IUnitType unit = null;
		
		switch (p_headControlType.get()) {
		case EControlType.etConstBILLCONTAINER:
			unit = new UnitBillContainer();
			// The style is copied only when the extra object is a bill container definition. Any
			// other object leaves the container's default style.
			if (p_obj instanceof com.vellelia.myerp.billmeta.BillMetaUIBillContainer) {
				((IUnitBillContainer)unit).setStyle(((com.vellelia.myerp.billmeta.BillMetaUIBillContainer)p_obj).Style);
			}
			break;
		case EControlType.etConstDATARELATION:
			unit = new UnitDataRelation();
			break;
		case EControlType.etConstRIGHTMODULES:
			unit = new UnitRightModules(null);
			break;
		default:
			break;
		}

		// For a unit created here with isHead false, setLite is not called at all.
		if (unit != null && p_isHead) {
			unit.setLite(p_isLite);
		}
		if (unit == null) {
			unit = wrappedFactory.newUnitType(p_headControlType, p_headType, p_visible, p_editable, p_isHead, p_isLite, p_obj);
		}
		return unit;
	}
	
	@Override
	public final IUnitType newUnitType2(com.vellelia.myerp.common.EControlType p_detailControlType, boolean p_visible, boolean p_editable) {
		return newUnitType2(p_detailControlType,p_visible,p_editable,false,false);
	}

	@Override
	public final IUnitType newUnitType2(com.vellelia.myerp.common.EControlType p_detailControlType, boolean p_visible, boolean p_editable, boolean p_isHead, boolean p_isLite) {
		IUnitType unit = null;
		
		// Unlike the head variant, no extra object is passed, so a bill container built here never
		// gets a style.
		switch (p_detailControlType.get()) {
		case EControlType.etConstBILLCONTAINER:
			unit = new UnitBillContainer();
			break;
		case EControlType.etConstDATARELATION:
			unit = new UnitDataRelation();
			break;
		case EControlType.etConstRIGHTMODULES:
			unit = new UnitRightModules(null);
			break;
		default:
			break;
		}

		if (unit != null && p_isHead) {
			unit.setLite(p_isLite);
		}
		if (unit == null) {
			unit = wrappedFactory.newUnitType2(p_detailControlType, p_visible, p_editable, p_isHead, p_isLite);
		}
		return unit;
	}
}
