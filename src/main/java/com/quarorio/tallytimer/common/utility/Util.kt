/*
 * Top-level helpers shared across the app: they format and compare date strings, check
 * connectivity, strip symbols from text, copy shared content into a FileProvider file, render text
 * into a bitmap, and launch share, store and web intents. The date helpers take "yyyy-MM-dd" or
 * "yyyy-MM-dd HH:mm" strings in local time, using SimpleDateFormat or ThreeTenBP. None of the
 * functions keep shared state. Most catch exceptions and return a fixed fallback string or object
 * instead of throwing.
 */
package com.quarorio.tallytimer.common.utility

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri

import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.data.model.DayUntil

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

/**
 * Walks down the ContextWrapper chain by recursion until it reaches an Activity. It returns null
 * when the chain ends in a context that is neither an Activity nor a wrapper.
 */
fun Context.findActivity(): Activity? {
    return when (this) {
        is Activity -> this
        is ContextWrapper -> this.baseContext.findActivity()
        else -> null
    }
}

/**
 * Builds the weekday, the full month name and the two-digit day in English, then uppercases the
 * result. Any exception yields an empty string.
 */
fun getCurrentDate(): String {
    return try {
        val currentDate = Date()
        val dateFormat = SimpleDateFormat("EEEE, MMMM dd", Locale.ENGLISH)
        dateFormat.format(currentDate).uppercase(Locale.ROOT)
    } catch (e: Exception) {
        ""
    }
}

/**
 * Reformats "yyyy-MM-dd" as month name, two-digit day plus ordinal suffix, and year. Because "dd"
 * pads the day while the suffix comes from the unpadded "d", day 3 becomes "03rd". If parsing
 * fails, the result stays "Invalid Date".
 */
fun formatDate(dateString: String): String {

    var data = "Invalid Date"

    val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    val outputFormatDay = SimpleDateFormat("MMMM dd", Locale.ENGLISH)
    try {
        val date = inputFormat.parse(dateString)
        date?.let {
            val day = SimpleDateFormat("d", Locale.ENGLISH).format(it).toInt()
            val suffix = getDayOfMonthSuffix(day)
            val formatDay = outputFormatDay.format(date)
            val year = SimpleDateFormat("yyyy", Locale.ENGLISH).format(date)
            data = "$formatDay$suffix $year"
        }


    } catch (e: Exception) {

    }
    return data
}

/**
 * The 11..13 check must come first, because 11 % 10 == 1 would otherwise give "st". For example,
 * 21 gives "st", 12 gives "th" and 23 gives "rd".
 */
fun getDayOfMonthSuffix(day: Int): String {
    return if (day in 11..13) {
        "th"
    } else when (day % 10) {
        1 -> "st"
        2 -> "nd"
        3 -> "rd"
        else -> "th"
    }
}

/**
 * Returns a count and a unit label for the time left until dateTimeString. Explicit units
 * ("minute", "hour", "day") use capitalised labels, while auto mode uses lowercase ones. An
 * unparsable string gives ("0", "").
 */
fun calculateTimeDifference(
    dateTimeString: String,
    timeUnit: String = "auto"
): Pair<String, String> {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
    val now = Date()
    val defaultResult = "0" to ""

    return try {
        val selectedDate = dateFormat.parse(dateTimeString) ?: return defaultResult
        val difference = selectedDate.time - now.time

        // A past time in auto mode reports zero, but its unit reflects how far back it was. For
        // example, 30 minutes ago gives ("0", "minutes") and 2 days ago gives ("0", "days").
        if (difference < 0 && timeUnit == "auto") {
            // Past time in auto mode: zero with the best readable unit
            val unit = when {
                -difference < TimeUnit.HOURS.toMillis(1) -> "minutes"
                -difference >= TimeUnit.DAYS.toMillis(1) -> "days"
                else -> "hours"
            }
            return "0" to unit
        }

        // Explicit unit, or auto choice of the best readable unit
        when (timeUnit) {
            "minute" -> String.format(
                "%s",
                maxOf(TimeUnit.MILLISECONDS.toMinutes(difference), 0L).toString()
            ) to "Minutes"

            "hour" -> maxOf(TimeUnit.MILLISECONDS.toHours(difference), 0L)
                .toString() to "Hours"

            "day" -> maxOf(TimeUnit.MILLISECONDS.toDays(difference), 0L)
                .toString() to "Days"

            else -> when {
                // Auto thresholds truncate toward zero. For example, 45 minutes ahead gives "45"
                // minutes, 90 minutes gives "1" hours, and 50 hours gives "2" days. In explicit
                // modes, maxOf turns any negative difference into 0.
                difference < TimeUnit.HOURS.toMillis(1) ->
                    maxOf(TimeUnit.MILLISECONDS.toMinutes(difference), 0L)
                        .toString() to "minutes"

                difference < TimeUnit.DAYS.toMillis(1) ->
                    maxOf(TimeUnit.MILLISECONDS.toHours(difference), 0L)
                        .toString() to "hours"

                else ->
                    maxOf(TimeUnit.MILLISECONDS.toDays(difference), 0L)
                        .toString() to "days"
            }
        }

    } catch (e: Exception) {
        defaultResult
    }
}



