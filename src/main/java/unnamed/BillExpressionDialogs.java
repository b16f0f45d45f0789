/*
 * Picks between two bill designer back ends using DataConstant.isNewDesigner and builds an
 * expression input dialog from whichever one is active. The metadata and resource resolver getters
 * test the same flag, so createExpressionDialog always passes a matching pair into the expression
 * parameter it builds. It then gives the dialog the window that encloses the given component as
 * its owner.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.billui.itemui.ExpressionInput.IExpressionParameter;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.uicontroldesign.base.CurrentBillExpressionPara;

import java.awt.Component;
import java.awt.Window;
import java.io.IOException;

import javax.swing.SwingUtilities;

public final class BillExpressionDialogs {

    public BillExpressionDialogs() {
    }

    public static BillMetaData getBillMetaData() {
        if (DataConstant.isNewDesigner) {
            return BillUIHelp.getBillMetaData();
        } else {
            return BillDesignSetting.getMetaData();
        }
    }

    public static IMetaResourceResolver getMetaResourceResolver() {
        if (DataConstant.isNewDesigner) {
            return com.vellelia.myerp.uicontroldesign.base.BillDesignSetting.getAllmenuResourceResolver();
        } else {
            return BillDesignSetting.getResourceResolver();
        }
    }

    public static ExpressionInputDialog createExpressionDialog(Component component, String name) throws IOException {
        IExpressionParameter expressionParameter = null;
        if (DataConstant.isNewDesigner) {
            // Both branches pass an empty string and null as the second and third arguments; only
            // the parameter class differs between the designers.
            expressionParameter = new CurrentBillExpressionPara(getBillMetaData(), "", null, getMetaResourceResolver());
        } else {
            expressionParameter = new com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara(getBillMetaData(), "", null, getMetaResourceResolver());
        }
        // getAncestorOfClass returns null when the component is not inside any window, so the
        // dialog is then built with a null owner.
        Window ancestorWindow = (Window) SwingUtilities.getAncestorOfClass(Window.class, component);
        ExpressionInputDialog attributeDlg = new ExpressionInputDialog(ancestorWindow, name, expressionParameter);
        return attributeDlg;
    }
}
