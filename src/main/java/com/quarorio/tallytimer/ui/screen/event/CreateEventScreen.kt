/*
 * Builds the create-or-edit event form in Compose: a full-screen thumbnail backdrop, a top bar
 * with back and save, and a scrolling card with title, suggestions, date and time, reminder and,
 * when expanded, background, time unit, note and notification message sections. The event being
 * edited lives in EventViewModel's eventState. Each section reads its value from it and reports
 * edits through a callback that writes an event.copy back with updateEvent, so the screen keeps no
 * copy of its own. Saving runs checkValidation, then saveEvent, and the result comes back through
 * the createEvent state, which is read during composition and then cleared. The advanced toggle is
 * held in HomeViewModel and sets both the card's height and which sections show.
 */
package com.quarorio.tallytimer.ui.screen.event

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.adjustDateTime
import com.quarorio.tallytimer.common.utility.findActivity
import com.quarorio.tallytimer.common.utility.formatDate
import com.quarorio.tallytimer.common.utility.showToast
import com.quarorio.tallytimer.common.utility.toInternalFile
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.Reminder
import com.quarorio.tallytimer.data.model.closestReminder
import com.quarorio.tallytimer.ui.states.CreateEventUiStates
import com.quarorio.tallytimer.ui.theme.barlow
import com.quarorio.tallytimer.ui.theme.green
import com.quarorio.tallytimer.ui.theme.productSans
import com.quarorio.tallytimer.ui.utility.MyDatePickerDialog
import com.quarorio.tallytimer.ui.utility.OnlineGalleryRoute
import com.quarorio.tallytimer.ui.utility.ReminderRoute
import com.quarorio.tallytimer.ui.view_model.EventViewModel
import com.quarorio.tallytimer.ui.view_model.HomeViewModel
import com.quarorio.tallytimer.ui.widgets.BackgroundImageBox
import com.quarorio.tallytimer.ui.widgets.DateBox
import com.quarorio.tallytimer.ui.widgets.MyTimePickerDialog
import com.quarorio.tallytimer.ui.widgets.ReminderBox
import com.quarorio.tallytimer.ui.widgets.ReminderDeleteAlert
import com.quarorio.tallytimer.ui.widgets.SuggestionsWidget
import com.quarorio.tallytimer.ui.widgets.TimeBox
import com.quarorio.tallytimer.ui.widgets.TimeCountImage
import com.quarorio.tallytimer.ui.widgets.TimeCountTextField
import com.quarorio.tallytimer.ui.widgets.TimeUnitItems
import com.quarorio.tallytimer.ui.widgets.getBottomMenuColor
import com.quarorio.tallytimer.ui.widgets.timeFormatter
import kotlinx.coroutines.launch
import java.util.Locale

private const val TAG = "CreateEventScreen"

