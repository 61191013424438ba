/* Stand-in for the HR platform's thread pool: runs a task with the caller's contexts. */
package kd.bos.ext.hr.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public final class HRThreadExecutorService {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, task -> {
        Thread thread = new Thread(task, "hr-thread");
        thread.setDaemon(true);
        return thread;
    });

    private HRThreadExecutorService() {
    }

    public static <T> Future<T> submit(Callable<T> task, Object taskType, RequestContext requestContext,
                                       OperationContext operationContext) {
        return POOL.submit(() -> {
            RequestContext.set(requestContext);
            OperationContext.set(operationContext);
            return task.call();
        });
    }
}
