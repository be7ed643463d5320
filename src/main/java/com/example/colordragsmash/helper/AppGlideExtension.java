/*
 * Empty Glide app module; its annotation lets Glide generate the app-specific API.
 */
package com.example.colordragsmash.helper;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class AppGlideExtension extends AppGlideModule {
}
