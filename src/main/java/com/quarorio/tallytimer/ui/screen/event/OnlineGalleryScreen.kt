/*
 * Shows a photo search screen for picking an event thumbnail: it searches with the current event's
 * title, lists the results, and saves a tapped image as the event's thumbnail. On every
 * recomposition it reads the GalleryViewModel's gallery and download states and copies them into
 * local photo and error state. Tapping a photo first asks the view model for a download location,
 * then starts the download. The result comes back through downloadImageStates. On success, the
 * saved file path is written into the event through EventViewModel, both gallery states are
 * cleared, and the screen pops itself off the back stack.
 */
package com.quarorio.tallytimer.ui.screen.event

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.findActivity
import com.quarorio.tallytimer.common.utility.openWebPage
import com.quarorio.tallytimer.common.utility.removeEmojis
import com.quarorio.tallytimer.common.utility.showToast
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.unsplash.Result
import com.quarorio.tallytimer.ui.screen.home.ErrorLayout
import com.quarorio.tallytimer.ui.states.DownloadImageStates
import com.quarorio.tallytimer.ui.states.GalleryUiStates
import com.quarorio.tallytimer.ui.theme.openSans
import com.quarorio.tallytimer.ui.view_model.EventViewModel
import com.quarorio.tallytimer.ui.view_model.GalleryViewModel
import com.quarorio.tallytimer.ui.widgets.TimeCountLoading
import com.quarorio.tallytimer.ui.widgets.TimeCountSearchField
import com.quarorio.tallytimer.ui.widgets.UnsplashImageItem
import com.quarorio.tallytimer.ui.widgets.getBackgroundColor
import com.quarorio.tallytimer.ui.widgets.getBottomMenuColor
import java.util.Locale

/**
 * Log tag for the one debug line written when a download succeeds.
 */
private const val TAG = "CreateEventScreen"

/**
 * Every parameter defaults to null so the preview can call this with no arguments. Every model and
 * controller call goes through a safe call, so with nulls nothing is fetched or navigated.
 */