@Composable
fun CreateEventScreen(
    navController: NavHostController? = null,
    eventModel: EventViewModel? = null,
    homeModel: HomeViewModel? = null
) {
    val coroutineScope = rememberCoroutineScope()
    val view = LocalView.current
    val context = LocalContext.current
    // The activity is only used for its window; the side effect below skips all bar changes when
    // it is null.
    val activity = context.findActivity()
    val bottomMenuColor = getBottomMenuColor()

    // Configure system bars
    SideEffect {
        if (activity != null) {
            val window = activity.window
            window.statusBarColor = Color.White.toArgb()
            window.navigationBarColor = bottomMenuColor.toArgb()
            // A light status bar appearance asks for dark icons, which stay readable on the white
            // bar; false for the navigation bar keeps light icons over bottomMenuColor.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = true
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = false
        }
    }

    // Without a model, as in the preview, a default Event is shown; edits then go nowhere because
    // every callback calls eventModel through a safe call.
    val event = eventModel?.eventState?.value ?: Event()
    // Only an explicit true expands the advanced sections; a missing model counts as collapsed.
    val showAdvanced = homeModel?.showAdvancedState?.value == true

    // Image picker
    val pickImage = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let { selectedUri ->
            // Save to internal storage, which the system does not clear as it may the cache, and get path
            val internalPath = selectedUri.toInternalFile(context, context.filesDir)
            // A cancelled pick gives a null uri, and toInternalFile may give a null path; in both
            // cases the thumbnail is left as it was.
            internalPath?.let { path ->
                eventModel?.updateEvent(
                    event.copy(
                        thumbnail = path.toString(),
                    )
                )
            }
        }
    }

    // The save result is read in the composition body, not in an effect, so each branch must clear
    // the state itself. Otherwise every recomposition would show the toast again and navigate
    // again. A non-null uiState can only come from a non-null eventModel, which lets the branches
    // call it without a safe call.
    when (val uiState = eventModel?.createEvent?.value) {
        is CreateEventUiStates.Success -> {
            // A non-null id means a stored event was edited; a null id means the save created a
            // new one.
            if (event.id != null) {
                context.showToast("Event update successfully")
            } else {
                context.showToast("Event created successfully")
            }

            // The view model's scope outlives this screen, which is cleared and closed at once
            eventModel.viewModelScope.launch {
                eventSavedNotice(context)
            }

            // Clearing comes before navigateUp so that any recomposition still pending sees no
            // Success and does not repeat the toast or pop a second screen.
            eventModel.clearCreateEventState()
            navController?.navigateUp()
        }

        is CreateEventUiStates.Error -> uiState.error.let {
            // After an error the form stays open. Clearing lets the next save report its own
            // result.
            context.showToast(it)
            eventModel.clearCreateEventState()
        }

        else -> Unit
    }

    // UI Components
    val screenHeight = screenHeight()
    // Children stack in order: the image fills the box at the back, and the top bar and card are
    // drawn over it.
    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        TimeCountImage(
            event.thumbnail, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
        )
        val infiniteTransition = rememberInfiniteTransition(label = "FavoriteIconTransition")
        // The save button's fill moves from green to black over 2000 ms, then back, and repeats
        // forever.
        val fillColor by infiniteTransition.animateColor(
            initialValue = green,
            targetValue = Color.Black,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 2000, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "FavoriteIconColorTransition"
        )
        Row(
            modifier = Modifier
                .statusBarsPadding()
                .padding(top = 5.dp)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(45.dp)
                .background(
                    MaterialTheme.colorScheme.surface.copy(.8f),
                    CircleShape
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back icon
            IconButton(onClick = {
                navController?.popBackStack()
            }) {
                backIcon()
            }

            Text(
                text = (if (event.id != null) "Edit Event" else "New Event").uppercase(),
                modifier = Modifier,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = barlow,
                letterSpacing = 5f.sp,
                maxLines = 1
            )

            // saveEvent runs only when checkValidation returns true; with no model the click does
            // nothing.
            IconButton(
                onClick = {
                    if (eventModel?.checkValidation(context) == true)
                        eventModel.saveEvent()
                },
                modifier = Modifier
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(fillColor, CircleShape)
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_save),
                        contentDescription = null,
                        modifier = Modifier
                            .size(30.dp)
                            .align(Alignment.Center),
                        tint = Color.White
                    )
                }
            }
        }
        // This is the card's top offset in Dp. On a 2400 px screen at density 3, advanced gives
        // 400 px, or 133.3 dp; otherwise it gives 800 px, or 266.7 dp. animateDpAsState tweens
        // between the two when the toggle flips.
        val targetHeight by animateDpAsState(
            targetValue = if (showAdvanced)
                (screenHeight / 6).toDp()
            else
                (screenHeight / 3).toDp(),
            label = ""
        )

        // Modifier order matters here. The top padding comes first and leaves the image visible
        // above the card. imePadding before background keeps the card above the keyboard.
        // verticalScroll before the inner 16 dp padding makes that padding scroll with the
        // content.
        Column(
            modifier = Modifier
                .padding(top = targetHeight)
                .fillMaxSize()
                .imePadding()
                .background(
                    MaterialTheme.colorScheme.surface.copy(.8f),
                    RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp)
                )
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            TitleSection(
                value = event.title,
                onTextChanged = { eventModel?.updateEvent(event.copy(title = it)) }
            )

            SuggestionsSection(
                onSelected = { eventModel?.updateEvent(event.copy(title = it)) }
            )

            // A new date or time throws away all existing reminders and puts one default reminder
            // in their place. eventCopy is built first so the reminder uses the new value. If
            // getDefaultReminder returns null, the list becomes empty.
            DateTimeSection(event,
                onDateChanged = {
                    val eventCopy = event.copy(date = it)
                    val newReminder = getDefaultReminder(eventCopy)
                    eventModel?.updateEvent(
                        event.copy(
                            date = it,
                            reminders = listOfNotNull(newReminder)
                        )
                    )
                },
                onTimeChanged = {
                    val eventCopy = event.copy(time = it)
                    val newReminder = getDefaultReminder(eventCopy)
                    eventModel?.updateEvent(
                        event.copy(
                            time = it,
                            reminders = listOfNotNull(newReminder)
                        )
                    )
                }
            )

            // The reminder icon navigates to ReminderRoute; the section itself only shows what is
            // already in event.reminders.
            ReminderSection(navController, event)

            // Collapsing only hides these fields. Their values stay in the event and are saved
            // with it.
            AnimatedVisibility(showAdvanced) {
                Column {
                    Spacer(Modifier.height(10.dp))
                    BackgroundImageSelection(
                        onOnlineGallery = {
                            navController?.navigate(OnlineGalleryRoute)
                        }
                    ) {
                        // The system content picker is limited to image MIME types; the result
                        // arrives in the pickImage callback above.
                        pickImage.launch("image/*")
                    }

                    TimeUnitSelection(
                        event.timeUnit,
                        onTimeUnitSelected = {
                            eventModel?.updateEvent(event.copy(timeUnit = it))
                        }
                    )

                    NoteFieldSection(
                        note = event.note,
                        onNoteChanged = {
                            eventModel?.updateEvent(event.copy(note = it))
                        }
                    )

                    NotificationMessageField(
                        notificationMsg = event.notificationMessage,
                        onNotificationMsgChanged = {
                            eventModel?.updateEvent(event.copy(notificationMessage = it))
                        }
                    )
                }
            }

            // Show Advanced button
            Row(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .wrapContentWidth()
                    .padding(top = 20.dp)
                    .clip(CircleShape)
                    .clickable {
                        // This flips the flag in HomeViewModel. The animated card height and
                        // AnimatedVisibility both follow it on the next recomposition.
                        homeModel?.setShowAdvanceState(!showAdvanced)
                    }
                    .padding(horizontal = 10.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                val icon =
                    if (showAdvanced) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down
                Text(
                    text = (if (showAdvanced) "Hide Advanced" else "Show Advanced").uppercase(),
                    modifier = Modifier,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontFamily = productSans,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    letterSpacing = 2f.sp,
                    maxLines = 1
                )
                Image(
                    painter = painterResource(icon),
                    contentDescription = null,
                    modifier = Modifier
                        .size(30.dp)
                        .padding(5.dp),
                    colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
                )
            }

            // Leaves room below the toggle so the last row can scroll clear of the screen's bottom
            // edge.
            Spacer(Modifier.height(50.dp))
        }
    }
}

