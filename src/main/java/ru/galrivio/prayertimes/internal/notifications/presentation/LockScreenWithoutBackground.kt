/*
 * Draws a full-screen lock view as a Compose layout and reports taps on its one button to the
 * caller. An outer column fills the screen and splits it into a centered text block at the top and
 * a button area at the bottom. The caller supplies the title, the optional subtitle, the time and
 * the stop callback, and the layout keeps no state of its own.
 */
package ru.galrivio.prayertimes.internal.notifications.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.util.Locale
import ru.galrivio.uikit.theme.name.AppTheme
import ru.galrivio.uikit.theme.name.fontFamily

/**
 * Full-screen lock view on the plain theme background: title, large clock, optional subtitle, and
 * a bottom Stop button that calls handlePressedOnStop.
 */
@Composable
internal fun DrawLockScreenWithoutBackground(
    icon: Int,
    title: String,
    subtitle: String?,
    time: ZonedDateTime,
    handlePressedOnStop: () -> Unit
) {
    // SpaceBetween pins the text block to the top and the button box to the bottom.
    // systemBarsPadding is applied after the background, so the color still fills behind the
    // status and navigation bars while the content stays clear of them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.backgroundPrimary)
            .systemBarsPadding(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {

        // Bottom padding is zero because the space below this block comes from SpaceBetween and
        // the subtitle spacers.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = 16.dp,
                    end = 16.dp,
                    bottom = 0.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This fixed 74 dp gap pushes the title down from the top edge, so it does not sit
            // directly under the status bar.
            Spacer(modifier = Modifier.height(74.dp))

            Text(
                text = title,
                color = AppTheme.colors.labelPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = fontFamily,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(4.dp))

            // Время
            val timeString = time.format(
                DateTimeFormatter.ofPattern("H:mm")
                    .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
            )
            // The pattern "H:mm" drops the leading zero of the hour but keeps two-digit minutes,
            // so 05:07 shows as 5:07 and 17:07 as 17:07. The time is read in the time's own zone,
            // and the decimal style makes the digits follow the default locale's zero digit.
            Text(
                text = timeString,
                color = AppTheme.colors.labelPrimary,
                fontSize = 108.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = fontFamily
            )

            // Only a null subtitle removes the text and both spacers. An empty string still adds
            // 32 dp of space.
            if (subtitle != null) {
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = subtitle,
                    color = AppTheme.colors.labelPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = fontFamily,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
        // Кнопки
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            // The color is read inside the composable scope, so the button follows the current
            // AppTheme colors.
            val color = AppTheme.colors.galriVioColorGreen
            // Tapping this rounded surface calls handlePressedOnStop.
            Surface(
                onClick = { handlePressedOnStop() },
                shape = RoundedCornerShape(25.dp),
                color = color
            ) {
                LockScreenWithoutBackgroundStopLabel()
            }
        }

    }
}
