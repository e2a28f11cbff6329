package com.quarorio.tallytimer.common.utility

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Calendar

/**
 * Limits the date picker to today and later days (each given as its midnight in UTC) and to years from the current one onward.
 */
@OptIn(ExperimentalMaterial3Api::class)
object PresentSelectableDates : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long) =
        utcTimeMillis >= LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

    override fun isSelectableYear(year: Int) =
        year >= Calendar.getInstance().get(Calendar.YEAR)
}
