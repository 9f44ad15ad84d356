/*
 * One unit of work with no input or result, run by the orchestrator.
 */
package com.instabug.library.internal.orchestrator;

/** A piece of work that {@link ActionsOrchestrator} runs. */
public interface Action {
    void run();
}
