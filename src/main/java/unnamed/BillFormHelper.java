/*
 * Static helpers that push JSON-held UI state into a BillViewer. applyPanelVisibility walks a tree
 * of form panels and shows, hides or folds them using flags keyed by lower-cased panel names.
 * setCellValues and setGridCells write values into a grid model through the private setCell. Both
 * grid writers pair a list of column indexes with a parallel array of values by position, so the
 * two must be in the same order.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IUIOptComponent;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.datatype.VarUtil;

import java.util.ArrayList;
import java.util.Iterator;

import lombok.SneakyThrows;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class BillFormHelper {

	public static String getOptKey(IUIOptComponent component) {
		return component.getOptKey();
	}

	@SneakyThrows
	public static void applyPanelVisibility(BillViewer v, IBillFormPanel oPanel, JSONObject oItem) {

		// The loop follows each panel's second branch in place and recurses into its first branch,
		// so both halves of every split are visited.
		while (oPanel != null) {

			// For a split panel only one side is folded: the first if its flag is false, otherwise
			// the second if its flag is false.
			if (oPanel.isSplitted()) {

				if (!VarUtil.toBool(oItem.get(oPanel.first().getPanelName().toLowerCase()))) {

					oPanel.foldFirstPanel(false);

				} else if (!VarUtil.toBool(oItem.get(oPanel.second().getPanelName().toLowerCase()))) {

					oPanel.foldSecondPanel(false);

				}

			} else {
				if (VarUtil.toBool(oItem.get(oPanel.getPanelName().toLowerCase()))) {
					// changePanelVisible is only notified when setPanelVisible returns true.
					if (oPanel.setPanelVisible(true)) {
						v.getBillUIForm().changePanelVisible(oPanel.getPanelName());
					}
				} else {
					if (oPanel.isPanelVisible()) {
						oPanel.setPanelVisible(false);
						v.getBillUIForm().changePanelVisible(oPanel.getPanelName());
					}
					// A hidden unsplit panel ends the walk, so neither its first child nor its
					// second branch is visited.
					break;
				}
			}

			applyPanelVisibility(v, oPanel.first(), oItem);

			oPanel = oPanel.second();
		}

	}

	/**
	 * The i-th column index is paired with oValues[i], so oValues needs at least as many entries
	 * as fieldArray, and each entry is cast to String. No caption is passed.
	 */
	public static void setCellValues(BillViewer v, int pos, int row, String[] oValues, ArrayList fieldArray) {

		int i = 0;
		for (Iterator iterator = fieldArray.iterator(); iterator.hasNext();) {
			int iCol = (Integer) iterator.next();

			Object oValue = oValues[i];

			// Each U+007F character in the value becomes ':' before it is written.
			setCell(v, pos, iCol, row, ((String) oValue).replace('\u007F', ':'), null);

			i++;
		}
	}

	/**
	 * Only the first len columns are used, and cols, oValues and oCaptions are all read at the
	 * same index i.
	 */
	public static void setGridCells(BillViewer v, int pos, ArrayList cols, int len, int row, JSONArray oValues,
			JSONArray oCaptions, boolean isFormula) {

		for (int i = 0; i < len; i++) {

			int iCol = ((Integer) cols.get(i)).intValue();

			BillMetaField bmf = v.getBillUIForm().getCellField(pos, row, iCol);

			// Cells with no field metadata and button cells are skipped, but i still advances, so
			// later columns stay aligned with their values and captions.
			if (bmf == null || bmf.getMetaUIGridCell().CellType == EGridColType.eGCT_BUTTON) {
				continue;
			}

			Object oValue = oValues.get(i);

			Object oCaption = oCaptions.get(i);

			setCell(v, pos, iCol, row, oValue, oCaption);

		}
	}

	@SneakyThrows
	private static void setCell(BillViewer v, int pos, int iCol, int row, Object oValue, Object oCaption) {

		// A JSONObject caption is turned into its string text before VarUtil.toString is applied.
		if (oCaption != null && oCaption instanceof JSONObject) {
			oCaption = oCaption.toString();
		}

		BillForm bf = v.getBillForm();

		BillFormTableModel2 bft = bf.getGridModel(pos);

		bft.setCellValue(row, iCol, oValue, VarUtil.toString(oCaption), false);
	}
}
