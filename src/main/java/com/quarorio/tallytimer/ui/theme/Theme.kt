/*
 * App theme wrapper that chooses a Material 3 color scheme and applies it to content. On Android
 * 12 and later with dynamicColor on, the scheme is derived from the system wallpaper colors.
 * Otherwise the fixed dark or light scheme defined here is used, both with PRIMARY_COLOR as
 * primary.
 */
package com.quarorio.tallytimer.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

private val LightColorScheme = lightColorScheme(
    primary = PRIMARY_COLOR,
    onPrimary = WHITE,
    background = Color(0xFFF2F1F9),
    onBackground = Color.Black,
    surface = WHITE,
    onSurface = Color.Black
)

private val DarkColorScheme = darkColorScheme(
    primary = PRIMARY_COLOR,
    onPrimary = WHITE,
    background = Color(0xFF292929),
    onBackground = WHITE,
    surface = Color(0xFF1E1E1E),
    onSurface = WHITE
)

@Composable
fun TimeCountTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12 (API 31) and later
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // Dynamic color is checked first, so darkTheme chooses between the fixed schemes only on older
    // devices or when dynamicColor is false; it still picks the dynamic dark or light variant.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(colorScheme = colorScheme, content = content)
}
