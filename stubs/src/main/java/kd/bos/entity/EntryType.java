/* Stand-in for the platform's entry (row list) type of an entity. */
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType(String name, String displayName) {
        super(name, displayName);
    }
}
