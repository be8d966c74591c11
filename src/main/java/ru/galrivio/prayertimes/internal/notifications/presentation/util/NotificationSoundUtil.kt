/*
 * Helpers for notification content: they turn a two-letter code into a flag emoji, draw a string
 * centred into a bitmap whose sizes are given in dp, and build an android.resource URI string from
 * an integer.
 */
package ru.galrivio.prayertimes.internal.notifications.presentation.util

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.util.TypedValue

fun String.getEmojiFlag(): String {
    // Each letter is shifted into the Unicode regional-indicator range, for example "ru" becomes
    // "RU", and R (0x52) maps to 0x52 - 0x41 + 0x1F1E6 = 0x1F1F7. Input is expected to be Latin
    // letters A to Z.
    return uppercase().map { char ->
    Character.codePointAt(char.toString(), 0) - 0x41 + 0x1F1E6
    }.map { codePoint ->
        Character.toChars(codePoint)
    }.joinToString("") { charArray ->
        String(charArray)
    }
}

fun String.toBitmap(
    bitmapWidth: Float,
    bitmapHeight: Float,
    textSize: Float,
    resources: Resources
): Bitmap {
    // All three sizes are converted from dp to pixels with the display density, so the bitmap and
    // text keep the same physical size across screens.
    val bitmapWidthPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        bitmapWidth,
        resources.displayMetrics
    )
    val bitmapHeightPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        bitmapHeight,
        resources.displayMetrics
    )
    val textSizePx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        textSize,
        resources.displayMetrics
    )

    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSizePx
        textAlign = Paint.Align.CENTER
    }

    // The pixel sizes are truncated by toInt(), and a width or height below one pixel makes
    // createBitmap throw.
    val bitmap = Bitmap.createBitmap(
        bitmapWidthPx.toInt(),
        bitmapHeightPx.toInt(),
        Bitmap.Config.ARGB_8888
    )

    val canvas = Canvas(bitmap)

    val x = bitmapWidthPx / 2f
    // ascent is negative, so this moves the baseline down by half the text height. With ascent -30
    // and descent 8, y = height/2 + 11.
    val y = bitmapHeightPx / 2f - (paint.descent() + paint.ascent()) / 2f

    canvas.drawText(this, x, y, paint)

    return bitmap
}

fun Int.toUri(): String {
    // The integer, typically a raw resource id, becomes the path of an android.resource URI, which
    // is returned as a string.
    return Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .path(toString())
        .build().toString()
}
