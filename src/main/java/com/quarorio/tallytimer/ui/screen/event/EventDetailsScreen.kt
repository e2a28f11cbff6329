/*
 * Shows a full-screen countdown to one event, loaded by id through the event view model, over the
 * event's thumbnail with a color-cycling tint. A keyed effect recomputes the days, hours, minutes
 * and seconds once per second with calculateTimeUntil and stops when checkTimesUp returns
 * non-null, which switches the screen to a blurred, untinted "Time's Up" look. Delete and bookmark
 * results come back as view-model UI states that are read during composition, acted on and then
 * cleared so they fire once. Sharing hides the action buttons and captures the whole outer Box as
 * an image.
 */
package com.quarorio.tallytimer.ui.screen.event

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateValue
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.checkTimesUp
import com.quarorio.tallytimer.common.utility.findActivity
import com.quarorio.tallytimer.common.utility.calculateTimeUntil
import com.quarorio.tallytimer.common.utility.formatDateWithDay
import com.quarorio.tallytimer.common.utility.showToast
import com.quarorio.tallytimer.data.model.DayUntil
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.ui.os_widget.CounterWidget
import com.quarorio.tallytimer.ui.states.CreateEventUiStates
import com.quarorio.tallytimer.ui.states.DeleteEventUiStates
import com.quarorio.tallytimer.ui.theme.productSans
import com.quarorio.tallytimer.ui.theme.nunito
import com.quarorio.tallytimer.ui.utility.CreateRoute
import com.quarorio.tallytimer.ui.view_model.EventViewModel
import com.quarorio.tallytimer.ui.view_model.HomeViewModel
import com.quarorio.tallytimer.ui.widgets.AnimatedCounter
import com.quarorio.tallytimer.ui.widgets.getBottomMenuColor
import com.quarorio.tallytimer.ui.widgets.GeneralAlert
import com.quarorio.tallytimer.ui.widgets.TimeCountImage
import dev.shreyaspatil.capturable.capturable
import dev.shreyaspatil.capturable.controller.rememberCaptureController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val TAG = "EventDetailsScreen"


/**
 * Every argument but eventId has a default so the preview can call it bare; with no event view
 * model the screen renders a default Event and the delete and save paths do nothing.
 */
