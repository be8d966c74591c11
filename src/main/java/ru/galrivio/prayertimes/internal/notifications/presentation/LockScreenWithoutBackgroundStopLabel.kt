/*
 * Draws the localized stop string as white 18sp text in the shared theme font, wrapped to its
 * content with 16dp of padding on every side.
 */
package ru.galrivio.prayertimes.internal.notifications.presentation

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
 * Gives exactly the same text, colour, size, font and padding as
 * LockScreenWithBackgroundStopLabel, so the two differ only by name.
 */
@Composable
fun LockScreenWithoutBackgroundStopLabel() {
    // wrapContentSize comes before padding, so under a larger parent minimum the padded text is
    // centred rather than stretched.
    Text(
        text = stringResource(R.string.stop),
        modifier = Modifier
            .wrapContentSize()
            .padding(16.dp),
        color = Color.White,
        fontSize = 18.sp,
        fontFamily = fontFamily
    )
}
