/*
 * Shows a full-screen editor for one event's reminders: the event's picture, or a blurred
 * placeholder, behind a translucent panel that slides up once the screen opens. The panel lists
 * the reminders held in the view model, each with a delete button. It also has three wheels (an
 * amount from 0 to 100, minutes/hours/days, and after/before) and a plus button that asks
 * adjustDateTime for a reminder date-time, then adds it unless the same date and time is already
 * listed. On entry the screen seeds the view model's working list from the event; while open it
 * reads and edits that list, and on back it writes the list into the event before leaving. Every
 * view model call uses a nullable receiver, so with no model, as in the preview, nothing is
 * stored.
 */
package com.quarorio.tallytimer.ui.screen.event

import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.adjustDateTime
import com.quarorio.tallytimer.common.utility.findActivity
import com.quarorio.tallytimer.common.utility.getCurrentDateTimeFormatted
import com.quarorio.tallytimer.common.utility.showToast
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.Reminder
import com.quarorio.tallytimer.ui.theme.barlow
import com.quarorio.tallytimer.ui.theme.nunito
import com.quarorio.tallytimer.ui.theme.productSans
import com.quarorio.tallytimer.ui.utility.dashedBorder
import com.quarorio.tallytimer.ui.view_model.EventViewModel
import com.quarorio.tallytimer.ui.widgets.TimeCountImage
import com.quarorio.tallytimer.ui.widgets.bottomMenuColor
import com.ozcanalasalvar.wheelview.SelectorOptions
import com.ozcanalasalvar.wheelview.WheelView

/**
 * Tag for the Log.d call made each time the plus button is pressed.
 */
private const val TAG = "ReminderScreen"

/**
 * Both parameters default to null so the preview can compose this screen without navigation or
 * data. In that case eventState falls back to a fresh Event and the reminder list to an empty
 * list.
 */
