/*
 * Builds a lookup array that gives each ExceptionType constant's ordinal a fixed case number
 * (NoParticipator 1, NoRoute 2, All 3), so a switch over the enum can index it; any ordinal not
 * listed stays 0.
 */
package unnamed;

import com.vellelia.myerp.workflow.model.enums.ExceptionType;

final class ExceptionTypeSwitchMap
{
    /**
     * Sized from values().length so every ordinal of the enum is a valid index.
     */
    static final int[] $SwitchMap$com$vellelia$myerp$workflow$model$enums$ExceptionType = new int[ExceptionType.values().length];

    ExceptionTypeSwitchMap()
    {
        super();
    }

    static
    {
        try
        {
            // Each assignment has its own try, so a NoSuchFieldError for one constant leaves only
            // that entry at 0 while the other entries are still filled.
            $SwitchMap$com$vellelia$myerp$workflow$model$enums$ExceptionType[ExceptionType.NoParticipator.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$vellelia$myerp$workflow$model$enums$ExceptionType[ExceptionType.NoRoute.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$vellelia$myerp$workflow$model$enums$ExceptionType[ExceptionType.All.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
