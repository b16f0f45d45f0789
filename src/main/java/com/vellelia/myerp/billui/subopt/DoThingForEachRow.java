/*
 * Runs one formula on every data row of a grid, making each row active before evaluating.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.ArrayList;

public class DoThingForEachRow
implements SubOpt {
    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        BillViewer ui = context.getBillViewer();
        int nFirstRow = ui.getFirstDataRow();
        ArrayList<String> sParas = StringUtil.sPlitSparse(opt.getParas());
        // The first parameter is the grid index, where blank means the active grid; the second is
        // the formula.
        int nGrid = StringUtil.isBlankOrNull(sParas.get(0)) ? ui.getActiveGrid() : VariantConvertor.toInt(sParas.get(0));
        String sFormula = VariantConvertor.toString(sParas.get(1));
        ui.setActiveGrid(nGrid);
        // The last row is re-read on each pass, so rows the formula adds or removes move the
        // bound; non-formula text is skipped, yet each row still becomes active.
        for (int nRow = nFirstRow; nRow <= ui.getLastDataRow(); ++nRow) {
            ui.setActiveRow(nRow);
            if (!BillNormal.IsFormula(sFormula)) continue;
            ui.evaluateUIExp(sFormula.substring(1));
        }
    }
}
