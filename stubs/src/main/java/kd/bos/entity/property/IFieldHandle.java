/* Stand-in for the platform's field contract: a field with a default value. */
package kd.bos.entity.property;

public interface IFieldHandle {

    Object getDefValue();
}
