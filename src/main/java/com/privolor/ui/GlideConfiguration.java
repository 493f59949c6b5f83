package com.privolor.ui;

import android.content.Context;

import b4.a_2;

import com.bumptech.glide.load.DecodeFormat;

import f3.g_2;
import f3.h_2;

public class GlideConfiguration implements a_2 {


    @Override
    public void a(Context context, h_2 builder) {
        // Prefers ARGB_8888 decoding, at 4 bytes per pixel.
        builder.b(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void b(Context context, g_2 glide) {

    }


}
