/*
 * Glance content for one counter widget. The event thumbnail fills the widget under a
 * half-transparent black tint, and a padded column is drawn over it with the countdown lines, a 10
 * dp gap, then the event title and date. All text is drawn as bitmaps through textAsBitmap. A
 * remembered state starts with a placeholder drawable. A LaunchedEffect keyed on the thumbnail
 * runs loadThumbnail, which replaces that state's provider once a bitmap is fetched, and the Image
 * recomposes with it.
 */
package com.quarorio.tallytimer.ui.os_widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.wrapContentWidth
import androidx.glance.unit.ColorProvider
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.formatDate
import com.quarorio.tallytimer.common.utility.textAsBitmap
import com.quarorio.tallytimer.data.model.Event

/**
 * The countdown pairs are computed before this class is built. checkTimesUp is non-null once the
 * event time is reached, and only its label is read, inside countdownTexts.
 */
class CounterWidgetContent(
    private val eventState: Event,
    private val context: Context,
    private val checkTimesUp: Pair<String, String>?,
    private val finalCountDown: Pair<String, String>,
) : @Composable () -> Unit {

    /**
     * Layers are composed in draw order: the tinted full-size thumbnail first, then the text
     * column on top. The title and the formatDate result each get a trailing space before they are
     * drawn.
     */
    @Composable
    override fun invoke() {
        // Placeholder shown until the thumbnail is loaded
        val thumbnailImageState = remember {
            // The dark placeholder stays if the thumbnail cannot be parsed or fetched, because
            // loadThumbnail writes to this state only on success.
            mutableStateOf<ImageProvider>(ImageProvider(R.drawable.native_placeholder_dark))
        }

        // Load the thumbnail asynchronously
        LaunchedEffect(
            eventState.thumbnail,
            remember(eventState, context) {
                // Only the thumbnail string keys the effect, and this remembered lambda is its
                // body. A new thumbnail relaunches the fetch, while other recompositions do not
                // fetch again.
                loadThumbnail(eventState, context, thumbnailImageState)
            }
        )

        // Darken the thumbnail with a translucent black tint
        Image(
            provider = thumbnailImageState.value,
            contentDescription = "Event Thumbnail",
            modifier = GlanceModifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            colorFilter = ColorFilter.tint(ColorProvider(Color.Black.copy(alpha = 0.5f)))
        )

        // Layer with text content over the thumbnail
        Column(
            verticalAlignment = Alignment.CenterVertically,
            horizontalAlignment = Alignment.Start,
            modifier = GlanceModifier
                .fillMaxSize()
                .padding(16.dp)
        ) {
            // Countdown
            Column(
                verticalAlignment = Alignment.Top,
                horizontalAlignment = Alignment.Start,
                modifier = GlanceModifier.fillMaxWidth(),
                content = countdownTexts(context, checkTimesUp, finalCountDown)
            )

            // Spacing
            Spacer(modifier = GlanceModifier.fillMaxWidth().height(10.dp))

            // Event Details

            Column(
                verticalAlignment = Alignment.Bottom,
                horizontalAlignment = Alignment.Start,
                modifier = GlanceModifier
                    .fillMaxWidth(),
            ) {
                // title text view
                Image(
                    provider = ImageProvider(
                        context.textAsBitmap(
                            eventState.title + " ",
                            16.sp,
                            Color.White,
                            font = R.font.product_sans_regular
                        )
                    ),
                    contentDescription = null,
                    modifier = GlanceModifier.wrapContentWidth()
                )

                // date text view
                Image(
                    provider = ImageProvider(
                        context.textAsBitmap(
                            formatDate(eventState.date) + " ",
                            14.sp,
                            Color.White,
                            font = R.font.product_sans_regular
                        )
                    ),
                    contentDescription = null,
                    modifier = GlanceModifier.wrapContentWidth()
                )
            }
        }
    }

    /**
     * Helper for code outside this composable that needs to swap the thumbnail shown.
     */
    companion object {
        // Writes a newly loaded thumbnail into the shared state
        internal fun setProvider(
            thumbnailImage: MutableState<ImageProvider>,
            provider: ImageProvider
        ) {
            // Setting the state value makes readers of it, such as the thumbnail Image, recompose
            // with the new provider.
            thumbnailImage.value = provider
        }
    }
}
