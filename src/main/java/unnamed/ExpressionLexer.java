/*
 * Table-driven scanner that turns a filter expression into java_cup Symbols. Words are returned
 * either as the keywords and, or and like, matched case-insensitively, or as plain words, and
 * quoted text is returned without its quotes. The constructor first URL-encodes the inside of each
 * quoted literal, leaving only ASCII there, and text() URL-decodes every matched token, so
 * literals come back as written. next_token runs the state machine over a growable buffer, keeps
 * the longest accepted match and rewinds to its end. It then returns a Symbol or drops the match
 * and scans again, and it returns null once input is used up.
 */
package unnamed;

import com.vellelia.myerp.exception.BKException;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

public final class ExpressionLexer implements Scanner {
   /**
    * Buffer cursors: bufferIndex is the next char to read, bufferRead the count of valid chars,
    * bufferStart the current token's first char and bufferEnd the end of the longest accepted
    * match so far.
    */
   private int bufferIndex;
   private int bufferRead;
   private int bufferStart;
   private int bufferEnd;
   private char[] buffer;
   /**
    * Chars consumed before the current token; used as each Symbol's left position, counted in the
    * encoded text rather than the original expression.
    */
   private int charCount;
   /**
    * When true, the next scan feeds the begin-of-line marker 256 before reading any char; it
    * starts true and is recomputed after each match.
    */
   private boolean atLineStart;
   private int lexicalState;
   private Reader reader;
   private static String encoding = "UTF-8";
   private final int[] stateStarts = new int[]{0};
   private String[] errorMessages = new String[]{"Error: Internal error.\n", "Error: Unmatched input.\n"};
   /**
    * A state accepts when its flag is nonzero; flag bit 2 makes next_token trim a trailing line
    * break from the match.
    */
   private int[] acceptFlags = new int[]{0, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 0, 4, 0, 0};
   /**
    * Every input char, plus the markers 256 and 257, maps to a column here; rowMap picks a state's
    * row in transitions, where -1 means no move.
    */
   private int[] charMap = unpackTable(1, 258, "3:8,4:2,1,3:2,1,3:18,4,3:6,2,11,12,3:3,5,8,3,7,6:9,3:2,14,13,15,3:2,9:26,3:4,10,3,9:26,3:133,0:2")[0];
   private int[] rowMap = unpackTable(1, 19, "0,1,2,3,4,1:3,5,6,7,8,1:3,9,10,11,10")[0];
   private int[][] transitions = unpackTable(12, 16, "1,2,15,-1,2,17,3,16,-1,4,-1,5,6,7,8,9,-1:17,2,-1:2,2,-1:17,3:2,11,-1:13,4:2,-1,4:2,-1:18,12,-1,13,-1:13,14,-1:4,15,-1:19,11:2,-1:10,10,15:13,-1:8,11,-1:13,3,18,-1:8");

   public ExpressionLexer(String expression) {
      this();

      try {
         String source;
         // A null expression becomes empty input, so the first next_token call returns null.
         if(expression == null) {
            source = "";
         } else {
            // the content of every quoted literal is URL-encoded so the lexer sees it as one token
            String encoded = "";
            Stack stack = new Stack();
            int openQuote = -1;
            int lastClose = -1;

            for(int index = 0; index < expression.length(); ++index) {
               switch(expression.charAt(index)) {
               case '\'':
                  // a doubled quote is an escaped quote, not a delimiter
                  if(index < expression.length() - 1 && expression.charAt(index + 1) == 39) {
                     ++index;
                     break;
                  }

                  // A quote with nothing pending opens a literal; the next lone quote pops it and
                  // closes that literal.
                  if(stack.isEmpty()) {
                     stack.push(index);
                     break;
                  }

                  if(!stack.isEmpty()) {
                     openQuote = (Integer)stack.pop();
                  }

                  if(stack.isEmpty() && openQuote != -1) {
                     int previousClose = lastClose;
                     lastClose = index;
                     // Example: for name = 'a b' the text between the quotes encodes to a+b,
                     // giving name = 'a+b'. The plain text since the previous close is copied in
                     // front of it unchanged.
                     String literal = URLEncoder.encode("" + expression.substring(openQuote + 1, lastClose), encoding);
                     String quoted = "\'" + literal + "\'";
                     encoded = encoded + expression.substring(previousClose + 1, openQuote) + quoted;
                     openQuote = -1;
                  }
                  break;
               default:
               }
            }

            // Appends everything after the last closed literal, including an unclosed quote and
            // its text, which stay unencoded.
            source = encoded + expression.substring(lastClose + 1, expression.length());
         }

         StringReader stringReader = new StringReader(source);
         this.reader = new BufferedReader(stringReader, 256);
      } catch (Throwable e) {
         // Any failure here, such as URLEncoder rejecting the encoding name, is wrapped by
         // BKException.dealEx.
         throw BKException.dealEx(e);
      }
   }

