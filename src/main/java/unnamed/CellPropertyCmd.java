/*
 * Applies a set of cell format properties to the table's selected cell as an undoable print
 * command. The constructor finds the selected cell and snapshots its current data. doCmd writes
 * the new state and undoCmd writes the snapshot back, both through one routine that resets the
 * cell data and refills it from the given state.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintData;
import com.vellelia.myerp.printvo.PrintTable;

public final class CellPropertyCmd implements IPrintCmd {
	private PrintTable table;
	private CellFormatData newState = null;
	private CellFormatData oldState = null;
	private PrintTableCellActions cells = null;
	private PrintCell cell = null;

	public CellPropertyCmd(PrintTable pTable, CellFormatData pPropState) {
		this.table = pTable;
		cells = new PrintTableCellActions(this.table);
		this.newState = pPropState;
		IntPair2 pos = this.table.getSelectedPrintCell().getPosition();
		cell = cells.cellOf(pos);

		// Taken here rather than in doCmd, so undo restores the values the cell had when the
		// command was built.
		this.oldState = new CellFormatData(cell.getData());

	}

	@Override
	public final boolean doCmd() {
		this.applyState(newState);
		return true;
	}

	@Override
	public final void undoCmd() {
		this.applyState(oldState);
	}

	private void applyState(CellFormatData pState) {
		PrintData pData = cell.getData();
		// Reset runs before any setter, so the setters below write over the reset data rather than
		// over the cell's prior values.
		pData.reset();
		
		pData.setCellname(pState.cellName);
		pData.setCelltype(pState.cellType);
		pData.setOverText(pState.overText);
		pData.setFillprint(pState.fillPrint);
		pData.setHorzlock(pState.horzLock);
		pData.setPrintQRCode(pState.extraFlag);
		pData.setMergesame(pState.mergeSame);

		// Only the fields that belong to the state's cell type are copied; a type outside the
		// listed cases copies none of them.
		switch (pState.cellType) {
		case 1:
			pData.setSysinfotype(pState.sysInfoType);
			break;
		case 2:
			pData.setFieldkey(pState.fieldKey);
			break;
		case 3:
			pData.setFormulakey(pState.formulaKey);
			pData.setFormulacaption(pState.formulaCaption);
			break;
		case 4:
			pData.setBmpFile(pState.bmpFile);
			break;
		case 5:
			pData.setPicField(pState.picField);
			pData.setFieldkey(pState.fieldKey);
		case 7:
			pData.setFormulakey(pState.formulaKey);
			pData.setFormulacaption(pState.formulaCaption);
			break;
		case 6:
			pData.setSrcfieldkey(pState.srcFieldKey );
			pData.setTgtfieldkey(pState.tgtFieldKey);
			pData.setFormulakey(pState.formulaKey);
			pData.setBreakLineRule(pState.breakLineRule);
			break;
		}
		
		pData.setBackimage(pState.backImage);
		pData.setVisible(pState.visible);
		pData.setLinkwidthnext(pState.linkWidthNext);
	}

}
