package com.quarorio.tallytimer.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.quarorio.tallytimer.R

val productSans = FontFamily(
    Font(R.font.product_sans_regular, FontWeight.Normal),
    Font(R.font.product_sans_bold, FontWeight.Bold)
)

@get:JvmName("barlowFamily")
val barlow = FontFamily(
    Font(R.font.barlow_bold, FontWeight.Bold),
    Font(R.font.barlow_extra_bold, FontWeight.ExtraBold)
)

// Nunito and Open Sans ship no font files of their own; both use the Product Sans faces.
@get:JvmName("nunitoFamily")
val nunito = productSans
@get:JvmName("NunitoFamily")
val Nunito = nunito
val openSans = productSans

fun getNunito(): FontFamily = nunito

fun getBarlow(): FontFamily = barlow