   private ExpressionLexer() {
      // Starts with a 128-char buffer, which next_token doubles when a token outgrows it.
      this.buffer = new char[128];
      this.bufferRead = 0;
      this.bufferIndex = 0;
      this.bufferStart = 0;
      this.bufferEnd = 0;
      this.charCount = 0;
      this.atLineStart = true;
      this.lexicalState = 0;
   }

   private void markStart() {
      // Because bufferIndex was rewound to the previous match's end, this adds exactly the
      // previous token's length to charCount.
      this.charCount += this.bufferIndex - this.bufferStart;
      this.bufferStart = this.bufferIndex;
   }

   private void markEnd() {
      this.bufferEnd = this.bufferIndex;
   }

   private String text() {
      try {
         // Every token is URL-decoded, which restores encoded literal contents; if the encoding is
         // unsupported, the raw chars are returned.
         return URLDecoder.decode(new String(this.buffer, this.bufferStart, this.bufferEnd - this.bufferStart), encoding);
      } catch (UnsupportedEncodingException e) {
         return new String(this.buffer, this.bufferStart, this.bufferEnd - this.bufferStart);
      }
   }

   // unpacks a run-length encoded table: "value" or "value:count", separated by commas
   private static int[][] unpackTable(int rows, int columns, String packed) {
      // repeat carries across row boundaries, so a run may span rows; for a 1x3 table, "3:2,1"
      // gives 3, 3, 1.
      int repeat = 0;
      int value = 0;
      int[][] table = new int[rows][columns];

      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            if(repeat != 0) {
               table[row][column] = value;
               --repeat;
            } else {
               int separator;
               String entry;
               // 44 is the comma and 58 the colon. With no comma left the whole remainder is the
               // entry, and substring(0) keeps it in place.
               if((separator = packed.indexOf(44)) == -1) {
                  entry = packed;
               } else {
                  entry = packed.substring(0, separator);
               }

               packed = packed.substring(separator + 1);
               if((separator = entry.indexOf(58)) == -1) {
                  table[row][column] = Integer.parseInt(entry);
               } else {
                  repeat = Integer.parseInt(entry.substring(separator + 1));
                  value = Integer.parseInt(entry.substring(0, separator));
                  table[row][column] = value;
                  --repeat;
               }
            }
         }
      }

      return table;
   }

   public final Symbol next_token() {
      try {
         int state = this.stateStarts[0];
         int lastAccept = -1;
         boolean initial = true;
         this.markStart();
         if(this.acceptFlags[state] != 0) {
            lastAccept = state;
            this.markEnd();
         }

         while(true) {
            // 256 marks the beginning of a line, 257 the end of input
            char next;
            if(initial && this.atLineStart) {
               next = 256;
            } else {
               readChar: {
                  if(this.bufferIndex >= this.bufferRead) {
                     // When the buffer is exhausted, the chars from bufferStart on are shifted to
                     // the front, which keeps the current token and frees room; the other cursors
                     // move by the same amount.
                     if(this.bufferStart != 0) {
                        int from = this.bufferStart;

                        int to;
                        for(to = 0; from < this.bufferRead; ++to) {
                           this.buffer[to] = this.buffer[from];
                           ++from;
                        }

                        this.bufferEnd -= this.bufferStart;
                        this.bufferStart = 0;
                        this.bufferRead = to;
                        this.bufferIndex = to;
                        int count = this.reader.read(this.buffer, this.bufferRead, this.buffer.length - this.bufferRead);
                        if(-1 == count) {
                           next = 257;
                           break readChar;
                        }

                        this.bufferRead += count;
                     }

                     // If there is still no data, the buffer is doubled when full and reading
                     // repeats until chars arrive or the reader returns -1, which is fed as the
                     // end marker 257.
                     while(this.bufferIndex >= this.bufferRead) {
                        if(this.bufferIndex >= this.buffer.length) {
                           char[] oldBuffer = this.buffer;
                           char[] newBuffer = new char[2 * oldBuffer.length];

                           for(int copied = 0; copied < oldBuffer.length; ++copied) {
                              newBuffer[copied] = oldBuffer[copied];
                           }

                           this.buffer = newBuffer;
                        }

                        int count = this.reader.read(this.buffer, this.bufferRead, this.buffer.length - this.bufferRead);
                        if(-1 == count) {
                           next = 257;
                           break readChar;
                        }

                        this.bufferRead += count;
                     }
                  }

                  next = this.buffer[this.bufferIndex++];
               }
            }

            int nextState;
            try {
               // Input chars must lie below 258 to index charMap; any other char makes this lookup
               // throw, and the error is wrapped by BKException.dealEx.
               nextState = this.transitions[this.rowMap[state]][this.charMap[next]];
            } catch (Throwable e) {
               throw BKException.dealEx(e);
            }

            // End of input before any char of a new token ends the stream with null. At end of
            // input in mid-token, the longest match is still emitted, and the next call meets the
            // end again.
            if(257 == next && initial) {
               return null;
            }

            // Keeps moving while a transition exists, remembering the last accepting state and
            // where it ended.
            if(-1 != nextState) {
               state = nextState;
               initial = false;
               if(this.acceptFlags[state] != 0) {
                  lastAccept = state;
                  this.markEnd();
               }
               continue;
            }

            // No accepting state was reached, so the input cannot be split into tokens; this Error
            // leaves next_token through sneakyThrow unchanged.
            if(-1 == lastAccept) {
               throw new Error("Lexical Error: Unmatched Input.");
            }

            if(0 != (2 & this.acceptFlags[lastAccept])) {
               if(this.bufferEnd > this.bufferStart && '\n' == this.buffer[this.bufferEnd - 1]) {
                  --this.bufferEnd;
               }

               if(this.bufferEnd > this.bufferStart && '\r' == this.buffer[this.bufferEnd - 1]) {
                  --this.bufferEnd;
               }
            }

            // Rewinds past any chars read beyond the accepted match, so the next token starts
            // right after it.
            this.bufferIndex = this.bufferEnd;
            this.atLineStart = this.bufferEnd > this.bufferStart
                  && ('\r' == this.buffer[this.bufferEnd - 1] || '\n' == this.buffer[this.bufferEnd - 1]
                  || '\u07ec' == this.buffer[this.bufferEnd - 1] || '\u07ed' == this.buffer[this.bufferEnd - 1]);
            // For cases -16 to -1, 1 and 2 nothing is returned, so the match is dropped and
            // scanning restarts. The other cases build a Symbol of a fixed type with charCount as
            // its left position and 0 as its right.
            switch(lastAccept) {
            case -16:
            case -15:
            case -14:
            case -13:
            case -12:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 2:
               break;
            case 3:
               return new Symbol(15, this.charCount, 0, this.text());
            case 4:
               String word;
               int tokenType = 14;
               // Example: AND gives type 8, Or type 9 and LIKE type 10; any other word is type 14
               // with its text as value.
               if((word = this.text()).equalsIgnoreCase("and")) {
                  tokenType = 8;
               } else if(word.equalsIgnoreCase("or")) {
                  tokenType = 9;
               } else if(word.equalsIgnoreCase("like")) {
                  tokenType = 10;
               }

               return new Symbol(tokenType, this.charCount, 0, word);
            case 5:
               return new Symbol(11, this.charCount, 0);
            case 6:
               return new Symbol(12, this.charCount, 0);
            case 7:
               return new Symbol(2, this.charCount, 0);
            case 8:
               return new Symbol(6, this.charCount, 0);
            case 9:
               return new Symbol(4, this.charCount, 0);
            case 10:
               // Drops the surrounding quotes and undoubles inner quotes. The text is already URL-decoded.
               String literal = this.text().substring(1, this.text().length() - 1).replace("''", "'");
               return new Symbol(13, this.charCount, 0, literal);
            case 11:
               return new Symbol(16, this.charCount, 0, this.text());
            case 12:
               return new Symbol(7, this.charCount, 0);
            case 13:
               return new Symbol(3, this.charCount, 0);
            case 14:
               return new Symbol(5, this.charCount, 0);
            case 16:
               return new Symbol(15, this.charCount, 0, this.text());
            default:
               // An accepting state with no case prints the internal error message, and scanning
               // goes on with the next token.
               System.out.print(this.errorMessages[0]);
               System.out.flush();
            }

            initial = true;
            state = this.stateStarts[0];
            lastAccept = -1;
            this.markStart();
            if(this.acceptFlags[state] != 0) {
               lastAccept = state;
               this.markEnd();
            }
         }
      } catch (Throwable e) {
         // Any throwable leaves unchanged, so a checked one escapes although next_token declares
         // none.
         throw sneakyThrow(e);
      }
   }

   // rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so nothing is checked at run time and the original throwable is
      // thrown; the return type only lets callers write throw sneakyThrow(e).
      throw (T) thrown;
   }
}
