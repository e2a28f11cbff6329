/*
 * Shows one Unsplash result as a 180dp-high rounded card, with the photo filling it and the user's
 * name laid over its bottom-right corner. Taps go to two separate callbacks, so the photo and the
 * name trigger different actions, and the card holds no state of its own.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quarorio.tallytimer.data.model.unsplash.Result
import com.quarorio.tallytimer.ui.theme.productSans

@Composable
fun UnsplashImageItem(
    image: Result,
    onImageClick: (Result) -> Unit,
    onUserNameClicked: (String) -> Unit
) {
    Box(
        modifier = Modifier
            .height(180.dp)
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(shape = RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // The click sits on the image, so taps anywhere outside the name label pass the whole
        // result to onImageClick.
        TimeCountImage(
            imageUrl = image.urls.regular,
            modifier = Modifier
                .fillMaxSize()
                .clickable {
                    onImageClick(image)
                },
            contentScale = ContentScale.Crop,
        )
        // This box is aligned to the bottom and right-aligns its content, which puts the label in
        // the bottom-right corner, so only its top-start corner is rounded.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .align(Alignment.BottomCenter),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(
                text = image.user.name ?: "",
                textDecoration = TextDecoration.Underline,
                modifier = Modifier
                    .clickable { onUserNameClicked(image.user.links.html) }
                    .background(
                        Color.White.copy(alpha = 0.8f),
                        RoundedCornerShape(
                            topStart = 8.dp,
                            topEnd = 0.dp,
                            bottomEnd = 0.dp,
                            bottomStart = 0.dp
                        )
                    )
                    .padding(10.dp),
                color = Color.Black,
                fontSize = 14.sp,
                fontFamily = productSans,
                textAlign = TextAlign.Right,
                lineHeight = 15.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
