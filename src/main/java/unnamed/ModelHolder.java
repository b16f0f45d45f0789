/*
 * Holds a single parser reference that cannot be reassigned.
 */
package unnamed;

final class ModelHolder {
   final DicFilterParser model;

   ModelHolder(DicFilterParser model) {
      this.model = model;
   }
}
