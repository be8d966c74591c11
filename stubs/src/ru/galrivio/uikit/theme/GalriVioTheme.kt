/*
 * Stand-in for the maker's UI kit, which no registry serves: a plain Material theme.
 */
package ru.galrivio.uikit.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import ru.galrivio.uikit.theme.name.AppTheme

@Composable
fun GalriVioTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = AppTheme.colors.galriVioColorGreen,
            background = AppTheme.colors.backgroundPrimary,
            onBackground = AppTheme.colors.labelPrimary,
        ),
        content = content,
    )
}
