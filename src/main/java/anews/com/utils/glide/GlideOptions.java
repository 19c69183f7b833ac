package anews.com.utils.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type (Glide's generated sibling of GlideRequests); GlideRequests
 * keeps its default options in this type.
 */
public final class GlideOptions extends RequestOptions {
}
