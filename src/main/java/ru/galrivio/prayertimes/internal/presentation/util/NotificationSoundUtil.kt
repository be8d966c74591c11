/*
 * Small Android helpers that turn a two-letter code into a flag emoji, draw a string centred on a
 * bitmap whose size is given in dp, and turn an integer into an android.resource URI string.
 */
package ru.galrivio.prayertimes.internal.presentation.util

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.util.TypedValue

/**
 * Shifts each uppercase letter from 'A' (0x41) onto the regional indicator block that starts at
 * 0x1F1E6, so "ru" gives R = 0x52 → 0x1F1F7 and U → 0x1F1FA, which together render as one flag.
 */
fun String.getEmojiFlag(): String = this
    .uppercase()
    .map { char -> Character.codePointAt(char.toString(), 0) - 0x41 + 0x1F1E6 }
    .map { codePoint -> Character.toChars(codePoint) }
    .joinToString(separator = "") { charArray -> String(charArray) }

/**
 * @param bitmapWidth - measured in dp
 * @param bitmapHeight - measured in dp
 * @param textSize - measured in dp
 * */
fun String.toBitmap(
    bitmapWidth: Float,
    bitmapHeight: Float,
    textSize: Float,
    resources: Resources
): Bitmap {
    val textSizeInPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, textSize, resources.displayMetrics
    )
    val bitmapWidthInPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, bitmapWidth, resources.displayMetrics
    )
    val bitmapHeightInPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, bitmapHeight, resources.displayMetrics
    )
    return Paint(Paint.ANTI_ALIAS_FLAG).run {
        this.textSize = textSizeInPx
        this.textAlign = Paint.Align.CENTER
        Bitmap.createBitmap(
            bitmapWidthInPx.toInt(),
            bitmapHeightInPx.toInt(),
            Bitmap.Config.ARGB_8888
        ).apply {
            val x = bitmapWidthInPx / 2f
            // Centres the text vertically: ascent is negative, so with ascent −30 and descent 8
            // the baseline falls 11 px below the bitmap's midpoint.
            val y = (bitmapHeightInPx / 2f - ((descent() + ascent()) / 2f))

            Canvas(this).drawText(this@toBitmap, x, y, this@run)
        }
    }
}

fun Int.toUri(): String = Uri.Builder()
    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
    .path("$this")
    .build()
    .toString()
