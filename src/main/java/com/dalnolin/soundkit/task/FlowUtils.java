/*
 * Passes a task and a possibly null error straight through to TaskCompletion.completeWithError.
 */
package com.dalnolin.soundkit.task;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowUtils {
    public static final void completeWithError(@NotNull Task<?> task, @Nullable Throwable th) {
        TaskCompletion.completeWithError(task, th);
    }
}
