/*
 * Carries the ModelError for a failed request; instances come only from createWithError, the
 * status code stays 0 unless set, and both fields are mutable.
 */
package anews.com.network;

public final class ApiError {

    private int statusCode;
    private ModelError modelError;

    public static ApiError createWithError(ModelError error) {
        return new ApiError(error);
    }

    private ApiError(ModelError error) {
        this.modelError = error;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setModelError(ModelError modelError) {
        this.modelError = modelError;
    }

    public ModelError getModelError() {
        return modelError;
    }
}
