/*
 * Gathers actions through a chained builder, then posts them to the IO pool as a single task. They
 * run one after another on that task's thread, in the order they were added.
 */
package com.instabug.library.internal.orchestrator;

import com.instabug.library.util.threading.PoolProvider;

import java.util.ArrayList;
import java.util.List;

/** Collects actions, then runs them in the order they were added on one worker (IO) thread. */
public final class ActionsOrchestrator {

    private final List<Action> workerThreadActions = new ArrayList<>();

    private ActionsOrchestrator() {
    }

    /**
     * Each call returns a fresh, empty orchestrator; nothing is shared between orchestrators.
     */
    public static ActionsOrchestrator obtainOrchestrator() {
        return new ActionsOrchestrator();
    }

    public ActionsOrchestrator addWorkerThreadAction(Action action) {
        workerThreadActions.add(action);
        return this;
    }

    public void orchestrate() {
        // The snapshot keeps actions added after this call out of the posted task; an action that
        // throws stops the ones after it.
        final List<Action> actions = new ArrayList<>(workerThreadActions);
        PoolProvider.postIOTaskWithCheck(() -> {
            for (Action action : actions) action.run();
        });
    }
}
