/* Stand-in for the platform's transactions: hands out handles and reports those left open. */
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public final class TX {

    private static final ThreadLocal<List<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayList::new);

    private TX() {
    }

    public static TXHandle requiresNew() {
        return requiresNew("");
    }

    public static TXHandle requiresNew(String name) {
        TXHandle handle = new TXHandle();
        OPEN.get().add(handle);
        return handle;
    }

    static void closed(TXHandle handle) {
        OPEN.get().remove(handle);
    }

    public static void checkLeak() {
        int open = OPEN.get().size();
        if (open > 0) {
            OPEN.get().clear();
            throw new IllegalStateException(open + " transaction handle(s) left open");
        }
    }
}
