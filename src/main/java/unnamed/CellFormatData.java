/*
 * Holds a flat copy of one print cell's format settings taken from a PrintData object. The copying
 * constructor always copies the name, the type and the overText, fillPrint, horzLock and mergeSame
 * flags. It then copies only the type-specific fields that cellType selects, and last the optional
 * background image, visible value and linkWidthNext. Fields that are not filled stay null, or keep
 * their default of 0 for the Integer flags.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintData;

public final class CellFormatData {

	public String cellName;
	public Integer cellType;

	public Integer overText = Integer.valueOf(0);
	public Integer fillPrint = Integer.valueOf(0);
	public Integer horzLock = Integer.valueOf(0);
	public Integer extraFlag = Integer.valueOf(0);

	public Integer sysInfoType = Integer.valueOf(0);

	public String fieldKey;

	public String formulaKey;
	public String formulaCaption;

	public String bmpFile;

	public String picField;

	public String srcFieldKey;
	public String tgtFieldKey;
	public String breakLineRule;

	public String backImage;

	public String visible;

	public Integer linkWidthNext = Integer.valueOf(0);

	public Integer mergeSame = Integer.valueOf(0);

	/**
	 * Each value is unboxed and wrapped again, so getCellname, getCelltype, getOverText,
	 * getFillprint, getHorzlock and getMergesame must not return null, or a NullPointerException
	 * is thrown. The getters after them are null-checked.
	 */
	public CellFormatData(PrintData od) {
		this.cellName = new String(od.getCellname());
		this.cellType = new Integer(od.getCelltype().intValue());
		this.overText = new Integer(od.getOverText().intValue());
		this.fillPrint = new Integer(od.getFillprint().intValue());
		this.horzLock = new Integer(od.getHorzlock().intValue());

		this.mergeSame = new Integer(od.getMergesame().intValue());

		// Only one branch runs. For example, a cellType of 3 copies formulaKey and formulaCaption
		// and leaves fieldKey, bmpFile and the others null even if PrintData has them. A type
		// outside 1 to 6 copies none of them.
		if (this.cellType.intValue() == 1) {
			if (od.getSysinfotype() != null) {
				this.sysInfoType = new Integer(od.getSysinfotype().intValue());
			}
		} else if (this.cellType.intValue() == 2) {
			if (od.getFieldkey() != null) {
				this.fieldKey = new String(od.getFieldkey());
			}
		} else if (this.cellType.intValue() == 3) {
			if (od.getFormulakey() != null) {
				this.formulaKey = new String(od.getFormulakey());
			}
			if (od.getFormulacaption() != null) {
				this.formulaCaption = new String(od.getFormulacaption());
			}
		} else if (this.cellType.intValue() == 4) {
			if (od.getBmpFile() != null) {
				this.bmpFile = new String(od.getBmpFile());
			}
		} else if (this.cellType.intValue() == 5) {
			if (od.getPicField() != null) {
				this.picField = new String(od.getPicField());
			}
		} else if (this.cellType.intValue() == 6) {
			if (od.getSrcfieldkey() != null) {
				this.srcFieldKey = new String(od.getSrcfieldkey());
			}
			if (od.getTgtfieldkey() != null) {
				this.tgtFieldKey = new String(od.getTgtfieldkey());
			}
			if (od.getBreakLineRule() != null) {
				this.breakLineRule = new String(od.getBreakLineRule());
			}
		}

		if (od.getBackimage() != null) {
			this.backImage = new String(od.getBackimage());
		}
		if (od.getVisible() != null) {
			this.visible = new String(od.getVisible());
		}
		// When it is absent, linkWidthNext keeps its default of 0 and does not become null.
		if (od.getLinkwidthnext() != null) {
			this.linkWidthNext = new Integer(od.getLinkwidthnext().intValue());
		}

	}

	/**
	 * Leaves every field at its declared default, so a caller that fills the object by hand must
	 * set cellName and cellType itself.
	 */
	public CellFormatData() {
	}
}
