/*
 * Expression function that parses its four arguments and forwards them to the PlanDiagramPanel in
 * slot 1 of the evaluation context, returning that panel's fillByPercentRange result.
 */
package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;

import java.awt.Color;

final class FillByPercentRangeFunction implements IBaseUIFunctionImpl
{
  private FillByPercentRangeFunction(UIFunctionRegistry2 registry)
  {
  }

  public final Object eval(UIExpContext context, String name, Object[] args)
  {
    double percentStart = Double.parseDouble(args[0].toString());
    double percentEnd = Double.parseDouble(args[1].toString());
    // The third argument is an "r,g,b" string; for example "255,0,0" is passed on as new
    // Color(255,0,0).getRGB(). If fewer than three parts are given, the missing components stay 0.
    String[] rgbParts = args[2].toString().split(",");
    int[] rgb = new int[3];
    for (int i = 0; i < rgbParts.length; i++)
      rgb[i] = Integer.parseInt(rgbParts[i]);
    boolean isEquals = Boolean.parseBoolean(args[3].toString());
    PlanDiagramPanel panel = (PlanDiagramPanel)context.getContext(1);
    return panel.fillByPercentRange(percentStart, percentEnd, new Color(rgb[0], rgb[1], rgb[2]).getRGB(), isEquals);
  }

  FillByPercentRangeFunction(UIFunctionRegistry2 registry, byte accessMarker)
  {
    this(registry);
  }
}
