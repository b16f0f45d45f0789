/*
 * Splits a character stream into expression tokens and returns each as a NamedNode holding a kind
 * number, its text and its starting line and column. nextToken skips blanks and then picks a path
 * by the first character. Single-character operators are recorded at once. '<', '>' and n/N go
 * through a few hand-written lookahead steps. Every other character runs the table-driven
 * automaton in runStateMachine. Each path records the best match in matchedKind and matchedLength
 * and returns how many characters it read. nextToken then pushes back the surplus and either
 * builds the token or, for kinds whose bit is clear in specialTokenKinds, drops it and scans
 * again.
 */
package unnamed;

import com.vellelia.myerp.exp.ParserConstants;
import com.vellelia.myerp.exp.TokenMgrError;

import java.io.IOException;

/**
 * An instance keeps its scanning position and scratch arrays between calls, so each nextToken call
 * continues where the previous one stopped, after its lookahead was pushed back.
 */
public final class ExpressionTokenManager implements ParserConstants {
    /**
     * Four 64-bit words, one bit per high byte, used by inCharClass to decide whether a character
     * at or above 128 may start or continue an identifier (states 0, 32 and 156); characters in
     * the high-byte-159 block are looked up by their low byte in charClassBitsHigh instead.
     */
    private static long[] charClassBits;
    private static long[] charClassBitsHigh;

    static {
        long[] bits = {0L, -16384L, 2147483647L, 0L};
        charClassBits = bits;
        long[] highBits = {-1L, -1L, 274877906943L, 0L};
        charClassBitsHigh = highBits;
    }

    static {
        // These fields are declared further down without an initializer, so the values set here
        // remain; giving the declarations an initializer would overwrite them, because static
        // initializers and field initializers run in textual order.
        long[] bits = {-2L, -1L, -1L, -1L};
        followBits = bits;
        long[] highBits = {0L, 0L, -1L, -1L};
        followBitsHigh = highBits;
    }

    /**
     * Used by inCharClassAlt for characters at or above 128 inside the quoted literal, the code-7
     * delimited literal and both comment forms (states 34, 37, 80, 85, 87, 88); looked up by high
     * byte, except the zero-high-byte range, which uses followBitsHigh by low byte.
     */
    private static long[] followBits;
    private static long[] followBitsHigh;

    /**
     * Despite the name this holds automaton state numbers: addStateRange and addStateTable take an
     * inclusive start and end index into it, so indices 3 to 14 queue the twelve states 102, 103,
     * 104, 105, 92, 95, 107, 108, 109, 110, 97, 100 that follow a leading digit.
     */
    private static int[] tokenKinds;

    static {
        int[] states = {80, 81, 83, 102, 103, 104, 105, 92, 95, 107, 108, 109, 110, 97, 100, 79, 84, 2, 3, 18, 19, 6, 7, 15, 13, 16, 17, 23, 24, 25, 87, 89, 91, 92, 95, 96, 97, 100, 103, 92, 95, 106, 92, 95, 108, 97, 100, 111, 97, 100, 156, 157, 146, 148, 138, 139, 140, 131, 133, 134, 123, 125, 128, 115, 119, 66, 70, 74, 77, 59, 61, 62, 48, 52, 54, 56, 42, 45, 34, 35, 37, 38, 93, 94, 98, 99};
        tokenKinds = states;
    }

    /**
     * Indexed by token kind; a non-null entry is the fixed text createToken uses instead of asking
     * the stream, so kind 0 (end of input) gets an empty image and kinds 25 to 39 get their
     * operator text, while null kinds take their text from the stream. The array ends at index 39.
     */
    private static String[] literalImages;

    static {
        String[] images = {"", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "=", "<", ">", "<=", ">=", "<>", "&", "+", "-", "*", "/", "^", "(", ")", ","};
        literalImages = images;
    }

    /**
     * Bit set of the kinds nextToken returns, with kind k stored as bit k & 63 of word k >> 6.
     * Kinds whose bit is clear, such as the comment kinds 5 and 6, are read and then discarded.
     */
    private static long[] specialTokenKinds = new long[]{1099505280385L};
    /**
     * Per state, the stateGeneration in which it was last queued; addState compares against it so
     * that a state enters the list being built at most once per character.
     */
    private final int[] stateSeen = new int[158];
    /**
     * Two lists of 158 slots: one holds the states active on the current character and the other
     * is filled for the next one, and runStateMachine swaps the roles after every character.
     */
    private final int[] stateSet = new int[316];
    private CharInputStream charStream;
    /**
     * The last character read; it stays the lookahead after a match ends and is what the error
     * path reports as the offending character.
     */
    private char curChar;
    private int lexState = 0;
    /**
     * Write position in stateSet for the list being built; set to 158 at the start of a scan, so
     * the first list built goes into the upper half.
     */
    private int newStateCount;
    /**
     * Incremented once per character by runStateMachine, which also wraps it and resets stateSeen
     * before it reaches Integer.MAX_VALUE.
     */
    private int stateGeneration;
    /**
     * Zero-based index of the last character of the best match, not a count: a one-character match
     * stores 0, and nextToken pushes back readCount - matchedLength - 1 characters.
     */
    private int matchedLength;
    /**
     * Kind of the best match so far; Integer.MAX_VALUE means nothing matched, which nextToken
     * turns into a TokenMgrError.
     */
    private int matchedKind;

    /**
     * Called when a hand-written prefix path stops matching its fixed spelling, to choose where
     * the automaton resumes. state is the index of the last character consumed; if bit 17 is still
     * active, everything read so far is an identifier, so kind 20 is recorded and an identifier
     * state is returned. Otherwise -1 comes back, a state no case handles, and the automaton stops
     * on its first pass.
     */
    private final int resolveKind(int state, long activeBits) {
        switch (state) {
            case 0:
                // After one character the match stays at index 0 as nextToken set it, and 156 both
                // continues the identifier and follows further word spellings; bit 35 would
                // instead lead to the comment state 79 without recording a kind.
                if ((0x20000L & activeBits) != 0L) {
                    matchedKind = 20;
                    return 156;
                } else if ((0x800000000L & activeBits) != 0L)
                    return 79;
                return -1;
            case 1:
                // After two characters (index 1) both form an identifier, and state 32 continues
                // it.
                if ((0x20000L & activeBits) != 0L) {
                    matchedKind = 20;
                    matchedLength = 1;
                    return 32;
                }
                return -1;
            case 2:
                if ((0x20000L & activeBits) != 0L) {
                    matchedKind = 20;
                    matchedLength = 2;
                    return 32;
                }
                return -1;
            default:
                return -1;
        }
    }

