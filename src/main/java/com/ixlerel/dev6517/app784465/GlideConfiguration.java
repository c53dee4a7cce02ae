package com.ixlerel.dev6517.app784465;

import android.content.Context;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    /**
     * Sets custom options on the {@link GlideBuilder} to override the default options built into Glide.
     *
     * @param builder Set options on this object.
     */
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Decodes at four bytes per pixel, keeping alpha and full colour depth.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
