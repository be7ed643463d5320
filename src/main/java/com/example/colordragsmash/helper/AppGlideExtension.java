package com.example.colordragsmash.helper;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Empty module that lets Glide's annotation processor generate the app's API.
 */
public class AppGlideExtension extends AppGlideModule {
}
