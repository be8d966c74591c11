/*
 * Draws a full-screen alert over a stretched background bitmap: a translucent black layer dims the
 * image, then a column puts the title, a large clock reading of the given time and an optional
 * subtitle at the top, and a stop button at the bottom. The only interaction is the button, which
 * forwards each tap to the caller's callback.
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
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.galrivio.uikit.theme.name.fontFamily
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.util.Locale

/**
 * The clock reading is taken from the ZonedDateTime as given, in its own zone, with no conversion
 * to the device zone.
 */
@Composable
fun DrawLockScreenWithBackground(
    icon: Int,
    title: String,
    subtitle: String?,
    backgroundImage: ImageBitmap,
    time: ZonedDateTime,
    handlePressedOnStop: () -> Unit,
) {
    // ContentScale.FillBounds scales width and height separately to fill the box, so an image
    // whose aspect ratio differs from the screen is distorted rather than cropped.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .paint(
                    BitmapPainter(backgroundImage),
                    contentScale = ContentScale.FillBounds,
                ),
    ) {
        // Being a child of the painted box, this 30% black layer is drawn over the bitmap and
        // under the text, which keeps the white text readable on bright images.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(
                        brush = SolidColor(Color.Black),
                        alpha = 0.3f,
                    ),
        ) {
            // systemBarsPadding keeps content clear of the status and navigation bars, and
            // SpaceBetween pins the first child to the top and the button box to the bottom.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .systemBarsPadding(),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(16.dp, 16.dp, 16.dp, 0.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(Modifier.height(74.dp))
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = fontFamily,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(4.dp))
                    // The pattern "H:mm" gives a 24-hour hour without a leading zero, so 05:07
                    // shows as 5:07 and 17:30 as 17:30. The decimal style swaps in the default
                    // locale's zero digit, so a locale with its own digit set renders the numbers
                    // in those digits.
                    Text(
                        text =
                            time.format(
                                DateTimeFormatter
                                    .ofPattern("H:mm")
                                    .withDecimalStyle(
                                        DecimalStyle.of(Locale.getDefault()),
                                    ),
                            ),
                        color = Color.White,
                        fontSize = 108.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = fontFamily,
                    )
                    // With a null subtitle both spacers are skipped as well, so the top block ends
                    // directly under the clock.
                    if (subtitle != null) {
                        Spacer(Modifier.height(16.dp))
                        Text(
                            text = subtitle,
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = fontFamily,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(16.dp))
                    }
                }
                // The 24dp bottom padding lifts the button off the lower screen edge, inside the
                // system bar inset.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(0.dp, 0.dp, 0.dp, 24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Surface with onClick makes the whole rounded, 26% white pill the tap target,
                    // and each tap calls handlePressedOnStop.
                    Surface(
                        onClick = { handlePressedOnStop() },
                        shape = RoundedCornerShape(25.dp),
                        color = Color.White.copy(alpha = 0.26f),
                    ) {
                        LockScreenWithBackgroundStopLabel()
                    }
                }
            }
        }
    }
}
