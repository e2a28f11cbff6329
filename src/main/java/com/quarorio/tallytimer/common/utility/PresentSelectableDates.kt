package com.quarorio.tallytimer.common.utility

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import java.util.Calendar

/**
 * Limits the date picker to times at or after now and to years from the current one onward.
 */
@OptIn(ExperimentalMaterial3Api::class)
object PresentSelectableDates : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long) =
        utcTimeMillis >= System.currentTimeMillis()

    override fun isSelectableYear(year: Int) =
        year >= Calendar.getInstance().get(Calendar.YEAR)
}