    private final int advanceState(int current, long activeBits) {
        // Resumes the automaton with curChar at index current + 1. Example: after n then x,
        // current is 0, resolveKind records kind 20 at index 0 and returns 156, and the automaton
        // starts on x at position 1.
        return runStateMachine(resolveKind(current, activeBits), current + 1);
    }

    /**
     * Records a match ending at index length and returns length + 1, the number of characters
     * read; setMatch(0, 34) for '*' therefore reports one character read and leaves nothing to
     * push back.
     */
    private int setMatch(int length, int kind) {
        matchedKind = kind;
        matchedLength = length;
        return length + 1;
    }

    /**
     * Reads the second character for tokens that began with '<', '>' or n/N. activeBits holds one
     * bit per kind still possible: bits 28 and 30 after '<', bit 29 after '>', bit 17 after n/N.
     * The fallback kind was set by the caller (26 or 27) or is still Integer.MAX_VALUE for n/N.
     */
    private int scanOperator(long activeBits) {
        try {
            curChar = charStream.readChar();
        } catch (IOException ex) {
            // Input ended after the first character: for n/N resolveKind records that letter as an
            // identifier, and the 1 returned says one character was read.
            resolveKind(0, activeBits);
            return 1;
        }
        switch (curChar) {
            // '=' completes '<=' (kind 28) or '>=' (kind 29), depending on which bit the caller
            // passed.
            case 61:
                if ((0x10000000L & activeBits) != 0L)
                    return setMatch(1, 28);
                else if ((0x20000000L & activeBits) != 0L)
                    return setMatch(1, 29);
                break;
            // '>' after '<' forms '<>' (kind 30); after '>' bit 30 is absent, so the character
            // falls through to the automaton.
            case 62:
                if ((0x40000000L & activeBits) != 0L)
                    return setMatch(1, 30);
                break;
            // u or U continues the letter path; scanKeywordU itself checks whether bit 17 is still
            // active.
            case 117:
            case 85:
                return scanKeywordU(activeBits, 131072L);
            default:
                break;
        }
        // Any other second character: after '<' or '>', resolveKind gives -1, the automaton reads
        // nothing more and returns 2, and nextToken pushes one character back, leaving the
        // one-character operator; after n/N the text continues as an identifier.
        return advanceState(0, activeBits);
    }

    /**
     * Third-character step of the n, u, l, l path, with the case-insensitive spelling carried by
     * bit 17. If bit 17 was never active, as for '<' followed by u, the automaton resumes at index
     * 0.
     */
    private int scanKeywordU(long oldAccepts, long activeBits) {
        long newAccepts, reset;
        if ((newAccepts = oldAccepts & 0x20000L) == 0L)
            return advanceState(0, oldAccepts);
        else
            reset = newAccepts;
        try {
            curChar = charStream.readChar();
        } catch (IOException ex) {
            // Input ended after two letters: resolveKind(1) records them as a two-character
            // identifier, and 2 characters have been read.
            resolveKind(1, reset);
            return 2;
        }
        switch (curChar) {
            case 108:
            case 76:
                // l or L moves on to the last letter of the kind-17 word.
                return scanKeywordL(reset, 131072L);
            default:
                break;
        }
        // Any other third character makes the first two letters an identifier ending at index 1,
        // and the automaton continues from state 32 with that character at index 2.
        return advanceState(1, reset);
    }

    /**
     * Fourth-character step; only a final l or L completes kind 17, with its last character at
     * index 3.
     */
    private int scanKeywordL(long oldAccepts, long activeBits) {
        long newAccepts, toScan;
        if ((newAccepts = oldAccepts & 0x20000L) == 0L)
            return advanceState(1, oldAccepts);
        else
            toScan = newAccepts;
        try {
            curChar = charStream.readChar();
        } catch (IOException ex) {
            // Input ended after three letters: they are recorded as a kind-20 identifier ending at
            // index 2, and 3 characters have been read.
            resolveKind(2, toScan);
            return 3;
        }
        switch (curChar) {
            case 108:
            case 76:
                // Kind 17 is recorded and jumpToState keeps scanning identifier characters from
                // state 32. A later acceptance replaces the match, so the four letters followed by
                // x become one kind-20 token, while the four letters followed by a space stay kind
                // 17.
                if ((toScan & 0x20000L) != 0L)
                    return jumpToState(3, 17, 32);
                break;
            default:
                break;
        }
        // A different fourth character leaves the first three letters as an identifier ending at
        // index 2, and the automaton continues with the fourth character at index 3.
        return advanceState(2, toScan);
    }

    /**
     * Records kind at index length, reads one more character and lets the automaton try to extend
     * the match from state. At end of input it reports length + 1 characters read, so the recorded
     * match stands. Used for '/' (kind 35, continuing into the comment state 79) and for the
     * completed four-letter word.
     */
    private int jumpToState(int length, int kind, int state) {
        matchedKind = kind;
        matchedLength = length;
        try {
            curChar = charStream.readChar();
        } catch (IOException ex) {
            return length + 1;
        }
        return runStateMachine(state, length + 1);
    }