@Composable
fun TitleSection(
    value: String,
    onTextChanged: (String) -> Unit
) {
    // Label's 16 dp top padding separates this section from the previous one; the same holds for
    // every section that starts with a Label.
    Label("Title")
    TimeCountTextField(
        text = value,
        onTextChanged = onTextChanged,
        hint = "Homework, Assignment, Submission, etc..."
    )
}

@Composable
fun SuggestionsSection(
    onSelected: (String) -> Unit
) {
    Row(
        modifier = Modifier
            .padding(vertical = 10.dp)
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Suggestions : ",
            modifier = Modifier,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            fontFamily = productSans,
            fontWeight = FontWeight.Light,
            overflow = TextOverflow.Ellipsis,
            letterSpacing = 2f.sp,
            maxLines = 1
        )
        // A tapped suggestion replaces the whole title rather than being added to it.
        SuggestionsWidget { onSelected(it) }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateTimeSection(
    event: Event,
    onDateChanged: (String) -> Unit,
    onTimeChanged: (String) -> Unit
) {
    Label("Date & Time")
    // The picker and alert flags are local remembered state, so they reset whenever this section
    // leaves composition.
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    var showDeleteReminder by remember { mutableStateOf(false) }
    // Records which box was tapped: 0 none, 1 date, 2 time. It carries that choice across the
    // alert until a picker opens.
    val dateOrTime = remember { mutableIntStateOf(0) }

    // On confirm, the picker matching the tapped box opens. Dismissing only closes the alert and
    // leaves dateOrTime set, and the next tap overwrites it.
    ReminderDeleteAlert(showDeleteReminder, onConfirm = {
        if (dateOrTime.intValue == 1)
            showDatePicker = true
        else if (dateOrTime.intValue == 2)
            showTimePicker = true
        showDeleteReminder = false
    }) {
        showDeleteReminder = false
    }
    if (showDatePicker) {
        MyDatePickerDialog(event.date, onDateSelected = {
            onDateChanged(it)
            showDatePicker = false
            dateOrTime.intValue = 0
        }) {
            showDatePicker = false
            dateOrTime.intValue = 0
        }
    }

    if (showTimePicker) {
        // The picker is seeded from an "HH:mm" string. Any part that does not parse becomes 0, so
        // an empty time opens at 00:00. The third argument is is24Hour, so the picker uses a
        // 12-hour dial.
        val timeState = rememberTimePickerState(
            event.time.substringBefore(":").toIntOrNull() ?: 0,
            event.time.substringAfter(":").toIntOrNull() ?: 0,
            false
        )
        MyTimePickerDialog(onConfirmButtonClick = {
            onTimeChanged("%02d:%02d".format(Locale.ROOT, timeState.hour, timeState.minute))
            showTimePicker = false
            dateOrTime.intValue = 0
        }, onDismissButtonClick = {
            showTimePicker = false
            dateOrTime.intValue = 0
        }, state = timeState)
    }

    Row(
        modifier = Modifier
            .padding(top = 16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        DateBox(event.date, Modifier.clickable {
            // When reminders exist, the alert comes first, because a new date from onDateChanged
            // replaces the whole reminder list.
            if (event.reminders.isNotEmpty()) {
                showDeleteReminder = true
                dateOrTime.intValue = 1
            } else {
                showDatePicker = true
                dateOrTime.intValue = 1
            }
        })
        TimeBox(event.time.timeFormatter(), Modifier.clickable {
            // Same rule as the date box; only the code stored in dateOrTime differs.
            if (event.reminders.isNotEmpty()) {
                showDeleteReminder = true
                dateOrTime.intValue = 2
            } else {
                showTimePicker = true
                dateOrTime.intValue = 2
            }
        })
    }
}

@Composable
fun ReminderSection(
    navController: NavHostController?,
    event: Event
) {
    Spacer(Modifier.height(10.dp))
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
    ) {
        Label("Reminder")
        IconButton(onClick = { navController?.navigate(ReminderRoute) }) {
            reminderIcon()
        }
    }

    // The badge row shows only when at least one reminder exists; otherwise a plain notice is
    // shown instead.
    if (event.reminders.isNotEmpty()) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = 5.dp)
        ) {
            ReminderBox("NEXT", Color(0xFF000000))
            // A null result from closestReminder leaves only the NEXT badge, with no date next to
            // it.
            event.reminders.closestReminder()?.let {
                ReminderBox(formatDate(it.date), Color.Transparent)
            }
        }
    } else {
        Text(
            text = "No reminder set",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            fontFamily = productSans,
            fontWeight = FontWeight.Light,
            overflow = TextOverflow.Ellipsis,
            letterSpacing = 2f.sp,
            maxLines = 1,
            modifier = Modifier.padding(top = 5.dp)
        )
    }
}

