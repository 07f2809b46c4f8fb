/*
 * Static helpers that each do one platform call on their arguments, either setting a field or
 * constructing an object. They share no state and need no call order.
 */
package androidx.work.impl.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.media.ExifInterface
import android.view.WindowManager
import dalvik.system.DelegateLastClassLoader
import java.io.FileDescriptor
import java.io.IOException

public object `NetworkApi24$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    public fun ensureLoaded() {}

    @JvmStatic
    public fun setOutConfig(options: BitmapFactory.Options, config: Bitmap.Config) {
        // Mutates the caller's options in place and returns nothing.
        options.outConfig = config
    }

    @JvmStatic
    public fun setInPreferredColorSpace(options: BitmapFactory.Options, colorSpace: ColorSpace) {
        options.inPreferredColorSpace = colorSpace
    }

    @JvmStatic
    public fun setLayoutInDisplayCutoutMode(layoutParams: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }

    @JvmStatic
    public fun ensureLoadedAlt() {}

    @JvmStatic
    public fun setOutColorSpace(options: BitmapFactory.Options, colorSpace: ColorSpace) {
        options.outColorSpace = colorSpace
    }

    @JvmStatic
    @Throws(IOException::class)
    public fun newExifInterface(fileDescriptor: FileDescriptor): ExifInterface {
        // An IOException from reading the descriptor reaches the caller; the Throws annotation
        // declares it for Java callers.
        return ExifInterface(fileDescriptor)
    }

    @JvmStatic
    public fun newDelegateLastClassLoader(dexPath: String, classLoader: ClassLoader): DelegateLastClassLoader {
        // The loader searches dexPath before delegating to the given parent classLoader.
        return DelegateLastClassLoader(dexPath, classLoader)
    }
}
