/*
 * Turns failed HTTP responses and thrown exceptions into ApiError values carrying a ModelError, so
 * callers deal with a single error type.
 */
package anews.com.network;

import anews.com.network.exceptions.ModelThrowException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Response;

public class ErrorUtils {

	private static final int INVALID_OLD_PASSWORD = 100;

	private static final int COMMENTING_NOT_ALLOWED = 440;
	private static final int COMMENT_IS_TOO_LONG = 441;
	private static final int PROFANITIES_WARNING = 442;
	private static final int DUPLICATE_COMMENT = 443;
	private static final int COMMENT_CONTAINS_EXTERNAL_LINKS = 444;


	/**
	 * A null response yields Unknown; otherwise the status code picks the error, e.g. 443 gives
	 * DuplicateComment and any unlisted code such as 404 gives Unknown.
	 */
	public static ApiError parseError(final Response<?> response) {
		if (response == null)
			return ApiError.createWithError(ModelError.Unknown);
		switch (response.code()) {

			case 401:
				return ApiError.createWithError(ModelError.Unauthorized);

			case 400:
				return ApiError.createWithError(ModelError.BadRequest);

			// Status 100 is matched as a literal and mapped to InvalidOldPassword.
			case 100:
				return ApiError.createWithError(ModelError.InvalidOldPassword);

			case 500:
				return ApiError.createWithError(ModelError.InternalError);

			// Codes 440 to 444 map one to one onto the comment errors.
			case COMMENTING_NOT_ALLOWED:
				return ApiError.createWithError(ModelError.CommentingNotAllowed);

			case COMMENT_IS_TOO_LONG:
				return ApiError.createWithError(ModelError.CommentIsTooLong);

			case PROFANITIES_WARNING:
				return ApiError.createWithError(ModelError.ProfanitiesWarning);

			case DUPLICATE_COMMENT:
				return ApiError.createWithError(ModelError.DuplicateComment);

			case COMMENT_CONTAINS_EXTERNAL_LINKS:
				return ApiError.createWithError(ModelError.CommentContainsExternalLinks);

			default:
				return ApiError.createWithError(ModelError.Unknown);
		}
	}


	/**
	 * Package-private helper: an unknown host and a socket timeout both map to
	 * BadNetworkConnection, and a ModelThrowException passes its own ModelError through.
	 */
	static ApiError parseErrorThrowable(final Throwable e) {
		if (e instanceof UnknownHostException) {
			return ApiError.createWithError(ModelError.BadNetworkConnection);
		} else if (e instanceof SocketTimeoutException) {
			return ApiError.createWithError(ModelError.BadNetworkConnection);
		} else if (e instanceof ModelThrowException){
			return ApiError.createWithError(((ModelThrowException) e).getModelError());
		} else {
			return ApiError.createWithError(ModelError.Unknown);
		}
	}
}
