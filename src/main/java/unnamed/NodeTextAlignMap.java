/*
 * Maps each NodeTextAlign ordinal to a fixed case number, 1 to 6 for Left, Center, Right, Top,
 * VCenter and Bottom, so a switch over the enum can index the array. It has one slot per constant,
 * and constants not listed keep 0. Each assignment has its own try, so a constant missing at run
 * time throws NoSuchFieldError only for its own entry; that error is caught and the other entries
 * are still filled.
 */
package unnamed;

import com.vellelia.myerp.workflow.model.enums.NodeTextAlign;

public final class NodeTextAlignMap
{
    public static final int[] $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeTextAlign = new int[NodeTextAlign.values().length];

    static {
        try {
            $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeTextAlign[NodeTextAlign.Left.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeTextAlign[NodeTextAlign.Center.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeTextAlign[NodeTextAlign.Right.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeTextAlign[NodeTextAlign.Top.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeTextAlign[NodeTextAlign.VCenter.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeTextAlign[NodeTextAlign.Bottom.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