@Composable
fun BackgroundImageSelection(
    onOnlineGallery: () -> Unit = {},
    onPhotoLibrary: () -> Unit = {}
) {
    Label("Background")
    Row(
        modifier = Modifier
            .padding(top = 16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Both boxes only pass taps on. The caller decides what happens: the online gallery
        // navigates to a route, and the photo library launches the system image picker.
        BackgroundImageBox(R.drawable.img_online, "Online\nGallery") {
            onOnlineGallery()
        }
        BackgroundImageBox(R.drawable.img_gallery, "Photo\nLibrary") {
            onPhotoLibrary()
        }
    }
}

@Composable
fun TimeUnitSelection(
    timeUnit: String,
    onTimeUnitSelected: (String) -> Unit
) {
    Label("Time Unit")
    val timeUnits = listOf("Auto", "Minute", "Hour", "Day")
    // remember runs this only once. indexOfFirst returns -1 when timeUnit matches none of the four
    // names, for example an empty string, and none of the items has that index.
    val selectedTimeUnit = remember {
        mutableIntStateOf(timeUnits.indexOfFirst {
            it.equals(
                timeUnit,
                ignoreCase = true
            )
        })
    }

    // This keeps the selection in step when timeUnit changes from outside, such as when a stored
    // event loads after the first composition.
    LaunchedEffect(timeUnit) {
        selectedTimeUnit.intValue = timeUnits.indexOfFirst {
            it.equals(timeUnit, ignoreCase = true)
        }
    }


    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        TimeUnitItems(timeUnits, selectedTimeUnit.intValue) {
            // The local index is set at once, so the highlight moves even before the parent's
            // update returns a new timeUnit.
            selectedTimeUnit.intValue = timeUnits.indexOf(it)
            onTimeUnitSelected(it)
        }
    }
}

