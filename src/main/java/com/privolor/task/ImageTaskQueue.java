/*
 * Wraps an image task request in an event that starts in the start state. startRequest runs the
 * request.
 */
package com.privolor.task;

public class ImageTaskQueue {

    public static class TaskStartEvent {
        State state = State.start;
        ImageTaskLoader.ImageTaskRequest request;


        public TaskStartEvent(ImageTaskLoader.ImageTaskRequest request) {
            this.request = request;
        }

        public void startRequest()
        {
            request.start();
        }

        @Override
        public String toString() {
            // Gives the state name and the request's hash code.
            return state.name() + " cr " + request.hashCode();
        }

        public enum State
        {
            start,
            success,
            error
        }
    }
}
