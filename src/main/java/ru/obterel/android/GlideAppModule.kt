package ru.obterel.android

import com.bumptech.glide.module.AppGlideModule

/**
 * Application-wide Glide module.
 */
class GlideAppModule : AppGlideModule()
