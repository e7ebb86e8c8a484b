/*
 * Draws a view onto a canvas backed by a new ARGB_8888 bitmap of its current size.
 */
package cn.elrero.gamesdk.core.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * 将 View 转成 Bitmap
 */
fun View.toBitmap(): Bitmap {

    isDrawingCacheEnabled = true
    drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH

    // createBitmap throws if width or height is 0, so call this after layout.
    val bitmap: Bitmap = Bitmap.createBitmap(
        width,
        height,
        Bitmap.Config.ARGB_8888
    )

    val canvas = Canvas(bitmap)
    draw(canvas)

    isDrawingCacheEnabled = false
    destroyDrawingCache()

    return bitmap
}