@Composable
fun RemindersScreen(controller: NavHostController? = null, model: EventViewModel? = null) {
    val view = LocalView.current
    val context = LocalContext.current
    val activity = context.findActivity()
    val haptic = LocalHapticFeedback.current
    // Read during composition and captured here, so the SideEffect lambda uses the value from this
    // pass.
    val menuColor = bottomMenuColor
    // SideEffect runs after every successful composition, so the window colors are applied again
    // on each recomposition, not only once. Nothing is changed when the context does not lead to
    // an activity.
    SideEffect {
        if (activity != null) {
            val window = activity.window
            window.statusBarColor = Color.White.toArgb()
            window.navigationBarColor = menuColor.toArgb()
            // Both flags are set to false, which asks the system to draw status and navigation bar
            // icons in their light style, the one meant for dark backgrounds.
            WindowCompat.getInsetsController(
                window,
                view
            ).isAppearanceLightStatusBars = false
            WindowCompat.getInsetsController(
                window,
                view
            ).isAppearanceLightNavigationBars = false
        }
    }

    // Read on each composition. eventState.reminders is the list as last saved on the event, while
    // remindersState is the working list this screen edits and saves back on exit.
    val eventState = model?.eventState?.value ?: Event()
    val remindersState = model?.remindersStates?.value?: emptyList()
    // Keyed on Unit, so it runs once when the screen enters composition. It hands the event's
    // saved reminders to addReminders so that the working list starts from them.
    LaunchedEffect(Unit) {
        model?.addReminders(eventState.reminders)
    }

    // Starts true so the first frame places the panel at half the screen height. The
    // LaunchedEffect further down flips it to false, which gives the animation its end value.
    var showView by remember { mutableStateOf(true) }
    val screenHeight = screenHeight()

    // Always intercepts system back. It saves the same way as the header's back button: it copies
    // the event with its reminders replaced by the working list, passes the copy to updateEvent,
    // then pops. Keep the two paths in step, or leaving one way would store a different list than
    // the other.
    BackHandler(enabled = true) {
        model?.updateEvent(eventState.copy(reminders = remindersState))
        controller?.popBackStack()
    }

    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        // A non-empty thumbnail shows the event's own picture, cropped to fill. Otherwise a
        // placeholder is chosen by the system dark-theme setting and blurred by 10 dp.
        if (eventState.thumbnail.isNotEmpty()) {
            TimeCountImage(
                eventState.thumbnail,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Image(
                painter = if (isSystemInDarkTheme()) painterResource(id = R.drawable.native_placeholder_dark)
                else painterResource(id = R.drawable.native_placeholder_light),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .blur(10.dp),
                contentScale = ContentScale.Crop
            )
        }
        // Header pill sits below the status-bar inset plus 5 dp and is 45 dp tall. Its surface
        // color is at 80% alpha so the picture shows through.
        Row(
            modifier = Modifier
                .statusBarsPadding()
                .padding(top = 5.dp)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(45.dp)
                .background(
                    MaterialTheme.colorScheme.surface.copy(alpha = 0.8f),
                    shape = CircleShape
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Same save-then-pop sequence as the BackHandler above.
            IconButton(onClick = {
                model?.updateEvent(eventState.copy(reminders = remindersState))
                controller?.popBackStack()
            }) {
                Image(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = null,
                    modifier = Modifier
                        .size(18.dp),
                    colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
                )
            }
            Text(
                text = "Reminders".uppercase(),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = barlow,
                letterSpacing = 5.sp,
                maxLines = 1
            )
            // Empty 40 dp box balances the back button, so SpaceBetween leaves the title near the
            // middle.
            Box(modifier = Modifier.size(40.dp))
        }

        // Worked example: a screenHeight of 1600 gives a first target of 800, then 1600 / 6, about
        // 267, once showView turns false. animateDpAsState does not animate its first value, so
        // the panel appears at the half mark and then moves to the sixth over 400 ms.
        val targetOffset = if (showView) (screenHeight / 2) else (screenHeight / 6)
        val offsetDp = targetOffset.toDp()

        // Animate the offset
        val animatedOffsetY by animateDpAsState(
            targetValue = offsetDp,
            animationSpec = tween(durationMillis = 400),
            label = ""
        )
        // Runs once after the first composition. Flipping showView here, and not in its
        // initializer, is what gives the animation both a start value and an end value.
        LaunchedEffect(Unit) {
            showView = false
        }
        // Top padding follows the animated value, so the panel's top edge moves while the panel
        // fills the rest of the screen. imePadding keeps the content above the keyboard, and the
        // whole panel scrolls vertically.
        Column(
            modifier = Modifier
                .padding(top = animatedOffsetY)
                .fillMaxSize()
                .imePadding()
                .background(
                    MaterialTheme.colorScheme.surface.copy(alpha = 0.8f),
                    RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp)
                )
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // 101 values, 0 through 100. Because the list starts at 0, a wheel index equals the
            // amount it shows.
            val numbers = (0..100).toList()
            // Wheel selections are stored as indexes. mUnit is 0 for minutes, 1 for hours and 2
            // for days, the same order as unitNames. mSType is 0 for after and 1 for before,
            // matching afterBeforeNames, and mNumber indexes numbers. They survive recomposition
            // but reset when the screen leaves composition.
            var mUnit by remember { mutableIntStateOf(0) }
            var mSType by remember { mutableIntStateOf(0) }
            var mNumber by remember { mutableIntStateOf(0) }

            // Upper area with 40% of the weight and a dashed border; it holds the reminder list.
            Column(
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth()
                    .weight(0.4f)
                    .dashedBorder(
                        color = MaterialTheme.colorScheme.onSurface,
                        shape = RoundedCornerShape(10.dp)
                    )
            ) {
                // Passes a reversed copy, so the last entry of the working list is drawn first.
                // Delete still receives the same Reminder objects.
                ReminderListSection(
                    model = model,
                    remindersState = remindersState.reversed()
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(0.6f)
                    .padding(top = 20.dp)
            ) {
                // Shows the event's date and time joined by one space, formatted by
                // getCurrentDateTimeFormatted; the add button passes the same joined string to
                // adjustDateTime.
                Text(
                    text = getCurrentDateTimeFormatted(eventState.date + " " + eventState.time),
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = productSans,
                    letterSpacing = 1.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Add flow: read the three wheel indexes and turn unit and direction into words.
                // Then call adjustDateTime with the event's joined date and time and show its
                // error as a toast, if there is one. Otherwise reject a duplicate and add the
                // reminder. Example: wheels at 15, hours and before give amount 15, "hours",
                // "before" and the title "15 hours Before".
                IconButton(
                    onClick = {
                        val amount = numbers[mNumber]
                        val mUnitAsText = when (mUnit) {
                            // Any index other than 1 or 2 falls through to "minutes".
                            1 -> "hours"
                            2 -> "days"
                            else -> "minutes"
                        }
                        val type = if (mSType != 0) "before" else "after"

                        Log.d(TAG, "RemindersScreen: $amount $mUnitAsText $type")
                        val dateTime =
                            adjustDateTime(eventState.date + " " + eventState.time, amount.toLong(), mUnitAsText, type)
                        if (dateTime.error != null) {
                            // Error path: a toast is shown and nothing is added.
                            context.showToast(dateTime.error)
                        } else {
                            // Checks the working list. The part of dateTimeString before the space
                            // is compared with each reminder's date, and the part after it with
                            // its time. Titles are not compared, so two wheel settings that yield
                            // the same string count as a duplicate.
                            for (i in remindersState) {
                                if (i.date == (dateTime.dateTimeString?.split(" ")?.get(0) ?: "")) {
                                    if (i.time == (dateTime.dateTimeString?.split(" ")?.get(1) ?: "")) {
                                        context.showToast("Reminder already exist.")
                                        // Labelled return leaves only the onClick lambda, so
                                        // addReminderManually is skipped.
                                        return@IconButton
                                    }
                                }
                            }
                            // Amount 0 gets the fixed title whatever unit and direction are
                            // chosen. A null event id becomes -1, and a null dateTimeString yields
                            // an empty date and time.
                            model?.addReminderManually(
                                reminder = Reminder(
                                    title = if (amount == 0) "At event of time" else "$amount $mUnitAsText ${
                                        type.replaceFirstChar { it.uppercase() }
                                    }",
                                    eventId = eventState.id ?: -1,
                                    date = dateTime.dateTimeString?.split(" ")?.get(0) ?: "",
                                    time = dateTime.dateTimeString?.split(" ")?.get(1) ?: ""
                                )
                            )

                        }
                    },
                    modifier = Modifier
                        .padding(top = 10.dp)
                        .background(
                            color = MaterialTheme.colorScheme.onSurface,
                            shape = CircleShape
                        )
                        .size(50.dp)
                        .align(Alignment.CenterHorizontally)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_plus),
                        contentDescription = null,
                        modifier = Modifier.size(25.dp),
                        colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.surface),
                        contentScale = ContentScale.Fit
                    )
                }
                // Three equal-width wheels, from left to right: amount, unit, direction.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 30.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Box(modifier = Modifier.weight(1f)) {
                        // Amount wheel shows five rows at a time over all 101 numbers, without
                        // looping. Each new selection stores its index in mNumber and triggers a
                        // long-press haptic.
                        WheelView(
                            itemSize = DpSize(100.dp, 40.dp),
                            itemCount = 5,
                            itemCountTotal = numbers.size,
                            startIndex = 1,
                            loopEnabled = false,
                            selectorOptions = SelectorOptions().copy(
                                selectorColor = MaterialTheme.colorScheme.onSurface,
                                selectorThickness = 0.5f.dp,
                                selectorAlpha = 0.3f,
                            ),
                            onWheelItemSelected = {
                                mNumber = it
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            }
                        ) { index ->
                            val isSelected = index == mNumber
                            // The item at the selected index is drawn in full onSurface color; the
                            // others use half alpha.
                            Text(
                                text = numbers[index].toString(),
                                color = if (isSelected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(
                                    alpha = 0.5f
                                ),
                                fontSize = 22.sp,
                                fontFamily = nunito,
                                textAlign = TextAlign.Start
                            )
                        }
                    }
                    // The order here sets what each index means in the when block of the add
                    // button.
                    val unitNames = listOf("minutes", "hours", "days")
                    Box(modifier = Modifier.weight(1f)) {
                        // Shows one row at a time. Only the index reaches mUnit; the displayed
                        // word is never read back.
                        WheelView(
                            itemSize = DpSize(100.dp, 40.dp),
                            itemCount = 1,
                            itemCountTotal = unitNames.size,
                            startIndex = 1,
                            loopEnabled = false,
                            selectorOptions = SelectorOptions().copy(
                                selectorColor = MaterialTheme.colorScheme.onSurface,
                                selectorThickness = 0.5f.dp,
                                selectorAlpha = 0.3f,

                                ),
                            onWheelItemSelected = {
                                mUnit = it
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            }
                        ) { index ->
                            val isSelected = index == mUnit
                            Text(
                                text = unitNames[index].lowercase(),
                                color = if (isSelected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(
                                    alpha = 0.5f
                                ),
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = productSans,
                                letterSpacing = 2.sp,
                                textAlign = TextAlign.Start
                            )

                        }
                    }
                    // Index 0 is "After" and 1 is "Before". The add button treats any non-zero
                    // index as before.
                    val afterBeforeNames = listOf("After", "Before")
                    Box(modifier = Modifier.weight(1f)) {
                        // Same one-row wheel as the unit wheel; the selection goes to mSType.
                        WheelView(
                            itemSize = DpSize(100.dp, 40.dp),
                            itemCount = 1,
                            itemCountTotal = afterBeforeNames.size,
                            loopEnabled = false,
                            startIndex = 1,
                            selectorOptions = SelectorOptions().copy(
                                selectorColor = MaterialTheme.colorScheme.onSurface,
                                selectorThickness = 0.5f.dp,
                                selectorAlpha = 0.3f,
                            ),
                            onWheelItemSelected = {
                                mSType = it
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            }
                        ) { index ->
                            val isSelected = index == mSType
                            // Labels are lowercased, so "after" and "before" appear on screen.
                            Text(
                                text = afterBeforeNames[index].lowercase(),
                                color = if (isSelected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(
                                    alpha = 0.5f
                                ),
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = productSans,
                                letterSpacing = 2.sp,
                                textAlign = TextAlign.Start
                            )
                        }
                    }
                }
            }
        }

    }
}

