/*
 * Holds a composable lambda that draws the localized stop text in white at 18 sp in the theme's
 * font family. The text is sized to its content and has 16 dp of padding on every side.
 */
package ru.galrivio.prayertimes.internal.presentation

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.galrivio.prayertimes.R
import ru.galrivio.uikit.theme.name.fontFamily

/**
 * Has no parameters, so every caller gets the same text and styling.
 */
internal val lockScreenWithBackgroundStopLabel = @Composable {
    Text(
        stringResource(R.string.stop),
        modifier = Modifier
            .wrapContentSize()
            .padding(16.dp),
        color = Color.White,
        fontSize = 18.sp,
        fontFamily = fontFamily
    )
}
