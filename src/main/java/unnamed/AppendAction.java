package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.AppendInfoData;
import com.vellelia.myerp.printvo.AppendInfoFormat;
import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintTable;

/**
 * Undoable change of an append item to the values confirmed in its dialog.
 */
final class AppendAction implements IPrintCmd {
	private PrintTable table;
	private AppendInfo appendInfo;
	private AppendInfoSettings newValues;
	private AppendInfoSettings oldValues;

	AppendAction(PrintTable table, AppendInfo appendInfo, AppendInfoSettings values) {
		this.table = table;
		this.appendInfo = appendInfo;
		this.newValues = values;
		// The current values are taken now, so undo restores the item as the dialog found it.
		AppendInfoData data = appendInfo.ensureData();
		AppendInfoFormat format = appendInfo.ensureFormat();
		this.oldValues = new AppendInfoSettings();
		this.oldValues.text = data.getText();
		this.oldValues.formula = data.getFormula();
		this.oldValues.key = data.getAppendKey();
		this.oldValues.wrap = format.getWraptext();
		this.oldValues.fill = data.getFillprint();
		this.oldValues.priorDraw = appendInfo.getPriortabledraw();
	}

	@Override
	public final boolean doCmd() {
		apply(this.newValues);
		return true;
	}

	@Override
	public final void undoCmd() {
		apply(this.oldValues);
	}

	private void apply(AppendInfoSettings values) {
		AppendInfoData data = this.appendInfo.ensureData();
		AppendInfoFormat format = this.appendInfo.ensureFormat();
		if (values.text != null) {
			data.setText(values.text);
		}
		if (values.formula != null) {
			data.setFormula(values.formula);
		}
		if (values.key != null) {
			data.setAppendKey(values.key);
		}
		if (values.wrap != null) {
			format.setWraptext(values.wrap);
		}
		if (values.fill != null) {
			data.setFillprint(values.fill);
		}
		if (values.priorDraw != null) {
			this.appendInfo.setPriortabledraw(values.priorDraw);
		}
		// The wrapped height depends on text and wrapping, so it is measured again at the next paint.
		this.appendInfo.setWrapTextHeight(-1);
		this.table.fireTableSizeChanged();
	}
}
