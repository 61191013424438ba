/* Stand-in for the platform's subentry type: an entry inside an entry row. */
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType(String name, String displayName) {
        super(name, displayName);
    }
}
