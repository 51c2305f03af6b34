/*
 * Maps each font weight to its bundled Proxima Nova asset, either as an asset path or as a
 * Typeface loaded through the shared assetManager.
 */
package com.pririra.data

import android.graphics.Typeface

enum class CustomFont {
    Bold,
    Medium,
    Regular,
    Semibold,
    Softbold;

    /**
     * Paths are relative to the app's assets folder.
     */
    fun fontPath(): String {
        return when (this) {
            Bold -> "fonts/ProximaNova-Bold.otf"
            Medium -> "fonts/ProximaNova-Medium.otf"
            Regular -> "fonts/ProximaNova-Regular.otf"
            Semibold -> "fonts/ProximaNova-Semibold.otf"
            Softbold -> "fonts/ProximaNova-Softbold.otf"
        }
    }

    /**
     * Each call loads the asset again through createFromAsset. These paths repeat those in
     * fontPath, so a renamed font file must be changed in both.
     */
    fun typeface(): Typeface {
        return when (this) {
            Bold -> Typeface.createFromAsset(assetManager, "fonts/ProximaNova-Bold.otf")
            Medium -> Typeface.createFromAsset(assetManager, "fonts/ProximaNova-Medium.otf")
            Regular -> Typeface.createFromAsset(assetManager, "fonts/ProximaNova-Regular.otf")
            Semibold -> Typeface.createFromAsset(assetManager, "fonts/ProximaNova-Semibold.otf")
            Softbold -> Typeface.createFromAsset(assetManager, "fonts/ProximaNova-Softbold.otf")
        }
    }
}
