/*
 * Holds one completion entry with its insert text, short description, summary and priority; the
 * priority is 0 when the shorter constructor is used.
 */
package unnamed;

import org.fife.ui.autocomplete.AbstractCompletion;
import org.fife.ui.autocomplete.CompletionProvider;

public final class CodeCompletionItem extends AbstractCompletion {
   private String replacementText;
   private String description;
   private String summary;
   int priority;

   public CodeCompletionItem(CompletionProvider provider, String replacementText, String shortDesc, String summary, int priority) {
      super(provider);
      this.replacementText = replacementText;
      this.description = shortDesc;
      this.summary = summary;
      this.priority = priority;
   }

   public CodeCompletionItem(CompletionProvider provider, String replacementText, String shortDesc, String summary) {
      super(provider);
      this.replacementText = replacementText;
      this.description = shortDesc;
      this.summary = summary;
      this.priority = 0;
   }

   @Override
   public final String getReplacementText() {
      return this.replacementText;
   }

   public final String getSummary() {
      return this.summary;
   }

   @Override
   public final String toString() {
      // Without a description the label is just the input text; otherwise it reads like "getName -
      // String".
      return this.description == null ? this.getInputText() : this.getInputText() + " - " + this.description;
   }
}
