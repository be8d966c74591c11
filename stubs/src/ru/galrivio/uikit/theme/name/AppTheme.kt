/*
 * Stand-in for the maker's UI kit (see GalriVioTheme): the colours and the font the SDK uses.
 * The font is DejaVu Sans, copied from this machine.
 */
package ru.galrivio.uikit.theme.name

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import ru.galrivio.uikit.R

val fontFamily = FontFamily(Font(R.font.uikit_font))

object AppTheme {
    val colors = AppColors(
        backgroundPrimary = Color(0xFFF5F5F5),
        labelPrimary = Color(0xFF1C1C1E),
        galriVioColorGreen = Color(0xFF2E7D32),
    )
}

class AppColors(
    val backgroundPrimary: Color,
    val labelPrimary: Color,
    val galriVioColorGreen: Color,
)
