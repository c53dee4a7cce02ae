package com.ixlerel.dev6517.app784465;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
    /**
     * Sets custom options on the {@link GlideBuilder} to override the default options built into Glide.
     *
     * @param builder Set options on this object.
     */
    @Override
    public final void a(GlideBuilder builder) {
        // Decodes at four bytes per pixel, keeping alpha and full colour depth.
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
