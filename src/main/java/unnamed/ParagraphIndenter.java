/*
 * Pulls a paragraph body out of text with a regex pattern and splits it into tokens at spaces.
 * indent tries prefixes of growing length until the case-insensitive pattern finds a match. Group
 * 2 of that match, trimmed, is kept in body. The separator pattern then marks each match with a
 * trailing "@", and each space-separated token gets two full-width spaces in front of it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ParagraphIndenter {
    public String body = "";
    private String separatorPattern;
    private String pattern;

    public ParagraphIndenter(String pattern, String separatorPattern) {
        this.pattern = pattern;
        this.separatorPattern = separatorPattern;
        new ArrayList<>();
    }

    public final void indent(String text) {
        // The pattern is compiled again on every call; it needs at least three groups, since
        // groups 1 to 3 are read.
        Pattern rex = Pattern.compile(this.pattern, Pattern.CASE_INSENSITIVE);

        // find the shortest prefix of the text that matches the pattern
        for (int i = 0; i <= text.length(); ++i) {
            // i starts at 0, so the empty prefix is tested first and a pattern that matches empty
            // text stops the scan at once.
            String test = text.substring(0, i);
            Matcher prefixMatcher = rex.matcher(test);
            if (prefixMatcher.find()) {
                prefixMatcher.group(1);
                // body keeps the trimmed group 2 text, without the "@" marks added below.
                this.body = prefixMatcher.group(2);
                prefixMatcher.group(3);
                List list = new ArrayList<>();
                // Flag 2 is Pattern.CASE_INSENSITIVE.
                Pattern separator = Pattern.compile(this.separatorPattern, 2);
                this.body = this.body.trim();
                Matcher separatorMatcher = separator.matcher(this.body);
                StringBuffer buffer = new StringBuffer();

                // mark every separator match with a trailing "@"
                for (boolean found = separatorMatcher.find(); found; found = separatorMatcher.find()) {
                    separatorMatcher.appendReplacement(buffer, separatorMatcher.group(0) + "@");
                }

                separatorMatcher.appendTail(buffer);
                String[] tokens = buffer.toString().split(" ");
                int count = tokens.length;

                for (int j = 0; j < count; ++j) {
                    String token = tokens[j];
                    list.add("　　" + token);
                }

                // Only the first matching prefix is used; when no prefix matches, body keeps its
                // previous value.
                return;
            }
        }

    }
}