/**
 * Expands "yyyy-MM-dd" to the full weekday, month name, unpadded day and year. On a ParseException
 * it returns the input unchanged.
 */
fun formatDateWithDay(dateString: String): String {
    return try {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val outputFormat = SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.ENGLISH)
        val date = inputFormat.parse(dateString)
        outputFormat.format(date ?: dateString)
    } catch (e: ParseException) {
        dateString
    }
}

/**
 * Splits the time between now and the target into zero-padded fields. Each field is a remainder of
 * the larger unit, but days are not capped, so 123 days stays "123". For example, 1d 2h 3m 4s left
 * gives "01", "02", "03", "04".
 */
fun calculateTimeUntil(date: String, time: String): DayUntil {
    return try {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

        val targetDateTime = LocalDateTime.parse("$date $time", formatter)
        val currentDateTime = LocalDateTime.now()

        // A target in the past is clamped to zero, so an expired timer shows all "00" rather than
        // negative fields.
        val duration = Duration.between(currentDateTime, targetDateTime).let {
            if (it.isNegative) Duration.ZERO else it
        }

        val days = duration.toDays().toString().padStart(2, '0')
        val hours = (duration.toHours() % 24).toString().padStart(2, '0')
        val minutes = (duration.toMinutes() % 60).toString().padStart(2, '0')
        val seconds = (duration.seconds % 60).toString().padStart(2, '0')

        DayUntil(days = days, hours = hours, minutes = minutes, seconds = seconds)

    } catch (e: DateTimeParseException) {
        // Return DayUntil with default values if parsing fails
        DayUntil(days = "00", hours = "00", minutes = "00", seconds = "00")
    }
}

/**
 * Returns true only when there is an active network and its capabilities include INTERNET. It does
 * not check whether that connection is validated.
 */
fun ConnectivityManager.isNetworkAvailable(): Boolean {
    val activeNetwork = activeNetwork ?: return false
    val capabilities = getNetworkCapabilities(activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}



/**
 * Deletes every match of the surrogate-range class or the Unicode "Symbol, other" category. If the
 * replace throws, it returns the original string.
 */
fun String.removeEmojis(): String {
    return try {
        // [\uD83C-\uDBFF\uDC00-\uDFFF]+ | \p{So}
        this.replace(
            Regex("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+|\\p{So}"), // Regex to match emojis
            ""
        )
    } catch (e: Exception) {
        this
    }
}
/**
 * Copies the content behind this Uri into a new .jpg inside directory and returns a FileProvider
 * Uri for that file. Any exception gives null.
 */
fun Uri.toInternalFile(context: Context, directory: File): Uri? {
    var inputStream: InputStream? = null
    try {
        inputStream = context.contentResolver.openInputStream(this)
        // The millisecond timestamp gives each call its own file name. Two calls within the same
        // millisecond would share a name.
        val file = File(directory, "shared_image_${System.currentTimeMillis()}.jpg")
        inputStream?.use { input ->
            FileOutputStream(file).use { output ->
                input.copyTo(output)
            }
        }
        // The authority is packageName + ".provider", and it has to match a provider declared in
        // the manifest or getUriForFile throws.
        val fileProviderUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.provider", // Match your manifest
            file
        )
        inputStream?.close()
        return fileProviderUri // Return the Uri
    } catch (e: Exception) {
        e.printStackTrace()
        inputStream?.close()
    }
    return null
}


/**
 * Draws text onto a fixed 160x84 ARGB_8888 bitmap whose pixels start transparent. At the default
 * size of 65, text wider than 160 px is clipped at the edges.
 */
fun Context.buildUpdate(
    text: String,
    fontId: Int = R.font.product_sans_regular,
    textColor: Int = Color.WHITE,
    size: Float = 65f
): Bitmap {
    val width = 160
    val height = 84
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint().apply {
        isAntiAlias = true
        isSubpixelText = true
        typeface = ResourcesCompat.getFont(this@buildUpdate, fontId)
        style = Paint.Style.FILL
        color = textColor
        textSize = size
        textAlign = Paint.Align.CENTER
    }
    val xPos = width / 2f
    // drawText takes the baseline, not the top. The baseline sits at 42 + 18 = 60 px, below the
    // centre, so the glyphs appear roughly centred vertically.
    val yPos = height / 2f + 18f
    canvas.drawText(text, xPos, yPos, paint)
    return bitmap
}


/**
 * An empty argument formats the current moment. Otherwise the input must be "yyyy-MM-dd HH:mm", so
 * an input time of 14:05 renders as "2:05 PM - ...". Any failure returns "Invalid date".
 */
fun getCurrentDateTimeFormatted(dateTimeString: String = ""): String {
    val desiredFormat = SimpleDateFormat("h:mm a - EEE MMM dd, yyyy", Locale.ENGLISH)

    return try {
        if (dateTimeString.isEmpty()) {
            // Format current date-time
            desiredFormat.format(Date())
        } else {
            // Parse input date-time
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
            val date = inputFormat.parse(dateTimeString) ?: throw IllegalArgumentException("Invalid date format")
            desiredFormat.format(date)
        }
    } catch (e: Exception) {
        "Invalid date"
    }
}


