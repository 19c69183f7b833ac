/*
 * Registers an app-wide Glide module whose option hook leaves every builder setting at the base
 * module's defaults.
 */
package anews.com.utils.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public class GlideAppConfig extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
    }
}
