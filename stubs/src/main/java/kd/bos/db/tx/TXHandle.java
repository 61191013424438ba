/* Stand-in for the platform's transaction handle: nothing to commit or roll back in memory. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean closed;
    private boolean rollback;

    public void commit() {
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            TX.closed(this);
        }
    }
}
