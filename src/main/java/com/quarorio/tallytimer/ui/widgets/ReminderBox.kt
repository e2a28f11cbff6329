/*
 * Draws a one-line label on a rounded background in the caller's color and picks white or black
 * text for it. In dark theme the text is always white. In light theme it is white only when color
 * is exactly Color.Black.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.ui.theme.productSans

@Composable
fun ReminderBox(
    text: String,
    color: Color
) {
    val context = LocalContext.current


 // The Box has no size modifier, so it wraps the padded text, and its background is drawn with 5dp
 // corners.
 Box(
     modifier = Modifier
         .background(color, RoundedCornerShape(5.dp))
 ) {
     // For example, in light theme Color.DarkGray gives black text, because only exact equality
     // with Color.Black switches to white.
     val textColor = if(isSystemInDarkTheme()){
         Color.White
     }else{
         if (color == Color.Black) {
             Color.White
         }else Color.Black
     }
     // Because of maxLines = 1 and Ellipsis, text wider than the space the parent allows is cut
     // short with an ellipsis.
     Text(
         text = text,
         modifier = Modifier
             .padding(horizontal = 10.dp, vertical = 5.dp),
         color = textColor,
         fontSize = 14.sp,
         fontWeight = FontWeight.Light,
         fontFamily = productSans,
         letterSpacing = 2.sp,
         overflow = TextOverflow.Ellipsis,
         maxLines = 1
     )
 }

}