@Composable
fun NoteFieldSection(
    note: String,
    onNoteChanged: (String) -> Unit
) {
    Label(text = "Note")
    TimeCountTextField(
        text = note,
        onTextChanged = onNoteChanged,
        hint = "Add note for this event.."
    )
}

@Composable
fun NotificationMessageField(
    notificationMsg: String,
    onNotificationMsgChanged: (String) -> Unit
) {
    Label(text = "Notification Message")
    TimeCountTextField(
        text = notificationMsg,
        onTextChanged = onNotificationMsgChanged,
        hint = "Customize notification message",
        maxLength = 128
    )
}

@Composable
fun Label(
    text: String
) {
    // The label is uppercased here, so callers can pass text in any case.
    Text(
        text = text.uppercase(),
        modifier = Modifier.padding(top = 16.dp),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 16.sp,
        fontWeight = FontWeight.ExtraBold,
        fontFamily = productSans,
        letterSpacing = 2f.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

@Composable
fun screenHeight(): Int {
    val context = LocalContext.current
    // The value is in raw pixels from the current display metrics, not Dp; callers convert it with
    // toDp.
    return context.resources.displayMetrics.heightPixels
}

@Composable
fun Int.toDp(): Dp {
    val density = LocalDensity.current.density
    return dp / density
}

/**
 * Builds a reminder at the event's own moment. It joins date and time with a space, asks
 * adjustDateTime for a zero-minute shift, and splits the returned string back at the space. A null
 * dateTimeString gives a null reminder. A missing part becomes an empty string, and an unsaved
 * event, whose id is null, gets eventId -1.
 */
fun getDefaultReminder(event: Event): Reminder? {
    return adjustDateTime(
        dateTimeString = "${event.date} ${event.time}",
        adjustment = 0,
        unit = "minutes",
        direction = "before"
    ).dateTimeString?.let {
        val parts = it.split(" ")
        Reminder(
            uid = null,
            title = "At event of time",
            date = parts.getOrNull(0).orEmpty(),
            time = parts.getOrNull(1).orEmpty(),
            eventId = event.id ?: -1
        )
    }
}

@Preview(showBackground = true)
@Composable
fun CreateEventScreenPreview() {
    // No controller or models are passed, so the preview shows a default event with all controls
    // inert.
    CreateEventScreen()
}
