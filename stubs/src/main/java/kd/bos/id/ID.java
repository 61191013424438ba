/* Stand-in for the platform's id generator: the store's one. */
package kd.bos.id;

import kd.bos.orm.DataStore;

public final class ID {

    private ID() {
    }

    public static long genLongId() {
        return DataStore.genLongId();
    }
}
