/*
 * Empty AppGlideModule marked @GlideModule that adds no configuration of its own.
 */
package jp.solvadex.common;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

}