@Composable
fun EventDetailsScreen(
    navController: NavHostController? = null,
    eventId: Int,
    eventViewModel: EventViewModel? = null,
    homeViewModel: HomeViewModel? = null
) {

    // This scope is tied to the composition, so a share job started from it is cancelled when the
    // screen leaves.
    val mScope = rememberCoroutineScope()
    val mView = LocalView.current
    val mContext = LocalContext.current
    // findActivity can give null, which is why every window and finish call below goes through a
    // safe call.
    val mActivity = mContext.findActivity()
    val bottomMenuColor = getBottomMenuColor()


    // SideEffect runs after each successful composition, so the bar colors are re-applied on every
    // recomposition, not only on first display.
    SideEffect {
        mActivity?.apply {
            window.statusBarColor = Color.White.toArgb()
            window.navigationBarColor = bottomMenuColor.toArgb()
            // invert the icon color of status bar
            WindowCompat.getInsetsController(window, mView).isAppearanceLightStatusBars = false
            // The navigation bar also gets light icons, to sit on the bottom menu color.
            WindowCompat.getInsetsController(window, mView).isAppearanceLightNavigationBars = false
        }
    }

    // The MutableState object is kept as well as the delegate because the share block receives the
    // object itself, so it reaches the same state the layout reads through hideActions.
    val hideActionsState = remember { mutableStateOf(false) }
    var hideActions by hideActionsState
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Reading eventState here recomposes the screen when the loaded event arrives; until then the
    // default Event drives the countdown and the text.
    val event = eventViewModel?.eventState?.value ?: Event()

    //get event info
    LaunchedEffect(key1 = eventId, block = {
        eventViewModel?.getEventFlowById(eventId)
    })

    // The bookmark saves through saveEvent; its result is consumed here, or the create screen would take it
    // for its own save and close at once
    if (eventViewModel?.createEvent?.value is CreateEventUiStates.Success) eventViewModel.clearCreateEventState()

    // The delete state is checked on every composition, so each branch clears it after acting;
    // otherwise the toast and the pop would repeat on the next recomposition.
    eventViewModel?.deleteEventUiStates?.value.also { states ->
        when (states) {
            is DeleteEventUiStates.Error -> {
                mContext.showToast(states.error)
                eventViewModel?.clearDeleteEventState()
            }

            is DeleteEventUiStates.Success -> {
                // The view model's scope outlives this screen, which is cleared and popped at once
                eventViewModel?.viewModelScope?.launch {
                    // getGlanceIds is a suspend call, so the widget lookup runs inside the view
                    // model's coroutine and the update block is launched as a child of it.
                    val manager = GlanceAppWidgetManager(mContext)
                    val glanceIds = manager.getGlanceIds(CounterWidget::class.java)
                    launch(
                        block = UpdateWidgetOfEvent(glanceIds, manager, eventId, mContext)
                    )
                }
                // launch returns at once, so this toast and the navigation below happen without
                // waiting for the widget update.
                mContext.showToast("Event Deleted Successfully")
                // Cleared before navigating, so a recomposition during the pop sees no Success and
                // does not pop a second time.
                eventViewModel?.clearDeleteEventState()
                navController!!.apply {
                    // popBackStack returns false when there is nothing left to pop; the activity
                    // is then finished so the user is not left on a deleted event.
                    if (!popBackStack()) {
                        mActivity?.finish()
                    }
                }
            }

            else -> {

            }
        }
    }

    // The dialog deletes the event captured at composition time and hides itself; the outcome
    // reaches the screen through deleteEventUiStates above, not through this callback.
    GeneralAlert(
        message = "Are you sure you want to delete this event?",
        show = showDeleteDialog.value,
        positiveButtonText = "Delete",
        onPositiveButtonClick = {
            //delete event
            eventViewModel?.deleteEvent(event)
            showDeleteDialog.value = false
        },
        onNegativeButtonClick = {
            showDeleteDialog.value = false
        }
    )


    // The controller is attached to the outer Box below, so a capture includes the thumbnail, the
    // tint and all text.
    val captureController = rememberCaptureController()

    // Stays null until the first tick of the loop, and the counters show "00" meanwhile.
    var dateUntil by remember { mutableStateOf<DayUntil?>(null) }

    var isTimesUp by remember { mutableStateOf(false) }

    // Keyed on date and time, so the loop restarts when the loaded event replaces the default one,
    // and it is cancelled when the screen leaves the composition.
    LaunchedEffect(event.date, event.time) {
        // Refresh the countdown every second
        while (true) {
            dateUntil = calculateTimeUntil(event.date, event.time)

            // Once the time has passed the loop breaks, so dateUntil keeps the last value it
            // computed and no further ticks are scheduled until a key changes.
            if (checkTimesUp("${event.date} ${event.time}") != null) {
                isTimesUp = true
                break
            } else {
                isTimesUp = false
            }
            delay(1000) // Wait for 1 second
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .capturable(captureController)
    ) {
        // The thumbnail blurs by 10 dp only after the countdown ends.
        TimeCountImage(
            modifier = Modifier
                .fillMaxSize()
                .blur(if (isTimesUp) 10.dp else 0.dp),
            imageUrl = event.thumbnail,
            contentScale = ContentScale.Crop,
        )

        // Six tint colors; the index animation below walks through them in order.
        val gradientColors = listOf(
            Color(0xFF524E44),
            Color(0xFF00BFA5),
            Color(0xBAB40000),
            Color(0xFFB40000),
            Color(0xFFFBC02D),
            Color(0xFFCE2DFB),
        )


        val infiniteTransition = rememberInfiniteTransition("")

        // Animates an Int from 0 to 5 over 4000 ms with linear easing and then jumps back to 0, so
        // the index moves through the whole numbers at roughly one step every 800 ms.
        val colorIndex by infiniteTransition.animateValue(
            initialValue = 0,
            targetValue = gradientColors.size - 1,
            typeConverter = Int.VectorConverter,
            animationSpec = infiniteRepeatable(
                animation = tween(4000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            label = ""
        )

        // The target is the midpoint of the current and next color; the modulo wraps index 5 to
        // color 0, so the lookup never runs past the list. The target changes about every 800 ms
        // while the tween lasts 3000 ms, so the shown color keeps chasing a moving target and the
        // steps blend instead of jumping.
        val animatedStartColor by animateColorAsState(
            targetValue = lerp(
                start = gradientColors[colorIndex],
                stop = gradientColors[(colorIndex + 1) % gradientColors.size],
                fraction = 0.5f
            ),
            animationSpec = tween(3000),
            label = ""
        )

        // The tint is drawn at 40% alpha over the image and drops to transparent once the time is
        // up.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = if (isTimesUp) Color.Transparent
                    else animatedStartColor.copy(alpha = 0.4f)
                )
        )

        // The top bar is left out while hideActions is set, so back and delete do not appear in a
        // shared capture.
        if (!hideActions) {
            Row(
                modifier = Modifier
                    .statusBarsPadding()
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back pops the stack, and finishes the activity when there is nothing to pop.
                IconButton(
                    onClick = {
                        navController!!.run { if (!popBackStack()) mActivity?.finish() }
                    }, modifier = Modifier
                        .size(40.dp)
                ) {
                    Icon(painter = painterResource(id = R.drawable.ic_back), contentDescription = null)
                }

                // Only opens the confirmation dialog; the delete itself happens in the dialog's
                // positive button.
                IconButton(
                    onClick = {
                        showDeleteDialog.value = true
                    }, modifier = Modifier
                        .size(40.dp)
                ) {
                    Icon(painter = painterResource(id = R.drawable.ic_delete), contentDescription = null)
                }
            }
        }


        val visible = remember { mutableStateOf(true) }

        // The padding animates from 20 dp to 0 dp over 400 ms, because visible starts true and the
        // effect below sets it false right after the first composition.
        val padding = animateDpAsState(targetValue = if (visible.value) 20.dp else 0.dp, animationSpec = tween(400), label = "")

        // Trigger the animation
        LaunchedEffect(Unit) {
            visible.value = false
        }

        // The animated start padding comes before the fixed 16 dp, so the counters slide left into
        // their resting place as it shrinks.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .align(Alignment.Center)
                .padding(start = padding.value)
                .padding(16.dp)
        ) {
            Row(
                modifier = Modifier.wrapContentWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each counter falls back to "00" while dateUntil is still null.
                AnimatedCounter(
                    text = dateUntil?.days ?: "00",
                    modifier = Modifier
                        .widthIn(min = 80.dp)
                        .align(Alignment.CenterVertically),
                    maxFontSize = 50.sp,
                    color = Color.White,
                    fontFamily = productSans,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 5.sp,
                )
                // The unit label sits at the bottom of the row, lifted 10 dp so it lines up with
                // the lower edge of the large digits.
                Text(
                    text = "DAYS",
                    modifier = Modifier
                        .align(Alignment.Bottom)
                        .padding(bottom = 10.dp),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = nunito,
                    letterSpacing = 3.sp
                )
            }

            // The hours row repeats the days layout with its own field of dateUntil.
            Row(
                modifier = Modifier.wrapContentWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AnimatedCounter(
                    text = dateUntil?.hours ?: "00",
                    modifier = Modifier
                        .widthIn(min = 80.dp)
                        .align(Alignment.CenterVertically),
                    maxFontSize = 50.sp,
                    color = Color.White,
                    fontFamily = productSans,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 5.sp,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = "HOURS",
                    modifier = Modifier
                        .align(Alignment.Bottom)
                        .padding(bottom = 10.dp),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = nunito,
                    letterSpacing = 3.sp
                )
            }

            // The minutes row follows the same layout.
            Row(
                modifier = Modifier.wrapContentWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AnimatedCounter(
                    text = dateUntil?.minutes ?: "00",
                    modifier = Modifier
                        .widthIn(min = 80.dp)
                        .align(Alignment.CenterVertically),
                    maxFontSize = 50.sp,
                    color = Color.White,
                    fontFamily = productSans,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 5.sp,
                )
                Text(
                    text = "MINUTES",
                    modifier = Modifier
                        .align(Alignment.Bottom)
                        .padding(bottom = 10.dp),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = nunito,
                    letterSpacing = 3.sp
                )
            }

            // The seconds row follows the same layout and changes on every tick of the loop.
            Row(
                modifier = Modifier.wrapContentWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AnimatedCounter(
                    text = dateUntil?.seconds ?: "00",
                    modifier = Modifier
                        .widthIn(min = 80.dp)
                        .align(Alignment.CenterVertically),
                    maxFontSize = 50.sp,
                    color = Color.White,
                    fontFamily = productSans,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 5.sp,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = "SECONDS",
                    modifier = Modifier
                        .align(Alignment.Bottom)
                        .padding(bottom = 10.dp),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = nunito,
                    letterSpacing = 3.sp
                )
            }
        }


        // Anchored to the bottom of the Box and kept above the navigation bar by
        // navigationBarsPadding.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 16.dp)
                .navigationBarsPadding()
                .fillMaxWidth()
                .wrapContentHeight()
                .align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.Start
        ) {

            // The heading switches from "UNTIL" to "TIME'S UP!" with the same flag that drives the
            // blur and the tint.
            Text(
                text = if (isTimesUp) "Time's Up!".uppercase() else "Until".uppercase(),
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = nunito,
                letterSpacing = 4.sp,
                maxLines = 2
            )

            // Titles longer than two lines are cut with an ellipsis.
            Text(
                text = event.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp, bottom = 10.dp),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Light,
                fontFamily = productSans,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 30.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_calendar),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
                // Shows the raw event time followed by the date as formatted by formatDateWithDay.
                Text(
                    text = "${event.time} - ${formatDateWithDay(event.date)}",
                    modifier = Modifier.padding(start = 5.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = nunito,
                    letterSpacing = 2.sp
                )
            }

            // The bottom actions are hidden during capture as well, so the shared image shows only
            // the countdown and the event details.
            if (!hideActions) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 50.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The bookmark icon follows the event's current favourite flag.
                    val bookmarkIcon = if (event.isFavourite) R.drawable.ic_bookmark_fill else R.drawable.ic_bookmark

                    // saveEvent takes no event, so the flipped copy is handed to the view model by
                    // updateEvent first. The resulting create success is cleared by the check near
                    // the top of the screen.
                    IconButton(
                        onClick = {
                            val updatedEvent = event.copy(isFavourite = !event.isFavourite)
                            eventViewModel?.updateEvent(updatedEvent)
                            eventViewModel?.saveEvent()
                        }, modifier = Modifier.size(40.dp)
                    ) {
                        Icon(
                            painter = painterResource(id = bookmarkIcon),
                            contentDescription = null,
                            modifier = Modifier.size(30.dp),
                            tint = Color.White
                        )
                    }

                    // hideActions is set before the capture job starts, so a recomposition can
                    // drop the buttons from the layout. The state object is passed to the job so
                    // it can work on that same flag.
                    IconButton(
                        onClick = {
                            hideActions = true
                            mContext.showToast("Generating Image...")
                            mScope.launch(
                                block = ShareEventCapture(
                                    captureController,
                                    mContext,
                                    hideActionsState
                                )
                            )
                        }, modifier = Modifier.size(40.dp)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_share),
                            contentDescription = null,
                            modifier = Modifier.size(30.dp),
                            tint = Color.White
                        )
                    }

                    // The advance state is reset before the create route is opened.
                    IconButton(
                        onClick = {
                            homeViewModel?.setShowAdvanceState(false)
                            navController?.navigate(CreateRoute)
                        }, modifier = Modifier.size(40.dp)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_add),
                            contentDescription = null,
                            modifier = Modifier.size(30.dp),
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}


/**
 * The preview passes no view models or controller, so it renders the default Event without
 * loading, saving or deleting anything.
 */
@Preview
@Composable
fun EventDetailsScreenPreview() {
    EventDetailsScreen(eventId = 1)
}
