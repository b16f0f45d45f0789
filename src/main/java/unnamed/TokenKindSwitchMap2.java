/*
 * A table indexed by MemberKind ordinals that gives switch case numbers 1, 2 and 3 for FIELD,
 * METHOD and KEYWORD. Every other slot stays 0.
 */
package unnamed;

// Maps TokenKind constants to the case numbers used by switch statements.
final class TokenKindSwitchMap2 {
   static final int[] $SwitchMap$unnamed$TokenKind = new int[MemberKind.copyValues().length];

   static {
      // Catching NoSuchFieldError means a missing constant leaves its slot at 0 instead of failing
      // class initialization.
      try {
         $SwitchMap$unnamed$TokenKind[MemberKind.FIELD.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$unnamed$TokenKind[MemberKind.METHOD.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$unnamed$TokenKind[MemberKind.KEYWORD.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

   }
}
