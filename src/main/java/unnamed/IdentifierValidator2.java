/*
 * Two validators return null when a name is acceptable and otherwise return one of their fixed
 * error messages; the length message is checked first, then the format message.
 */
package unnamed;

public final class IdentifierValidator2 {
   /**
    * Rejects null or empty input and names over 50 chars. The first char must be an ASCII letter,
    * and later ones ASCII letters, digits, '_' or '@', so "a_1@" yields null while "1abc" yields
    * the format message.
    */
   public static String validateIdentifier(String identifier) {
      String message = "\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u4e14\u5fc5\u987b\u4ee5\u5b57\u6bcd\u5f00\u5934,\u540e\u63a5\u5b57\u6bcd,\u6570\u5b57\u6216\u8005\u4e0b\u5212\u7ebf!";
      String error = null;
      if (identifier != null && !identifier.isEmpty()) {
         if (identifier.length() > 50) {
            error = "\u6807\u8bc6\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc750!";
         } else {
            boolean valid = true;
            char firstChar = identifier.charAt(0);
            valid = 'A' <= firstChar && firstChar <= 'Z' || 'a' <= firstChar && firstChar <= 'z';
            int length = identifier.length();

            for(int i = 1; i < length; ++i) {
               char ch = identifier.charAt(i);
               // Character.isDigit also accepts non-ASCII digits, unlike the ASCII-only letter
               // ranges.
               if (!('A' <= ch && ch <= 'Z') && !('a' <= ch && ch <= 'z') && !Character.isDigit(ch) && ch != '_' && ch != '@') {
                  valid = false;
               }
            }

            if (!valid) {
               error = message;
            }
         }
      } else {
         error = message;
      }

      return error;
   }

   /**
    * Null or empty input passes with null. The limit is 30 chars, the first char may be any
    * Unicode letter, and '@' is not accepted after it.
    */
   public static String validateDbFieldName(String identifier) {
      String message = "\u6570\u636e\u5e93\u5b57\u6bb5\u5fc5\u987b\u4ee5\u5b57\u6bcd\u5f00\u5934,\u540e\u63a5\u5b57\u6bcd,\u6570\u5b57\u6216\u8005\u4e0b\u5212\u7ebf!";
      String error = null;
      if (identifier != null && !identifier.isEmpty()) {
         if (identifier.length() > 30) {
            error = "\u6570\u636e\u5e93\u5b57\u6bb5\u6807\u8bc6\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc730!";
         } else {
            boolean valid = true;
            if (!Character.isLetter(identifier.charAt(0))) {
               valid = false;
            }

            int length = identifier.length();

            for(int i = 1; i < length; ++i) {
               char ch = identifier.charAt(i);
               if (!('A' <= ch && ch <= 'Z') && !('a' <= ch && ch <= 'z') && !Character.isDigit(ch) && ch != '_') {
                  valid = false;
               }
            }

            if (!valid) {
               error = message;
            }
         }
      } else {
         error = null;
      }

      return error;
   }
}
