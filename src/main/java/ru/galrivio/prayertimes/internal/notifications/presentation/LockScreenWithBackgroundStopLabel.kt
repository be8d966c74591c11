/*
 * Draws the localized stop string as white 18sp text in the shared theme font, sized to its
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
 * Takes no parameters or modifier, so a caller cannot restyle it.
 */
@Composable
fun LockScreenWithBackgroundStopLabel() {
    // wrapContentSize comes before padding, so a larger minimum size from the parent centres the
    // padded text instead of stretching it; the white colour is fixed and not taken from the
    // theme.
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
