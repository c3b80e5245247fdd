/*
 * Carries one Galois field, set to the shared default field.
 */
package galois;

public final class FieldContext {

  public final GaloisField field;

  public FieldContext() {
    this.field = GaloisField.DEFAULT;
  }
}
