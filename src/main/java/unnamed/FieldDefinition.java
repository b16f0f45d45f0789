/*
 * Plain holder for a field's name, caption, position, span and default value.
 */
package unnamed;

public final class FieldDefinition {
	public String name;

	public String caption;

	public Integer left = 0;

	public Integer top = 0;

	public Integer span = 0;

	public String defaultValue = null;

}
