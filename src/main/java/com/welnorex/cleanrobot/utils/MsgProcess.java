package com.welnorex.cleanrobot.utils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Thread-safe FIFO between the native thread (enqueue) and the map poller (dequeue).
 */
public class MsgProcess<T> {
    private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<>();

    public void enqueue(T msg) {
        queue.offer(msg);
    }

    /** Waits while the queue is empty; null only when the waiting thread is interrupted. */
    public T dequeue() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