    // Runs the NFA; stateSet holds the current and next state lists in its two halves.
    private int runStateMachine(int startState, int pos) {
        // The current list is walked downward from i to startsAt. The single start state sits in
        // slot 0, so the first pass covers only slot 0 while the next list is written from slot
        // 158.
        int startsAt = 0;
        newStateCount = 158;
        int i = 1;
        stateSet[0] = startState;
        // Collects the smallest kind accepted on the current character. Taking the minimum gives
        // lower-numbered kinds priority at equal length: a digit run satisfies kinds 7, 8 and 10,
        // and 7 is kept.
        int kind = Integer.MAX_VALUE;
        for (; ; ) {
            // A fresh generation per character makes all older stateSeen stamps stale without
            // clearing the array. Before the counter would reach Integer.MAX_VALUE it restarts at
            // -2147483647 and every stamp is set to Integer.MIN_VALUE, a value no later generation
            // takes, so no state is wrongly treated as already queued.
            if (++stateGeneration == Integer.MAX_VALUE) {
                stateGeneration = -2147483647;
                int gen = 158;
                while (gen-- > 0)
                    this.stateSeen[gen] = Integer.MIN_VALUE;
            }
            // Characters below 64 are tested against masks in which bit c stands for character c;
            // 0x3ff000000000000L, for example, covers the digits 0 to 9.
            if (curChar < 64) {
                long bit = 1L << curChar;
                do {
                    switch (stateSet[--i]) {
                        case 0:
                            // In the start state a digit begins a number, accepted as kind 7 at
                            // once with the states at indices 3 to 14 queued; '.', '/', character
                            // 7, '"' and '#' lead into a fraction, a comment, the code-7 delimited
                            // literal, the quoted literal and the '#' literal.
                            if ((0x3ff000000000000L & bit) != 0L) {
                                if (kind > 7)
                                    kind = 7;
                                addStateTable(3, 14);
                            } else if (curChar == 46)
                                addStatePair(91, 96);
                            else if (curChar == 47)
                                addStateRange(15, 16);
                            else if (curChar == 7)
                                addStatePair(37, 38);
                            else if (curChar == 34)
                                addStatePair(34, 35);
                            else if (curChar == 35)
                                stateSet[newStateCount++] = 1;
                            break;
                        // After '#', digit groups follow that are separated either by '/' (states
                        // 2 to 6) or by ':' (states 18 to 22); state 1 queues the first state of
                        // each shape.
                        case 1:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStateTable(17, 20);
                            break;
                        case 2:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStatePair(2, 3);
                            break;
                        case 3:
                            if (curChar == 47)
                                addState(4);
                            break;
                        case 4:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStatePair(4, 5);
                            break;
                        case 5:
                            if (curChar == 47)
                                addState(6);
                            break;
                        // Third digit group of the '/' shape: it may close at once with '#' (state
                        // 15) or continue with a space into the ':' groups of states 7 to 13.
                        case 6:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStateTable(21, 23);
                            break;
                        case 7:
                            if (curChar == 32)
                                addState(8);
                            break;
                        case 8:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStatePair(8, 9);
                            break;
                        case 9:
                            if (curChar == 58)
                                addState(10);
                            break;
                        case 10:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStatePair(10, 11);
                            break;
                        case 11:
                            if (curChar == 58)
                                addState(12);
                            break;
                        case 12:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStatePair(12, 13);
                            break;
                        // A space after the last ':' group queues 13 again for more spaces, plus
                        // 16 and 17, which take one letter and lead through state 14 to the
                        // closing '#'.
                        case 13:
                            if (curChar == 32)
                                addStateTable(24, 26);
                            break;
                        // '#' closes the literal as kind 13.
                        case 15:
                            if (curChar == 35 && kind > 13)
                                kind = 13;
                            break;
                        case 18:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStatePair(18, 19);
                            break;
                        case 19:
                            if (curChar == 58)
                                addState(20);
                            break;
                        case 20:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStatePair(20, 21);
                            break;
                        case 21:
                            if (curChar == 58)
                                addState(22);
                            break;
                        case 22:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStatePair(22, 23);
                            break;
                        // Same as state 13 for the ':' shape that starts right after '#': more
                        // spaces, or the letter pair through states 24 and 25.
                        case 23:
                            if (curChar == 32)
                                addStateTable(27, 29);
                            break;
                        // Below 64 an identifier continues only on the characters in this mask
                        // (bits 46 and 48 to 58: '.', the digits and ':'), keeping kind 20 and
                        // staying in state 32; state 156 does the same here.
                        case 156:
                        case 32:
                            if ((0x7ff400000000000L & bit) == 0L)
                                break;
                            if (kind > 20)
                                kind = 20;
                            addState(32);
                            break;
                        // Reached after a closing '"'; a second '"' right after it reopens the
                        // literal, so a doubled quote stays inside the text and the longer match
                        // wins.
                        case 33:
                            if (curChar == 34)
                                addStatePair(34, 35);
                            break;
                        // Any character below 64 except '"' keeps the quoted literal open, and 35
                        // is queued alongside to watch for the closing quote.
                        case 34:
                            if ((~0x400000000L & bit) != 0L)
                                addStatePair(34, 35);
                            break;
                        // A closing '"' accepts kind 23; state 33 is queued so that an immediately
                        // following '"' can reopen the literal.
                        case 35:
                            if (curChar == 34) {
                                if (kind > 23)
                                    kind = 23;
                                stateSet[newStateCount++] = 33;
                            }
                            break;
                        case 36:
                            if (curChar == 7)
                                addStatePair(37, 38);
                            break;
                        // Any character except code 7 keeps the code-7 delimited literal open;
                        // state 38 closes it as kind 24.
                        case 37:
                            if ((~0x80L & bit) != 0L)
                                addStatePair(37, 38);
                            break;
                        case 38:
                            if (curChar == 7 && kind > 24)
                                kind = 24;
                            break;
                        case 78:
                            if (curChar == 47)
                                addStateRange(15, 16);
                            break;
                        // Entered after a leading '/': '*' opens a block comment (states 85 to 89)
                        // and a second '/' opens a line comment (states 80, 81 and 83, indices 0
                        // to 2).
                        case 79:
                            if (curChar == 42)
                                addStatePair(85, 86);
                            else if (curChar == 47)
                                addStateTable(0, 2);
                            break;
                        // Line comment body: any character except line feed (10) or carriage
                        // return (13) keeps the comment open.
                        case 80:
                            if ((~0x2400L & bit) != 0L)
                                addStateTable(0, 2);
                            break;
                        case 81:
                            // A line feed or carriage return ends the line comment as kind 5, that
                            // character included; states 83 and 82 also accept carriage return
                            // followed by line feed, and that longer match replaces the shorter
                            // one.
                            if ((0x2400L & bit) != 0L && kind > 5)
                                kind = 5;
                            break;
                        case 82:
                            if (curChar == 10 && kind > 5)
                                kind = 5;
                            break;
                        case 83:
                            if (curChar == 13)
                                stateSet[newStateCount++] = 82;
                            break;
                        case 84:
                            if (curChar == 42)
                                addStatePair(85, 86);
                            break;
                        // Block comment body: anything except '*' loops here, and state 86 watches
                        // for the '*'.
                        case 85:
                            if ((~0x40000000000L & bit) != 0L)
                                addStatePair(85, 86);
                            break;
                        case 86:
                            // After a '*', state 87 lets any character except '/' return to the
                            // body, and state 89 accepts '/' as the end of the comment with kind
                            // 6.
                            if (curChar == 42)
                                addStateRange(30, 31);
                            break;
                        case 87:
                            if ((~0x800000000000L & bit) != 0L)
                                addStatePair(88, 86);
                            break;
                        case 88:
                            if ((~0x40000000000L & bit) != 0L)
                                addStatePair(88, 86);
                            break;
                        case 89:
                            if (curChar == 47 && kind > 6)
                                kind = 6;
                            break;
                        case 90:
                            if (curChar == 46)
                                addStatePair(91, 96);
                            break;
                        // Digits after a leading '.': accepted as kind 7, then more digits, an
                        // exponent letter (state 92) or a suffix character (state 95) may follow.
                        case 91:
                            if ((0x3ff000000000000L & bit) == 0L)
                                break;
                            if (kind > 7)
                                kind = 7;
                            addStateTable(32, 34);
                            break;
                        case 93:
                            // An optional '+' or '-' after the exponent letter, followed by at
                            // least one exponent digit in state 94.
                            if ((0x280000000000L & bit) != 0L)
                                addState(94);
                            break;
                        case 94:
                            if ((0x3ff000000000000L & bit) == 0L)
                                break;
                            if (kind > 7)
                                kind = 7;
                            addStatePair(94, 95);
                            break;
                        case 95:
                            // A suffix character from this mask, or '@' in the range 64 to 127,
                            // ends the number without changing its kind.
                            if ((0xa00000000L & bit) != 0L && kind > 7)
                                kind = 7;
                            break;
                        // Runs in parallel with state 91 on the same digits but reports kind 10;
                        // whenever both accept the same character, the minimum rule keeps kind 7.
                        case 96:
                            if ((0x3ff000000000000L & bit) == 0L)
                                break;
                            if (kind > 10)
                                kind = 10;
                            addStateTable(35, 37);
                            break;
                        case 98:
                            if ((0x280000000000L & bit) != 0L)
                                addState(99);
                            break;
                        case 99:
                            if ((0x3ff000000000000L & bit) == 0L)
                                break;
                            if (kind > 10)
                                kind = 10;
                            addStatePair(99, 100);
                            break;
                        case 100:
                            if ((0xa00000000L & bit) != 0L && kind > 10)
                                kind = 10;
                            break;
                        case 101:
                            if ((0x3ff000000000000L & bit) == 0L)
                                break;
                            if (kind > 7)
                                kind = 7;
                            addStateTable(3, 14);
                            break;
                        // Digit run of a number that began with a digit, accepted as kind 7 on
                        // each digit.
                        case 102:
                            if ((0x3ff000000000000L & bit) == 0L)
                                break;
                            if (kind > 7)
                                kind = 7;
                            addState(102);
                            break;
                        // Digits that may be followed by an exponent letter (92) or a suffix
                        // character (95), found at indices 38 to 40.
                        case 103:
                            if ((0x3ff000000000000L & bit) == 0L)
                                break;
                            if (kind > 7)
                                kind = 7;
                            addStateTable(38, 40);
                            break;
                        // Digits before a '.'; state 105 accepts the '.' itself as kind 7, so a
                        // number may end right after its point, and state 106 then takes fraction
                        // digits.
                        case 104:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStatePair(104, 105);
                            break;
                        case 105:
                            if (curChar == 46) {
                                if (kind > 7)
                                    kind = 7;
                                addStateTable(41, 43);
                            }
                            break;
                        case 106:
                            if ((0x3ff000000000000L & bit) == 0L)
                                break;
                            if (kind > 7)
                                kind = 7;
                            addStateTable(41, 43);
                            break;
                        // Runs beside state 102 on the same digits but reports kind 8, so 102's
                        // lower kind 7 is kept whenever both accept.
                        case 107:
                            if ((0x3ff000000000000L & bit) == 0L)
                                break;
                            if (kind > 8)
                                kind = 8;
                            addState(107);
                            break;
                        // States 108 to 111 mirror 103 to 106 with kind 10 and run alongside them
                        // on the same input.
                        case 108:
                            if ((0x3ff000000000000L & bit) == 0L)
                                break;
                            if (kind > 10)
                                kind = 10;
                            addStateTable(44, 46);
                            break;
                        case 109:
                            if ((0x3ff000000000000L & bit) != 0L)
                                addStatePair(109, 110);
                            break;
                        case 110:
                            if (curChar == 46) {
                                if (kind > 10)
                                    kind = 10;
                                addStateTable(47, 49);
                            }
                            break;
                        case 111:
                            if ((0x3ff000000000000L & bit) == 0L)
                                break;
                            if (kind > 10)
                                kind = 10;
                            addStateTable(47, 49);
                            break;
                        default:
                            break;
                    }
                } while (i != startsAt);
            } else if (curChar < 128) {
                long bit = 1L << (curChar & 63);
                do {
                    switch (stateSet[--i]) {
                        case 0:
                            // A letter or '_' starts an identifier (kind 20, state 32); the same
                            // first letter may also start a word operator whose letter chain ends
                            // in kind 16, 18 or 19, and the identifier state keeps running so a
                            // longer word falls back to kind 20.
                            if ((0x7fffffe87fffffeL & bit) != 0L) {
                                if (kind > 20)
                                    kind = 20;
                                addState(32);
                            }
                            if ((0x400000004000L & bit) != 0L)
                                addStateRange(50, 51);
                            else if ((0x8000000080000L & bit) != 0L)
                                addStateRange(52, 53);
                            else if ((0x20000000200L & bit) != 0L)
                                addStateRange(54, 56);
                            else if ((0x800000008000L & bit) != 0L)
                                addStatePair(136, 40);
                            else if ((0x200000002L & bit) != 0L)
                                addStateRange(57, 59);
                            else if ((0x4000000040L & bit) != 0L)
                                addStateRange(60, 62);
                            else if ((0x10000000100000L & bit) != 0L)
                                addStateRange(63, 64);
                            else if ((0x4000000040000L & bit) != 0L)
                                addStateRange(65, 68);
                            else if ((0x200000002000L & bit) != 0L)
                                addStateRange(69, 71);
                            else if ((0x100000001000L & bit) != 0L)
                                addStateRange(72, 75);
                            else if ((0x800000008L & bit) != 0L)
                                addStateRange(76, 77);
                            else if ((0x2000000020L & bit) != 0L)
                                stateSet[newStateCount++] = 29;
                            break;
                        // Third letter of the '#' literal's letter pair: M or m leads to the
                        // closing '#' in state 15.
                        case 14:
                            if ((0x200000002000L & bit) != 0L)
                                stateSet[newStateCount++] = 15;
                            break;
                        case 16:
                        // First letter of that pair: A or a here, P or p in states 17 and 25.
                        case 24:
                            if ((0x200000002L & bit) != 0L)
                                addState(14);
                            break;
                        case 17:
                        case 25:
                            if ((0x1000000010000L & bit) != 0L)
                                addState(14);
                            break;
                        // Shared last step of several word operators: T or t accepts kind 19.
                        case 26:
                            if ((0x10000000100000L & bit) != 0L && kind > 19)
                                kind = 19;
                            break;
                        // Word operators are walked one state per letter, and each mask admits
                        // both cases; a word kind beats identifier kind 20 only when the word ends
                        // exactly there, because identifier state 32 runs alongside it.
                        case 27:
                            if ((0x800000008L & bit) != 0L)
                                addState(26);
                            break;
                        case 28:
                            if ((0x200000002L & bit) != 0L)
                                stateSet[newStateCount++] = 27;
                            break;
                        case 29:
                            if ((0x100000001000000L & bit) != 0L)
                                stateSet[newStateCount++] = 28;
                            break;
                        case 30:
                            if ((0x2000000020L & bit) != 0L)
                                stateSet[newStateCount++] = 29;
                            break;
                        case 31:
                            if ((0x7fffffe87fffffeL & bit) != 0L) {
                                if (kind > 20)
                                    kind = 20;
                                addState(32);
                            }
                            break;
                        case 32:
                            // Identifier continuation from 64 to 127: the characters in this mask,
                            // which include '@', '_' and the letters of both cases, keep kind 20.
                            if ((0x17fffffe87ffffffL & bit) != 0L) {
                                if (kind > 20)
                                    kind = 20;
                                addState(32);
                            }
                            break;
                        case 34:
                            // Every character from 64 to 127 stays inside the quoted literal;
                            // indices 78 and 79 hold states 34 and 35.
                            addStateRange(78, 79);
                            break;
                        case 37:
                            // Same for the code-7 delimited literal; indices 80 and 81 hold states
                            // 37 and 38.
                            addStateRange(80, 81);
                            break;
                        case 39:
                            if ((0x800000008L & bit) != 0L)
                                addStateRange(76, 77);
                            break;
                        case 40:
                            if ((0x4000000040000L & bit) != 0L && kind > 19)
                                kind = 19;
                            break;
                        case 41:
                            if ((0x200000002L & bit) != 0L)
                                addState(40);
                            break;
                        case 42:
                            if ((0x10000000100L & bit) != 0L)
                                stateSet[newStateCount++] = 41;
                            break;
                        case 43:
                            if ((0x2000000020L & bit) != 0L && kind > 19)
                                kind = 19;
                            break;
                        case 44:
                            if ((0x1000000010L & bit) != 0L)
                                stateSet[newStateCount++] = 43;
                            break;
                        case 45:
                            if ((0x800000008000L & bit) != 0L)
                                stateSet[newStateCount++] = 44;
                            break;
                        case 46:
                            if ((0x100000001000L & bit) != 0L)
                                addStateRange(72, 75);
                            break;
                        case 47:
                            if ((0x4000000040L & bit) != 0L)
                                addState(26);
                            break;
                        case 48:
                            if ((0x2000000020L & bit) != 0L)
                                stateSet[newStateCount++] = 47;
                            break;
                        case 49:
                            if ((0x400000004L & bit) != 0L && kind > 19)
                                kind = 19;
                            break;
                        case 50:
                        case 67:
                            if ((0x10000000100000L & bit) != 0L)
                                addState(49);
                            break;
                        case 51:
                            if ((0x4000000040L & bit) != 0L)
                                stateSet[newStateCount++] = 50;
                            break;
                        case 52:
                            if ((0x2000000020L & bit) != 0L)
                                stateSet[newStateCount++] = 51;
                            break;
                        case 53:
                            if ((0x400000004000L & bit) != 0L && kind > 19)
                                kind = 19;
                            break;
                        case 54:
                            if ((0x2000000020L & bit) != 0L)
                                addState(53);
                            break;
                        case 55:
                            if ((0x400000004000L & bit) != 0L)
                                addState(49);
                            break;
                        case 56:
                            if ((0x2000000020L & bit) != 0L)
                                stateSet[newStateCount++] = 55;
                            break;
                        case 57:
                            if ((0x200000002000L & bit) != 0L)
                                addStateRange(69, 71);
                            break;
                        case 58:
                            if ((0x1000000010L & bit) != 0L && kind > 19)
                                kind = 19;
                            break;
                        case 59:
                            if ((0x20000000200L & bit) != 0L)
                                addState(58);
                            break;
                        case 60:
                        case 126:
                            if ((0x1000000010L & bit) != 0L)
                                addState(49);
                            break;
                        case 61:
                            if ((0x20000000200L & bit) != 0L)
                                stateSet[newStateCount++] = 60;
                            break;
                        case 62:
                            if ((0x800000008000L & bit) != 0L)
                                addState(58);
                            break;
                        case 63:
                            if ((0x4000000040000L & bit) != 0L)
                                addStateRange(65, 68);
                            break;
                        case 64:
                            if ((0x10000000100L & bit) != 0L)
                                addState(26);
                            break;
                        case 65:
                            if ((0x8000000080L & bit) != 0L)
                                stateSet[newStateCount++] = 64;
                            break;
                        case 66:
                            if ((0x20000000200L & bit) != 0L)
                                stateSet[newStateCount++] = 65;
                            break;
                        case 68:
                            if ((0x10000000100L & bit) != 0L)
                                stateSet[newStateCount++] = 67;
                            break;
                        case 69:
                            if ((0x8000000080L & bit) != 0L)
                                stateSet[newStateCount++] = 68;
                            break;
                        case 70:
                            if ((0x20000000200L & bit) != 0L)
                                stateSet[newStateCount++] = 69;
                            break;
                        case 71:
                            if ((0x100000001000000L & bit) != 0L && kind > 19)
                                kind = 19;
                            break;
                        case 72:
                            if ((0x1000000010L & bit) != 0L)
                                stateSet[newStateCount++] = 71;
                            break;
                        case 73:
                            if ((0x400000004L & bit) != 0L)
                                stateSet[newStateCount++] = 72;
                            break;
                        case 74:
                            if ((0x200000002000L & bit) != 0L)
                                stateSet[newStateCount++] = 73;
                            break;
                        case 75:
                        case 124:
                        case 134:
                            if ((0x400000004000L & bit) != 0L)
                                addState(58);
                            break;
                        case 76:
                            if ((0x20000000200000L & bit) != 0L)
                                stateSet[newStateCount++] = 75;
                            break;
                        case 77:
                            if ((0x800000008000L & bit) != 0L)
                                stateSet[newStateCount++] = 76;
                            break;
                        case 80:
                            addStateRange(0, 2);
                            break;
                        case 85:
                            addStatePair(85, 86);
                            break;
                        case 87:
                        case 88:
                            addStatePair(88, 86);
                            break;
                        case 92:
                            // An exponent letter, E or e, queues the optional sign state 93 and
                            // the exponent digit state 94 (indices 82 and 83).
                            if ((0x2000000020L & bit) != 0L)
                                addStateRange(82, 83);
                            break;
                        case 95:
                            // '@' is the suffix character of this range and ends the number as
                            // kind 7.
                            if (curChar == 64 && kind > 7)
                                kind = 7;
                            break;
                        case 97:
                            if ((0x2000000020L & bit) != 0L)
                                addStateRange(84, 85);
                            break;
                        case 100:
                            if (curChar == 64 && kind > 10)
                                kind = 10;
                            break;
                        case 112:
                            if ((0x10000000100000L & bit) != 0L)
                                addStateRange(63, 64);
                            break;
                        case 113:
                            if ((0x2000000020L & bit) != 0L && kind > 16)
                                kind = 16;
                            break;
                        case 114:
                            if ((0x20000000200000L & bit) != 0L)
                                addState(113);
                            break;
                        case 115:
                            if ((0x4000000040000L & bit) != 0L)
                                stateSet[newStateCount++] = 114;
                            break;
                        case 116:
                            if ((0x800000008L & bit) != 0L && kind > 19)
                                kind = 19;
                            break;
                        case 117:
                            if ((0x400000004000L & bit) != 0L)
                                stateSet[newStateCount++] = 116;
                            break;
                        case 118:
                            if ((0x20000000200000L & bit) != 0L)
                                stateSet[newStateCount++] = 117;
                            break;
                        case 119:
                            if ((0x4000000040000L & bit) != 0L)
                                stateSet[newStateCount++] = 118;
                            break;
                        case 120:
                            if ((0x4000000040L & bit) != 0L)
                                addStateRange(60, 62);
                            break;
                        case 121:
                            if ((0x8000000080000L & bit) != 0L)
                                addState(113);
                            break;
                        case 122:
                            if ((0x100000001000L & bit) != 0L)
                                stateSet[newStateCount++] = 121;
                            break;
                        case 123:
                            if ((0x200000002L & bit) != 0L)
                                stateSet[newStateCount++] = 122;
                            break;
                        case 125:
                            if ((0x20000000200L & bit) != 0L)
                                stateSet[newStateCount++] = 124;
                            break;
                        case 127:
                            if ((0x400000004000L & bit) != 0L)
                                stateSet[newStateCount++] = 126;
                            break;
                        case 128:
                            if ((0x20000000200L & bit) != 0L)
                                stateSet[newStateCount++] = 127;
                            break;
                        case 129:
                            if ((0x200000002L & bit) != 0L)
                                addStateRange(57, 59);
                            break;
                        case 130:
                            if ((0x1000000010L & bit) != 0L && kind > 18)
                                kind = 18;
                            break;
                        case 131:
                            if ((0x400000004000L & bit) != 0L)
                                addState(130);
                            break;
                        case 132:
                            if ((0x8000000080000L & bit) != 0L && kind > 19)
                                kind = 19;
                            break;
                        case 133:
                            if ((0x400000004L & bit) != 0L)
                                stateSet[newStateCount++] = 132;
                            break;
                        case 135:
                            if ((0x800000008000L & bit) != 0L)
                                addStatePair(136, 40);
                            break;
                        case 136:
                            if ((0x4000000040000L & bit) != 0L && kind > 18)
                                kind = 18;
                            break;
                        case 137:
                            if ((0x20000000200L & bit) != 0L)
                                addStateRange(54, 56);
                            break;
                        case 138:
                            if ((0x4000000040L & bit) != 0L && kind > 18)
                                kind = 18;
                            break;
                        case 139:
                            if ((0x4000000040L & bit) != 0L && kind > 19)
                                kind = 19;
                            break;
                        case 140:
                            if ((0x400000004000L & bit) != 0L)
                                addState(26);
                            break;
                        case 141:
                            if ((0x8000000080000L & bit) != 0L)
                                addStateRange(52, 53);
                            break;
                        case 142:
                            if ((0x10000000100L & bit) != 0L && kind > 18)
                                kind = 18;
                            break;
                        case 143:
                            if ((0x800000008L & bit) != 0L)
                                stateSet[newStateCount++] = 142;
                            break;
                        case 144:
                            if ((0x10000000100000L & bit) != 0L)
                                stateSet[newStateCount++] = 143;
                            break;
                        case 145:
                            if ((0x20000000200L & bit) != 0L)
                                stateSet[newStateCount++] = 144;
                            break;
                        case 146:
                            if ((0x80000000800000L & bit) != 0L)
                                stateSet[newStateCount++] = 145;
                            break;
                        case 147:
                            if ((0x8000000080L & bit) != 0L)
                                addState(53);
                            break;
                        case 148:
                            if ((0x20000000200L & bit) != 0L)
                                stateSet[newStateCount++] = 147;
                            break;
                        case 149:
                            if ((0x400000004000L & bit) != 0L)
                                addStateRange(50, 51);
                            break;
                        case 150:
                            if ((0x200000002L & bit) != 0L)
                                addState(130);
                            break;
                        case 151:
                            if ((0x2000000020L & bit) != 0L)
                                stateSet[newStateCount++] = 150;
                            break;
                        case 152:
                            if ((0x4000000040000L & bit) != 0L)
                                stateSet[newStateCount++] = 151;
                            break;
                        case 153:
                            if ((0x10000000100L & bit) != 0L)
                                stateSet[newStateCount++] = 152;
                            break;
                        case 154:
                            if ((0x10000000100000L & bit) != 0L)
                                stateSet[newStateCount++] = 153;
                            break;
                        case 155:
                            if ((0x80000000800000L & bit) != 0L)
                                stateSet[newStateCount++] = 154;
                            break;
                        // State 156 is where the n/N path resumes after its second character.
                        // Example for "not ": o at index 1 gives kind 20 and queues 32 and 26; t
                        // at index 2 gives 20 from 32 and 19 from 26, and 19 is kept; the space
                        // matches nothing, so 4 characters were read, matchedLength is 2, and
                        // nextToken pushes one back and returns kind 19.
                        case 156:
                            if ((0x17fffffe87ffffffL & bit) != 0L) {
                                if (kind > 20)
                                    kind = 20;
                                addState(32);
                            }
                            // Besides continuing the identifier, O/o leads to state 26 and E/e
                            // starts a longer letter chain that ends in kind 18.
                            if ((0x800000008000L & bit) != 0L)
                                addState(26);
                            else if ((0x2000000020L & bit) != 0L)
                                stateSet[newStateCount++] = 155;
                            break;
                        case 157:
                            if ((0x800000008000L & bit) != 0L)
                                addState(26);
                            break;
                        default:
                            break;
                    }
                } while (i != startsAt);
            } else {
                // Characters at or above 128 are split into high byte and low byte; index1 and
                // bit1 locate the high byte, index2 and bit2 the low byte, each in four 64-bit
                // words. Only the identifier, literal-body and comment-body states react here; all
                // other states drop out.
                int hiByte = (curChar >> 8);
                int index1 = hiByte >> 6;
                long bit1 = 1L << (hiByte & 63);
                int index2 = (curChar & 255) >> 6;
                long bit2 = 1L << (curChar & 63);
                do {
                    switch (stateSet[--i]) {
                        case 0:
                            if (!inCharClass(hiByte, index1, index2, bit1, bit2))
                                break;
                            if (kind > 20)
                                kind = 20;
                            addState(32);
                            break;
                        case 34:
                            if (!inCharClassAlt(hiByte, index1, index2, bit1, bit2))
                                break;
                            addStateRange(78, 79);
                            break;
                        case 80:
                            if (!inCharClassAlt(hiByte, index1, index2, bit1, bit2))
                                break;
                            addStateRange(0, 2);
                            break;
                        case 37:
                            if (!inCharClassAlt(hiByte, index1, index2, bit1, bit2))
                                break;
                            addStateRange(80, 81);
                            break;
                        case 87:
                        case 88:
                            if (!inCharClassAlt(hiByte, index1, index2, bit1, bit2))
                                break;
                            addStatePair(88, 86);
                            break;
                        case 85:
                            if (!inCharClassAlt(hiByte, index1, index2, bit1, bit2))
                                break;
                            addStatePair(85, 86);
                            break;
                        case 156:
                        case 32:
                            if (!inCharClass(hiByte, index1, index2, bit1, bit2))
                                break;
                            if (kind > 20)
                                kind = 20;
                            addState(32);
                            break;
                    }
                } while (i != startsAt);
            }
            // A position is recorded only if some state accepted it; since positions only grow,
            // each later acceptance replaces the earlier one, which yields the longest match.
            if (kind != Integer.MAX_VALUE) {
                matchedKind = kind;
                matchedLength = pos;
                kind = Integer.MAX_VALUE;
            }
            // pos now counts the characters read, curChar included.
            pos++;
            // Swaps the halves: the list just built becomes the current one, walked from i down to
            // startsAt, and the old current half becomes the write area. If nothing was queued, i
            // equals startsAt and the scan ends with pos characters read, the last of which no
            // state took.
            if ((i = newStateCount) == (startsAt = 158 - (newStateCount = startsAt)))
                return pos;
            // A character is read only while states remain, so the character that ends a scan has
            // already been read and must be pushed back by nextToken.
            try {
                curChar = charStream.readChar();
            } catch (IOException e) {
                // At end of input the match recorded so far stands, and pos already includes the
                // last character read.
                return pos;
            }
        }

    }

