/* Stand-in for the platform's text field. */
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    public TextProp(String name, String displayName) {
        super(name, displayName, "");
    }

    @Override
    protected Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
