/*
 * Narrows the return type of Glide's fluent request builder so chained calls keep yielding this
 * subclass instead of the base RequestBuilder. Each override forwards to the superclass and casts
 * the result back. The cast holds because the superclass returns either this builder or a copy
 * made through clone, and clone keeps the runtime class. Builders come from GlideRequests.as or
 * from the copy constructor when a download-only request is branched off. Callers chain options,
 * then a load call, then pass the builder to into to start the work.
 */
package anews.com.utils.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Cloneable matters because option calls may work on a copy when auto-cloning is on, and that copy
 * must still be a GlideRequest for the casts below.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{
    /**
     * Copy constructor that takes over the other builder's model and options but retargets the
     * output type to transcodeClass.
     */
    GlideRequest(Class<TranscodeType> transcodeClass,
                 RequestBuilder<?> other)
    {
        super(transcodeClass, other);
    }

    /**
     * Binds a fresh builder to a Glide instance and request manager, so the request's lifecycle
     * follows that manager; GlideRequests.as supplies these values.
     */
    GlideRequest(Glide glide, RequestManager requestManager,
                 Class<TranscodeType> transcodeClass, Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    protected GlideRequest<File> getDownloadOnlyRequest()
    {
        // Branches a File-typed copy of this request and applies the library's download-only
        // option set to it, leaving the original builder as it was.
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Scales the target size by a factor between 0 and 1 before decoding; for example, 0.5 on a
     * 200x100 view decodes at 100x50.
     */
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier)
    {
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * When true, source fetching uses an executor with no fixed thread cap instead of the bounded
     * source pool.
     */
    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(
            boolean flag)
    {
        return (GlideRequest<TranscodeType>)
                super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean
                                                                useAnimationPool)
    {
        return (GlideRequest<TranscodeType>) super
                .useAnimationPool(useAnimationPool);
    }

    /**
     * With true, the load fails when no cached copy exists instead of going to the source.
     */
    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag)
    {
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    /**
     * Chooses which forms, source data or transformed result, are written to and read from disk;
     * GlideUtils passes ALL.
     */
    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy)
    {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * Affects only the order of this load among pending ones.
     */
    @Override
    public GlideRequest<TranscodeType> priority(Priority priority)
    {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    /**
     * Shown while the load runs; the drawable form and the resource-id form each clear what the
     * other set.
     */
    @Override
    public GlideRequest<TranscodeType> placeholder(Drawable drawable)
    {
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(int resourceId)
    {
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * Used instead of the error or placeholder image when the model given to load is null.
     */
    @Override
    public GlideRequest<TranscodeType> fallback(Drawable drawable)
    {
        return (GlideRequest<TranscodeType>) super.fallback(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> fallback(int resourceId)
    {
        return (GlideRequest<TranscodeType>) super.fallback(resourceId);
    }

    /**
     * Shown when the load fails, and also for a null model if no fallback is set.
     */
    @Override
    public GlideRequest<TranscodeType> error(Drawable drawable)
    {
        return (GlideRequest<TranscodeType>) super.error(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> error(int resourceId)
    {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> theme(Resources.Theme theme)
    {
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    /**
     * With true, the memory cache is bypassed for both lookup and storage, while disk caching
     * still follows diskCacheStrategy.
     */
    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip)
    {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
    }

    /**
     * Fixes the decode size in pixels instead of waiting for the target view to be measured; the
     * one-argument form below uses the value for both sides, so override(64) means 64x64.
     */
    @Override
    public GlideRequest<TranscodeType> override(int width, int height)
    {
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequest<TranscodeType> override(int size)
    {
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    /**
     * Mixed into the cache key, so a changed key forces a fresh load of the same model.
     */
    @Override
    public GlideRequest<TranscodeType> signature(Key key)
    {
        return (GlideRequest<TranscodeType>) super.signature(key);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> set(Option<Y> option,
                                               Y y)
    {
        return (GlideRequest<TranscodeType>) super.set(option, y);
    }

    @Override
    public GlideRequest<TranscodeType> decode(Class<?> clazz)
    {
        return (GlideRequest<TranscodeType>) super.decode(clazz);
    }

    /**
     * Format and quality (0 to 100) used when transformed bitmaps are written to the disk cache.
     */
    @Override
    public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format)
    {
        return (GlideRequest<TranscodeType>) super.encodeFormat(format);
    }

    @Override
    public GlideRequest<TranscodeType> encodeQuality(int quality)
    {
        return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
    }

    /**
     * Picks the frame at this time in microseconds when the model is a video.
     */
    @Override
    public GlideRequest<TranscodeType> frame(long frameTimeMicros)
    {
        return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
    }

    @Override
    public GlideRequest<TranscodeType> format(DecodeFormat format)
    {
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    /**
     * Prevents hardware bitmaps, which is needed when pixels must be read or drawn on a software
     * canvas.
     */
    @Override
    public GlideRequest<TranscodeType> disallowHardwareConfig()
    {
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    @Override
    public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy)
    {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> timeout(int timeoutMillis)
    {
        return (GlideRequest<TranscodeType>) super.timeout(timeoutMillis);
    }

    /**
     * The optional variants apply a transform only to resource types that have one registered and
     * skip the rest; the plain forms fail the load on types they cannot transform.
     */
    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop()
    {
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    /**
     * Scales the image to fill the target and trims the overflow; a 400x200 image in a 100x100
     * view scales to 200x100, then loses 50 px on each side.
     */
    @Override
    public GlideRequest<TranscodeType> centerCrop()
    {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @Override
    public GlideRequest<TranscodeType> optionalFitCenter()
    {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * Scales the image so all of it fits while keeping the aspect ratio; 400x200 into 100x100
     * gives 100x50.
     */
    @Override
    public GlideRequest<TranscodeType> fitCenter()
    {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterInside()
    {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    /**
     * Works like fitCenter but never upscales, so a 50x50 image in a 100x100 view stays 50x50.
     */
    @Override
    public GlideRequest<TranscodeType> centerInside()
    {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop()
    {
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * Center-crops the image to a square and masks it to a circle; GlideUtils gets the same result
     * through RequestOptions.circleCropTransform.
     */
    @Override
    public GlideRequest<TranscodeType> circleCrop()
    {
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    /**
     * Replaces earlier transformations; several passed together run in order as one combined
     * transformation.
     */
    @Override
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation)
    {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    @Override
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap>... transformations)
    {
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    @SuppressWarnings({"unchecked", "varargs"})
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> transforms(Transformation<Bitmap>... transformations)
    {
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    @Override
    public GlideRequest<TranscodeType> optionalTransform(Transformation<Bitmap> transformation)
    {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> optionalTransform(Class<Y> resourceClass,
                                                             Transformation<Y> transformation)
    {
        return (GlideRequest<TranscodeType>)
                super.optionalTransform(resourceClass, transformation);
    }

    /**
     * Registers the transformation for one resource class only, such as Bitmap as opposed to
     * GifDrawable.
     */
    @Override
    public <Y> GlideRequest<TranscodeType> transform(Class<Y> resourceClass,
                                                     Transformation<Y> transformation)
    {
        return (GlideRequest<TranscodeType>)
                super.transform(resourceClass, transformation);
    }

    /**
     * Clears every transformation, including those added earlier in the chain.
     */
    @Override
    public GlideRequest<TranscodeType> dontTransform()
    {
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    @Override
    public GlideRequest<TranscodeType> dontAnimate()
    {
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    /**
     * After lock, further option changes throw unless a clone is taken; autoClone locks the
     * builder too but makes each change work on a copy.
     */
    @Override
    public GlideRequest<TranscodeType> lock()
    {
        return (GlideRequest<TranscodeType>) super.lock();
    }

    @Override
    public GlideRequest<TranscodeType> autoClone()
    {
        return (GlideRequest<TranscodeType>) super.autoClone();
    }

    /**
     * Merges requestOptions into this builder: values set there override current ones, and values
     * left unset keep the current ones.
     */
    @Override
    public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> requestOptions)
    {
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Animation used when the result is placed on the target, such as the cross-fade GlideUtils
     * chooses.
     */
    @Override
    public GlideRequest<TranscodeType> transition(TransitionOptions<?,
            ? super TranscodeType> transitionOptions)
    {
        return (GlideRequest<TranscodeType>)
                super.transition(transitionOptions);
    }

    /**
     * Drops any earlier listeners and keeps only this one, whereas addListener below appends.
     */
    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener)
    {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener)
    {
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * This request runs only if the main one fails.
     */
    @Override
    public GlideRequest<TranscodeType> error(RequestBuilder<TranscodeType>
                                                     builder)
    {
        return (GlideRequest<TranscodeType>) super.error(builder);
    }

    /**
     * Reuses this request's settings to load another model as the error request.
     */
    @Override
    public GlideRequest<TranscodeType> error(Object object)
    {
        return (GlideRequest<TranscodeType>) super.error(object);
    }

    /**
     * Runs the given request alongside this one and shows its result until the full result
     * arrives; the list and varargs forms take several such requests.
     */
    @Override
    public GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType>
                                                         builder)
    {
        return (GlideRequest<TranscodeType>) super.thumbnail(builder);
    }

    @Override
    @SafeVarargs
    public final GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType>... builders)
    {
        return (GlideRequest<TranscodeType>) super.thumbnail(builders);
    }

    @Override
    public GlideRequest<TranscodeType> thumbnail(List<RequestBuilder<TranscodeType>> builders)
    {
        return (GlideRequest<TranscodeType>) super.thumbnail(builders);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier)
    {
        // Loads the same model at this fraction of the target size as the thumbnail, so 0.25 gives
        // a quarter-size preview.
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public GlideRequest<TranscodeType> load(Object model)
    {
        // Only records the model; nothing is fetched until into is called. The typed overloads
        // below cover common model types the same way.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public GlideRequest<TranscodeType> load(Bitmap bitmap)
    {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public GlideRequest<TranscodeType> load(Drawable drawable)
    {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public GlideRequest<TranscodeType> load(String model)
    {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public GlideRequest<TranscodeType> load(Uri uri)
    {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public GlideRequest<TranscodeType> load(File file)
    {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public GlideRequest<TranscodeType> load(Integer resourceId)
    {
        // Resource ids also get a signature tied to the current context, so cached entries follow
        // resource configuration.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> load(URL url)
    {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public GlideRequest<TranscodeType> load(byte[] model)
    {
        // Byte arrays have no stable identity, so the superclass turns off disk and memory caching
        // for them unless those options were set explicitly.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequest<TranscodeType> clone()
    {
        // Later option changes on the copy leave this builder untouched.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
