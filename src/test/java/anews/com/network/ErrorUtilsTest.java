/*
 * Checks how failed calls become ModelError values, both from an HTTP status and from an exception
 * handed to a model. statusError builds a Retrofit error response with an empty JSON object body
 * and reads the error that ErrorUtils.parseError derives from it. The listener test registers a
 * listener on a SimpleModel, starts a request, and then passes in one exception after another,
 * checking after each one the error the listener received.
 */
package anews.com.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import anews.com.network.exceptions.ModelThrowException;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class ErrorUtilsTest {

    /**
     * The body is always "{}", so only the status code can decide the result.
     */
    private static ModelError statusError(int code) {
        return ErrorUtils.parseError(Response.error(code, ResponseBody.create(MediaType.get("application/json"), "{}"))).getModelError();
    }

    @Test
    public void httpStatusesMapToModelErrors() {
        assertEquals(ModelError.Unauthorized, statusError(401));
        assertEquals(ModelError.BadRequest, statusError(400));
        assertEquals(ModelError.DuplicateComment, statusError(443));
        // 404 has no case of its own and falls through to Unknown.
        assertEquals(ModelError.Unknown, statusError(404));
    }

    @Test
    public void modelErrorsReachTheListener() {
        // A one-slot array, because the anonymous listener cannot assign to a captured local
        // variable.
        final ModelError[] received = new ModelError[1];
        SimpleModel<String, Void> model = new SimpleModel<>();
        model.addListener(new ModelBase.Listener<String, Void>() {
            @Override
            public void onStateChanged(ModelData<String, Void> data) {
            }

            @Override
            public void onError(ModelError e) {
                received[0] = e;
            }
        });
        // A request is started first so that the next assertion can show that an error ends it.
        model.startNewRequest();
        // A timeout and an unknown host both map to BadNetworkConnection.
        model.setError(new SocketTimeoutException());
        assertEquals(ModelError.BadNetworkConnection, received[0]);
        assertEquals(false, model.isUpdating());
        model.setError(new UnknownHostException());
        assertEquals(ModelError.BadNetworkConnection, received[0]);
        // A ModelThrowException passes on the error it carries, while any other exception becomes
        // Unknown.
        model.setError(new ModelThrowException(ModelError.AuthError));
        assertEquals(ModelError.AuthError, received[0]);
        model.setError(new IllegalStateException());
        assertEquals(ModelError.Unknown, received[0]);
    }
}
