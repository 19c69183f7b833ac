/*
 * Forwards Glide's option, component and manifest hooks to one GlideAppConfig created in the
 * constructor. It also supplies a request manager factory that builds GlideRequests, so every
 * request manager Glide creates is of the app's typed class.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import anews.com.utils.glide.GlideAppConfig;
import anews.com.utils.glide.GlideRequests;

/**
 * What Glide's annotation processor generates for the app's AppGlideModule (GlideAppConfig):
 * Glide finds this class by name, applies GlideAppConfig's options and builds GlideRequests as its
 * request managers, which GlideApp.with hands out.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final GlideAppConfig appGlideModule;

    /**
     * The context is not used; only the configuration object is created.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new GlideAppConfig();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set: no library modules are excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call builds a new GlideRequests for the given lifecycle and tree node.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
