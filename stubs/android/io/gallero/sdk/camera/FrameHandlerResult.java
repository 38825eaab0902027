/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.camera.FrameHandlerResult (the SDK is
 * not served): what a frame handler made of a preview frame, a Success with a value or an error
 * of type E.
 */
package io.gallero.sdk.camera;

public abstract class FrameHandlerResult<T, E> {

    private FrameHandlerResult() {
    }

    public static final class Success<T, E> extends FrameHandlerResult<T, E> {
        public final T value;

        public Success(T value) {
            this.value = value;
        }
    }
}
