package com.galbeza.rustnodes.task;

/**
 * Arbitra el único slot de tarea activa del servidor.
 */
public final class TaskManager {

    private ChunkTask current;

    public ChunkTask current() {
        return current;
    }

    /** Toma el slot; falla si ya hay una tarea activa. */
    public void start(ChunkTask task) {
        // Only one task can be active at a time; a second start throws without replacing the
        // first.
        if (current != null) {
            throw new IllegalStateException("Ya hay una tarea activa: " + current.describe());
        }
        current = task;
        task.setOnFinished(finished -> {
            // Clears the slot only if this task still holds it, so a late callback cannot free
            // another task's slot.
            if (current == finished) {
                current = null;
            }
        });
    }

    public void tick() {
        if (current != null) {
            current.tick();
        }
    }

    /** Cancela la tarea activa, si la hay. */
    public void cancelAll() {
        if (current != null) {
            current.cancel();
        }
        // The slot is also cleared here, in case the task had already finished.
        current = null;
    }
}
