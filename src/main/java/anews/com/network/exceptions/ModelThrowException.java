package anews.com.network.exceptions;

import anews.com.network.ModelError;

/**
 * Thrown inside a model's request chain to end it with the given error.
 */
public class ModelThrowException extends RuntimeException {
    private final ModelError mModelError;

    public ModelThrowException(ModelError error) {
        super(String.valueOf(error));
        mModelError = error;
    }

    public ModelError getModelError() {
        return mModelError;
    }
}