    /**
     * Membership test for the identifier states above 127: in the 159 high-byte block the low byte
     * selects a bit of charClassBitsHigh, and every other 256-character block shares a single bit
     * of charClassBits chosen by its high byte.
     */
    private static final boolean inCharClass(int hiByte, int index1, int index2, long bit1, long bit2) {
        switch (hiByte) {
            case 159:
                return ((charClassBitsHigh[index2] & bit2) != 0L);
            default:
                return (charClassBits[index1] & bit1) != 0L;
        }
    }

    /**
     * Membership test for the literal and comment body states above 127: characters 128 to 255
     * (high byte 0) are looked up by low byte in followBitsHigh, and every other block shares one
     * bit of followBits chosen by its high byte.
     */
    private static final boolean inCharClassAlt(int hiByte, int index1, int index2, long bit1, long bit2) {
        switch (hiByte) {
            case 0:
                return (followBitsHigh[index2] & bit2) != 0L;
            default:
                return (followBits[index1] & bit1) != 0L;
        }
    }

    /**
     * All reading, pushing back, text and positions come from this stream; nothing is read until
     * nextToken is called.
     */
    public ExpressionTokenManager(CharInputStream charStream) {
        this.charStream = charStream;
    }

    /**
     * Builds the token from the last match: kinds with fixed text take their image from
     * literalImages, and the rest use charStream.getImage(), which nextToken calls only after its
     * pushback. level holds the kind, label the text, position the begin line and size the begin
     * column.
     */
    private NamedNode createToken() {
        NamedNode token;
        String imageText;
        if ((imageText = literalImages[matchedKind]) == null)
            imageText = charStream.getImage();
        int line = charStream.getBeginLine();
        int col = charStream.getBeginColumn();
        int tokenKind = matchedKind;
        (token = new NamedNode()).level = matchedKind;
        token.label = imageText;
        token.position = line;
        token.size = col;
        return token;
    }