/**
 * Lists the given reminders or, when the list is empty, a centered hint. Each row's delete button
 * calls model.deleteReminder, so with a null model it does nothing.
 */
@Composable
fun ReminderListSection(model: EventViewModel?, remindersState: List<Reminder>) {
    if (remindersState.isEmpty()) {
        ErrorLayout(message = "Set time and press + to add.")
    } else {
        // Scrolls on its own inside the bordered area. Every reminder is composed at once because
        // this is a plain loop, not a lazy list.
        Column(modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())) {
            for (reminder in remindersState) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // 80/20 split: text on the left, delete button on the right.
                    Column(modifier = Modifier.weight(0.8f)) {
                        Text(
                            text = reminder.title,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = productSans,
                            letterSpacing = 1.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        // Date and time joined by a space, kept to one line with an ellipsis.
                        Text(
                            text = "${reminder.date} ${reminder.time}",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = productSans,
                            letterSpacing = 1.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    Box(modifier = Modifier.weight(0.2f), contentAlignment = Alignment.CenterEnd) {
                        // Passes this row's Reminder object to deleteReminder.
                        IconButton(onClick = {
                            model?.deleteReminder(reminder)
                        }) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_delete_reminder),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(25.dp)
                                    .align(Alignment.Center),
                                tint = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
            }
        }
    }

}

/**
 * Centers one line of text in all the space it is given; longer messages are cut with an ellipsis.
 */
@Composable
fun ErrorLayout(message: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = productSans,
            letterSpacing = 1.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

// Preview
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun ReminderScreenPreview() {
    // Called with both arguments null, so the preview shows the placeholder background, the
    // empty-list hint and the wheels, and saves nothing.
    RemindersScreen()
}
