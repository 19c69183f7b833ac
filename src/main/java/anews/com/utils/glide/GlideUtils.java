/*
 * Loads a URL into an ImageView with disk caching of both source and transformed images and a
 * cross-fade, and can crop the result to a circle. Both public entry points share one private
 * routine that builds the request. In debug builds each load also gets a shared listener that logs
 * the decoded bitmap size next to the view size.
 */
package anews.com.utils.glide;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import anews.com.utils.AppUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class GlideUtils
{
    /**
     * Lock for the logging callback, so lines from concurrent loads do not interleave.
     */
    private static final Object mSync = new Object();

    public static void loadImageWithCircleCrop(Context context, ImageView target, String url)
    {
        loadImageWithParams(context, target, url, true);
    }

    public static void loadImage(Context context, ImageView target, String  url)
    {
        loadImageWithParams(context, target, url, false);
    }

    private static void loadImageWithParams(Context context, ImageView target, String url, boolean needCircleCrop)
    {
        // The builder is reassigned at each step because option calls may return a copy; circle
        // crop is merged in through apply before the cache and transition settings.
        GlideRequest<Drawable> request = GlideApp.with(context)
                                               .load(url);

        if (needCircleCrop)
        {
            request = request.apply(RequestOptions.circleCropTransform());
        }

        request = request.diskCacheStrategy(DiskCacheStrategy.ALL)
                         .transition(DrawableTransitionOptions.withCrossFade());

        if (AppUtils.isDebugBuild())
        {
            // Attached only in debug builds, so release loads skip the logging callback.
            request.listener(mListener);
        }

        // Starts the load on the view; Glide cancels whatever request the view held before.
        request.into(target);
    }


    /**
     * Shared by all debug loads. Both callbacks return false, so Glide still shows its error image
     * or sets the result on the view, and the listener only observes.
     */
    private static RequestListener mListener = new RequestListener()
    {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource)
        {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
        {
            synchronized (mSync)
            {
                //Проверка на то что бы проверить окончательный ресурс
                if (resource instanceof BitmapDrawable && target instanceof DrawableImageViewTarget)
                {
                    int bitmapHeight = ((BitmapDrawable) resource).getBitmap().getHeight();
                    int bitmapWidth = ((BitmapDrawable) resource).getBitmap().getWidth();

                    int targetHeight = ((DrawableImageViewTarget) target).getView().getHeight();
                    int targetWidth = ((DrawableImageViewTarget) target).getView().getWidth();

                    AppUtils.logD("Glide Response", "<-- Success " + model.toString() );
                    // The data source name reports whether the result came from memory, the local
                    // disk cache or the remote source.
                    AppUtils.logD("Glide Response", "Bitmap size: " + bitmapHeight + "\u0445" + bitmapWidth + " in to ImageView size: " + targetHeight + "x" + targetWidth + " from: " + dataSource.name());
                    AppUtils.logD("Glide Response", "<-- END " );
                }
            }
            return false;
        }
    };
}