    /**
     * Returns the next token whose kind is in specialTokenKinds and drops the others while
     * looping; once beginToken signals end of input it returns a kind-0 token with an empty image.
     * Throws TokenMgrError when no pattern accepts the first character.
     */
    public final NamedNode nextToken() {
        int length;
        while (true) {
            try {
                // beginToken supplies the first character of a new token; an IOException here is
                // taken as end of input and turned into the kind-0 token.
                curChar = charStream.beginToken();
            } catch (IOException e) {
                matchedKind = 0;
                NamedNode result;
                result = createToken();
                return result;
            }
            try {
                charStream.backup(0);
                // Skips tab, line feed, carriage return and space (bits 9, 10, 13 and 32), calling
                // beginToken again for each; the curChar <= ' ' test keeps the shift below 64,
                // since Java shifts a long by the count modulo 64.
                while (curChar <= ' ' && (0x100002600L & 1L << curChar) != 0L)
                    curChar = charStream.beginToken();
            } catch (IOException e) {
                // Input ended inside blanks: the loop restarts at beginToken.
                continue;
            }
            // Reset before each attempt; some cases below then set a one-character kind as the
            // fallback before they look further.
            matchedKind = Integer.MAX_VALUE;
            matchedLength = 0;
            int stateResult = 0;
            switch (curChar) {
                // '<' alone is kind 26; scanOperator may extend it to '<=' or '<>' (bits 28 and
                // 30).
                case 60:
                    this.matchedKind = 26;
                    stateResult = this.scanOperator(1342177280L);
                    break;
                case 62:
                    this.matchedKind = 27;
                    stateResult = this.scanOperator(536870912L);
                    break;
                // '&' and the other single-character operators need no lookahead: setMatch(0, k)
                // reports one character read and nothing to push back.
                case 38:
                    stateResult = this.setMatch(0, 31);
                    break;
                case 42:
                    stateResult = this.setMatch(0, 34);
                    break;
                // '/' is kind 35 unless the automaton from state 79 finds a comment; the comment
                // kind replaces 35 because it ends at a later index.
                case 47:
                    stateResult = this.jumpToState(0, 35, 79);
                    break;
                // n or N may begin the four-letter word of kind 17 (bit 17), so it goes through
                // the letter steps rather than the start state.
                case 78:
                case 110:
                    stateResult = this.scanOperator(131072L);
                    break;
                case 61:
                    stateResult = this.setMatch(0, 25);
                    break;
                case 40:
                    stateResult = this.setMatch(0, 37);
                    break;
                case 44:
                    stateResult = this.setMatch(0, 39);
                    break;
                case 45:
                    stateResult = this.setMatch(0, 33);
                    break;
                case 41:
                    stateResult = this.setMatch(0, 38);
                    break;
                case 43:
                    stateResult = this.setMatch(0, 32);
                    break;
                case 94:
                    stateResult = this.setMatch(0, 36);
                    break;
                default:
                    // Every other character, including digits, '.', quotes, '#' and the other
                    // letters, starts in state 0 at index 0.
                    stateResult = this.runStateMachine(0, 0);
                    break;
            }
            length = stateResult;
            // No pattern accepted even the first character: leave the loop and report an error.
            if (matchedKind == Integer.MAX_VALUE)
                break;
            // length characters were read and the match ends at index matchedLength, so the
            // surplus goes back. Example: '<' followed by a reads 2 with matchedLength 0, and one
            // character is pushed back.
            if (matchedLength + 1 < length) {
                charStream.backup(length - matchedLength - 1);
            }
            // Tokens outside this set are skipped and scanning continues.
            if ((specialTokenKinds[matchedKind >> 6] & 1L << (matchedKind & 63)) != 0L) {
                NamedNode token;
                token = createToken();
                return token;
            }
        }
        // The end position of the text read so far is the base for the line and column reported in
        // the error.
        int tokenLine = charStream.getEndLine();
        int tokenCol = charStream.getEndColumn();
        String image = null;
        boolean eofSeen = false;
        // Probes one character ahead to learn whether input has ended; when it has not, the probe
        // is undone at once.
        try {
            charStream.readChar();
            charStream.backup(1);
        } catch (IOException e1) {
            eofSeen = true;
            // With length <= 1 only the offending character was read, so the image is empty; at
            // end of input the reported position moves one past the last character, to column 0 of
            // the next line after a line feed or carriage return, otherwise one column to the
            // right.
            image = length <= 1 ? "" : charStream.getImage();
            if (curChar == 10 || curChar == 13) {
                tokenLine++;
                tokenCol = 0;
            } else
                tokenCol++;
        }
        // Not at end of input: one more character is pushed back before the image is taken.
        if (!eofSeen) {
            charStream.backup(1);
            image = length <= 1 ? "" : charStream.getImage();
        }
        // The error carries the end-of-input flag, the computed line and column, the image and the
        // offending character.
        throw new TokenMgrError(eofSeen, 0, tokenLine, tokenCol, image, curChar, 0);
    }

    /**
     * Queues state s into the list being built unless it was already queued for the current
     * character.
     */
    private void addState(int s) {
        if (stateSeen[s] != stateGeneration) {
            stateSet[newStateCount++] = s;
            stateSeen[s] = stateGeneration;
        }
    }

    /**
     * Appends tokenKinds[start] through tokenKinds[end], both ends included, without the stateSeen
     * check, so a state can appear twice and is then processed twice; addStateRange(78, 79) queues
     * 34 and 35.
     */
    private void addStateRange(int start, int end) {
        while (true) {
            stateSet[newStateCount++] = tokenKinds[start];
            if (start++ == end) {
                break;
            }

        }
    }

    /**
     * Unlike the two range methods, a and b are state numbers, not indices into tokenKinds.
     */
    private void addStatePair(int a, int b) {
        addState(a);
        addState(b);
    }

    /**
     * Same inclusive index range as addStateRange but through addState, so each state is queued at
     * most once per character; addStateTable(0, 2) queues 80, 81 and 83.
     */
    private void addStateTable(int start, int end) {
        while (true) {
            addState(tokenKinds[start]);
            if (start++ == end) {
                break;
            }
        }
    }
}
