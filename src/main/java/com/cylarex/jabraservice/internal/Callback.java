package com.cylarex.jabraservice.internal;

/**
 * Callback interface for delivering parsed responses.
 */
public interface Callback<T> {
    /**
     * Called when response has been parsed.
     *
     * @param result Result
     */
    public void deliver(T result);
}
