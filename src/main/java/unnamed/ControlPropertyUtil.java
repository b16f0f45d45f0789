/*
 * Builds property lists for unit types and wraps long captions in HTML. Lists are assembled into
 * new ArrayLists, except the chart list from getCombinedProperties, which is returned as the unit
 * type gave it. maxLineLength sets the wrap width used by wrapTextAsHtml.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IUnitType;

import java.util.ArrayList;

public final class ControlPropertyUtil {
   private static int maxLineLength = 30;

   @SuppressWarnings({ "cast", "unchecked", "rawtypes" })
   public static ArrayList copyControlProperties(IUnitType unitType) {
      ArrayList propertyList = new ArrayList();
      // Takes the lite variant of the type's properties.
      ArrayList copyProperties = unitType.getControlProperties(false, true);
      propertyList.addAll(copyProperties);
      return (ArrayList)propertyList;
   }

   @SuppressWarnings({ "unchecked", "rawtypes" })
   public static ArrayList getCombinedProperties(IUnitType unitType) {
      ArrayList propertyList = new ArrayList();
      boolean isChartType = unitType instanceof ChartControlType;
      // Chart types get only their own edit properties. Every other type gets grid, then its own,
      // then formula properties in that order, with duplicates kept.
      if (isChartType) {
         ArrayList chartProperties = unitType.getControlProperties(false, false);
         return chartProperties;
      } else {
         propertyList.addAll(EControlProperty.gridPropertyList);
         propertyList.addAll(unitType.getControlProperties(false, false));
         propertyList.addAll(EControlProperty.formulaPropertyList);
         return propertyList;
      }
   }

   @SuppressWarnings({ "unchecked", "rawtypes" })
   public static ArrayList getBaseProperties() {
      ArrayList propertyList = new ArrayList();
      propertyList.addAll(EControlProperty.gridHeaderPropertyList);
      return propertyList;
   }

   // Breaks long text into HTML lines of at most maxLineLength characters.
   public static String wrapTextAsHtml(String text) {
      // A null input gives an empty string; text of up to 30 characters is returned unchanged,
      // without html tags.
      if (text == null) {
         return "";
      } else {
         int textLength = text.length();
         if (textLength <= maxLineLength) {
            return text;
         } else {
            // For 65 characters: 65/30 is 2 with remainder 5, giving 3 lines. The loop emits
            // characters 0–29 and 30–59, each followed by <br>, and the last slice takes 60–64.
            int lineCount = textLength / maxLineLength;
            if (textLength % maxLineLength > 0) {
               ++lineCount;
            }

            String wrappedText = "<html>";

            int i;
            for (i = 0; i < lineCount - 1; ++i) {
               String lineText = text.substring(i * maxLineLength, i * maxLineLength + maxLineLength);
               wrappedText = wrappedText + lineText + "<br>";
            }

            // After the loop i equals lineCount - 1, so this slice runs to the end of the text and
            // gets no <br>.
            wrappedText = wrappedText + text.substring(i * maxLineLength, textLength) + "</html>";
            return wrappedText;
         }
      }
   }
}