@Composable
fun OnlineGalleryScreen(
    controller: NavHostController? = null,
    model: GalleryViewModel? = null,
    eventModel: EventViewModel? = null,
) {
    val context = LocalContext.current
    val view = LocalView.current
    val activity = context.findActivity()
    val isDarkMode = isSystemInDarkTheme()
    val coroutineScope = rememberCoroutineScope()
    val bottomMenuColor = getBottomMenuColor()

    // Runs after each successful recomposition, so the window colours are reapplied every time.
    // The status bar is always white with dark icons, while the navigation bar icons follow the
    // system theme.
    SideEffect {
        activity?.window?.let { window ->
            // Set the color of the status bar
            window.statusBarColor = Color.White.toArgb()

            // Set the color of the navigation bar
            window.navigationBarColor = bottomMenuColor.toArgb()

            // Adjust status bar and navigation bar content color
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = true
                isAppearanceLightNavigationBars = !isDarkMode
            }
        }
    }

    val eventModelState = eventModel?.eventState
    // Falls back to a default Event when there is no EventViewModel or its state holds null.
    val event = eventModelState?.value ?: Event()
    // The remember has no key, so the field starts from the first event title seen. A later change
    // to the title does not reset what the user typed.
    var textState by remember { mutableStateOf(event.title) }

    // Photos outlive each state change, so during Loading or after an Error the previous results
    // are still held.
    var photos by remember { mutableStateOf<List<Result>>(emptyList()) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    val galleryUiState = model?.galleryUiState?.value
    // Local state is assigned during composition from the current UI state. Success replaces the
    // photos and clears the error. Error sets only the message, so old photos stay in memory but
    // the error layout is shown instead. Any other state leaves both unchanged.
    when (galleryUiState) {
        is GalleryUiStates.Success -> {
            photos = galleryUiState.data
            errorMessage = null
        }

        is GalleryUiStates.Error -> {
            errorMessage = galleryUiState.error
        }

        else -> {}
    }

    // Covers the time spent fetching the download location, before the view model reports a
    // download Loading state.
    var isDownloading by remember { mutableStateOf(false) }

    val downloadImageStates = model?.downloadImageStates?.value
    when (downloadImageStates) {
        is DownloadImageStates.Success -> LaunchedEffect(downloadImageStates) {
            Log.d(TAG, "OnlineGalleryScreen: ${downloadImageStates.filePath}")
            eventModel?.updateEvent(event.copy(thumbnail = downloadImageStates.filePath))
            model?.clearGalleryUiState()
            model?.clearDownloadImageState()
            controller?.popBackStack()
        }

        is DownloadImageStates.Error -> {
            // This runs directly in composition, not in an effect. The download state is cleared
            // right after the toast so a later recomposition does not read the same Error again.
            context.showToast(downloadImageStates.error)
            model?.clearDownloadImageState()
        }

        else -> {}
    }

    // Keyed on the event title, so a search starts on entry and again whenever the title changes.
    // An empty title starts no search. Emojis are stripped from the query.
    LaunchedEffect(event.title) {
        if (event.title.isNotEmpty()) {
            model?.getPhotos(event.title.removeEmojis())
        }
    }
    // The blocking loader is shown either while the view model downloads or while the download
    // location is being fetched.
    TimeCountLoading(
        downloadImageStates is DownloadImageStates.Loading || isDownloading
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(getBackgroundColor()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top bar with a back button, the attribution label, and a refresh control, laid out
        // across a fixed 60 dp height below the status bar.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(60.dp)
        ) {
            IconButton(onClick = {
                controller?.popBackStack()
            }) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = null,
                    modifier = Modifier
                        .size(30.dp)
                        .align(Alignment.CenterVertically),
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
            Text(
                text = "Photo by Unsplash".uppercase(Locale.ROOT),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = openSans,
                letterSpacing = 5.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            Box(
                modifier = Modifier.size(30.dp),
                contentAlignment = Alignment.Center,

                ) {

                // While a search is loading, the spinner replaces the refresh button, so no second
                // search can be started from here until it finishes.
                if (galleryUiState is GalleryUiStates.Loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        strokeWidth = 2.dp
                    )
                } else {
                    // Refresh searches with the current field text, not the event title.
                    IconButton(onClick = {
                        model?.getPhotos(textState.removeEmojis())
                    }) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_refresh),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.Center),
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Typing only updates local text. A search runs only when input is marked done.
            TimeCountSearchField(
                text = textState, onTextChanged = {
                    textState = it
                },
                onInputDone = {
                    model?.getPhotos(textState.removeEmojis())
                },
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, top = 5.dp, bottom = 5.dp)
                    .background(MaterialTheme.colorScheme.background, RoundedCornerShape(4.dp))
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                hint = "Search here.."
            )
        }

        // Example: with an empty field and no photos, the prompt is shown. With an error and text
        // "beach", the uppercased error is shown. With an empty field but photos already loaded
        // and no error, the list is still shown.
        if (errorMessage != null || (textState.isEmpty() && photos.isEmpty())) {
            val text: String
            if (textState.isEmpty() && photos.isEmpty()) {
                text = "Please enter the type of\nimage you want to search for"
            } else {
                // This branch is reached only when the outer condition held through a non-null
                // error, so the assertion cannot fail here.
                text = errorMessage!!.uppercase(Locale.ROOT)
            }

            ErrorLayout(
                message = text,
                rawRes = R.raw.search,
                modifier = Modifier
            )
        } else {
            // A plain scrolling Column composes every result at once rather than lazily.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxSize()
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                photos.forEach {
                    // Tapping a photo sets the downloading flag, then asks for a download link
                    // from the photo's download_location. When the link is ready, the flag is
                    // cleared and the actual download starts, and its progress returns through
                    // downloadImageStates. On failure, the flag is cleared and the error is shown
                    // as a toast. Tapping a user name opens the given URL with referral query
                    // parameters appended.
                    UnsplashImageItem(
                        image = it,
                        onImageClick = { result ->
                            isDownloading = true
                            model?.getDownloadLocation(
                                url = result.links.download_location,
                                onReady = { downloadLink ->
                                    isDownloading = false
                                    model.downloadAndSaveImage(
                                        imageUrl = downloadLink,
                                        context = context
                                    )
                                },
                                onFailure = { error ->
                                    isDownloading = false
                                    context.showToast(error)
                                }
                            )
                        },
                        onUserNameClicked = { url ->
                            context.openWebPage("$url?utm_source=TallyTimer&utm_medium=referral")
                        }
                    )
                }
                // Leaves 100 dp of empty space after the last image at the end of the scroll.
                Spacer(modifier = Modifier.height(100.dp))
            }
        }

    }
}

/**
 * The preview passes no models or controller, so it shows the layout with nothing fetched.
 */
@Preview
@Composable
fun PreviewOnlineGalleryScreen() {
    OnlineGalleryScreen()
}
