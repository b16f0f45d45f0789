/*
 * Callback contract with one action, run through execute.
 */
package unnamed;

interface Handler2 {
   void execute();
}
