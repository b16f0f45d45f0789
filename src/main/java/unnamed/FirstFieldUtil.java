package unnamed;

public final class FirstFieldUtil {
   public static String firstFieldOf(ConnectorEdge edge) {
      String text = edge.getText();

      return firstFieldOfText(text);
   }

   // returns the part before the first comma, or "" when there is none
   public static String firstFieldOfText(String text) {
      if (text != null && !text.isEmpty()) {
         // 44 is the comma character. For example, "Amount,2" gives "Amount", while "Amount" alone
         // gives "".
         int index = text.indexOf(44);
         if (index == -1) {
            return "";
         } else {
            String fieldKey = text.substring(0, index);

            return fieldKey;
         }
      } else {
         return "";
      }
   }
}
