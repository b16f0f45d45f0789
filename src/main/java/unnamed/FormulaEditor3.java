/*
 * Adapts the expression input dialog to IFormulaEdit. show opens the dialog for a key and a field
 * collection, then records whether the user affirmed and, if so, the expression entered. isAffirm
 * and getFormula report the outcome of the latest show.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.common.IMetaResourceResolver;

import java.awt.Frame;
import java.io.IOException;

public final class FormulaEditor3 implements IFormulaEdit
{
    private boolean affirmed;
    private String  formula;

    public FormulaEditor3( IMetaResourceResolver resolver )
    {
        this.affirmed = false;
        this.formula  = "";
    }

    @Override
    public final void setResourceResolver( IMetaResourceResolver resolver )
    {

    }

    @Override
    public final void show( Frame frame, String key, String text1, String text2, Object fields, String title ) throws IOException
    {
        CurrentBillExpressionPara para;
        // fields must be a BillMetaFieldCollection or the cast throws; the metadata and resolver
        // come from BillDesignSetting.
        ExpressionInputDialog dialog = new ExpressionInputDialog( frame, title, para = new CurrentBillExpressionPara( BillDesignSetting.getMetaData(), key, (BillMetaFieldCollection)fields, BillDesignSetting.getResourceResolver() ) );
        // The outcome is read as soon as the dialog constructor returns.
        this.affirmed = dialog.isAffirm();
        // When the dialog is not affirmed, the previous formula, initially empty, stays in place.
        if( this.affirmed )
        {
            this.formula = dialog.getExpression();
        }
    }

    @Override
    public final boolean isAffirm()
    {
        return this.affirmed;
    }

    @Override
    public final String getFormula()
    {
        return this.formula;
    }
}
