/*
 * Pairs a label with an optional Runnable. execute does nothing without a task, and otherwise runs
 * it inline or hands it to Utility.runOnMainThread when onMainThread is true.
 */
package app.download;

import app.util.Utility;

public class NamedTask {

    public boolean onMainThread;
    public Runnable task;
    public String name;

    public NamedTask(String name, Runnable task) {
        this.name = name;
        this.task = task;
    }

    public NamedTask(String name) {
        this.name = name;
    }

    public void execute() {
        if (task == null) return;
        if (onMainThread) {
            Utility.runOnMainThread(task);
        } else
            task.run();
    }
}