/**
 * Shifts the time by adjustment units "before" or "after" (case-insensitive) and returns an
 * AdjustDateTime holding either the new string or an error message. For example, "... 10:00" with
 * 15, "minutes", "before" gives "... 09:45", unless that moment is already earlier than now.
 */
fun adjustDateTime(
    dateTimeString: String,
    adjustment: Long,
    unit: String,
    direction: String
): AdjustDateTime {
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    return try {
        val dateTime = LocalDateTime.parse(dateTimeString, formatter)

        val adjustedDateTime = when (direction.lowercase()) {
            "before" -> adjustTime(dateTime, adjustment, unit, isAdding = false)
            "after" -> adjustTime(dateTime, adjustment, unit, isAdding = true)
            else -> throw IllegalArgumentException("Unsupported direction: $direction")
        }

        // Check if the adjusted time is in the past (before current system time)
        val currentDateTime = LocalDateTime.now(ZoneId.systemDefault())

        if (adjustedDateTime.isBefore(currentDateTime)) {
            return AdjustDateTime(
                null,
                "You can't choose past date-times as a reminder."
            )
        }

        AdjustDateTime(adjustedDateTime.format(formatter), null)
    } catch (e: DateTimeParseException) {
        AdjustDateTime(null, "Invalid date format or value")
    } catch (e: IllegalArgumentException) {
        AdjustDateTime(null, "Invalid time unit")
    } catch (e: Exception) {
        AdjustDateTime(null, e.message ?: "Invalid input")
    }
}

/**
 * Unit matching is case-insensitive. isAdding picks between the plus and minus form for "minutes",
 * "hours" or "days".
 */
private fun adjustTime(
    dateTime: LocalDateTime,
    adjustment: Long,
    unit: String,
    isAdding: Boolean
): LocalDateTime {
    return when (unit.lowercase()) {
        "minutes" -> if (isAdding) dateTime.plusMinutes(adjustment) else dateTime.minusMinutes(
            adjustment
        )

        "hours" -> if (isAdding) dateTime.plusHours(adjustment) else dateTime.minusHours(adjustment)
        "days" -> if (isAdding) dateTime.plusDays(adjustment) else dateTime.minusDays(adjustment)
        else -> throw IllegalArgumentException("Unsupported time unit: $unit")
    }
}



/**
 * Shares a store listing link built from this app's packageName as plain text through a system
 * chooser.
 */
fun Context.shareAppLink() {
    val playStoreLink = "https://play.google.com/store/apps/details?id=${packageName}"
    val shareIntent = Intent().apply {
        action = Intent.ACTION_SEND
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, playStoreLink)
    }
    startActivity(Intent.createChooser(shareIntent, "Share app via"))
}

/**
 * Tries the market: scheme first. If starting it throws, for example because no activity handles
 * it, it opens the same listing over https. NEW_TASK allows the call from a non-Activity context.
 */
fun Context.openPlayStoreForReview() {
    val packageManager = packageName

    try {
        val intent = Intent(
            Intent.ACTION_VIEW,
            "market://details?id=$packageManager".toUri()
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    } catch (e: Exception) {
        // If the Play Store app isn't installed, open the web version
        val intent = Intent(
            Intent.ACTION_VIEW,
            "https://play.google.com/store/apps/details?id=$packageManager".toUri()
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }
}

/**
 * The "_u" URL with setPackage targets only the Instagram app. If starting it throws, the plain
 * profile URL opens without a package restriction.
 */
fun Context.openInstagramPage(instagramUsername: String = "countdown_app") {
    val uri = "http://instagram.com/_u/$instagramUsername".toUri()
    val intent = Intent(Intent.ACTION_VIEW, uri)
    intent.setPackage("com.instagram.android")

    try {
        startActivity(intent)
    } catch (e: Exception) {
        // Fallback to web version if Instagram app is not installed
        val webUri = "http://instagram.com/$instagramUsername".toUri()
        val webIntent = Intent(Intent.ACTION_VIEW, webUri)
        startActivity(webIntent)
    }
}


/**
 * If no activity can handle the URL, a short toast is shown instead of crashing.
 */
fun Context.openWebPage(url: String = "https://countdown.example/faq") {
    try {
        val uri = url.toUri()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    } catch (e: Exception) {
        // Handle the exception (e.g., no browser installed)
        Toast.makeText(this, "Unable to open the web page.", Toast.LENGTH_SHORT).show()
    }
}

/**
 * A labelRes of 0 means the manifest label is a literal string, so nonLocalizedLabel is used
 * instead of a resource lookup.
 */
fun Context.getAppName(): String {
    val applicationInfo = applicationInfo
    val stringId = applicationInfo.labelRes
    return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else getString(stringId)
}

/**
 * Returns "Unknown" when versionName is null or the package lookup fails.
 */
fun Context.getAppVersion(): String {
    try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return packageInfo.versionName ?: "Unknown"
    } catch (e: PackageManager.NameNotFoundException) {
        return "Unknown"
    }
}
