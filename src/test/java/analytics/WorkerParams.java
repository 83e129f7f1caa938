/*
 * Builds WorkerParameters for calling a worker's doWork directly: a random work id, no tags, run
 * attempt count 0 and the default worker factory. The executor and every TaskExecutor method run
 * the Runnable at once on the caller's thread. The progress and foreground updaters each return a
 * new SettableFuture that nothing completes.
 */
package analytics;

import androidx.work.Data;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Parameters for running a Worker's doWork directly in a test, everything on the calling thread.
 */
public final class WorkerParams {

    /**
     * No instances; the class is used only through of.
     */
    private WorkerParams() {
    }

    public static WorkerParameters of(Data input) {
        Executor direct = Runnable::run;
        TaskExecutor tasks = new TaskExecutor() {
            @Override public void postToMainThread(Runnable runnable) { runnable.run(); }
            @Override public Executor getMainThreadExecutor() { return direct; }
            @Override public void executeOnBackgroundThread(Runnable runnable) { runnable.run(); }
            // Each call wraps the direct executor in a new SerialExecutor, so queued background
            // work also runs inline.
            @Override public androidx.work.impl.utils.SerialExecutor getBackgroundExecutor() { return new androidx.work.impl.utils.SerialExecutor(direct); }
        };
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, direct, tasks, WorkerFactory.getDefaultWorkerFactory(),
                (c, id, data) -> androidx.work.impl.utils.futures.SettableFuture.create(),
                (c, id, info) -> androidx.work.impl.utils.futures.SettableFuture.create());
        return params;
    }
}
