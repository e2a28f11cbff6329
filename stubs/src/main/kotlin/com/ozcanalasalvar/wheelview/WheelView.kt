// Stand-in for the "wheelview" library (com.ozcanalasalvar.wheelview), written for this project
// because no package registry reachable here serves it. Only the members the app calls exist.
package com.ozcanalasalvar.wheelview

import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

/** How many times the items are repeated when [WheelView]'s loopEnabled is true. */
private const val LOOP_LAPS = 1000

/**
 * A vertical wheel picker: shows [itemCount] rows of [itemSize], snaps an item to the centre row
 * and reports that item's index (0 until [itemCountTotal]) through [onWheelItemSelected] once
 * scrolling settles, starting with [startIndex]. [content] draws the item with the given index.
 */
@Composable
fun WheelView(
    itemSize: DpSize,
    itemCount: Int,
    itemCountTotal: Int,
    startIndex: Int = 0,
    loopEnabled: Boolean = false,
    selectorOptions: SelectorOptions = SelectorOptions(),
    onWheelItemSelected: (index: Int) -> Unit = {},
    content: @Composable (index: Int) -> Unit,
) {
    val rows = itemCount.coerceAtLeast(1)
    val rowsAbove = rows / 2
    val looping = loopEnabled && itemCountTotal > 0
    val listCount = if (looping) itemCountTotal * LOOP_LAPS else itemCountTotal.coerceAtLeast(0)
    val start = if (itemCountTotal > 0) startIndex.coerceIn(0, itemCountTotal - 1) else 0
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = if (looping) itemCountTotal * (LOOP_LAPS / 2) + start else start,
    )
    val rowHeightPx = with(LocalDensity.current) { itemSize.height.roundToPx() }
    val onSelected by rememberUpdatedState(onWheelItemSelected)

    // With the paddings below, the item at the top of the padded area sits in the centre row,
    // so firstVisibleItemIndex is the selected item once scrolling has settled.
    LaunchedEffect(listState, itemCountTotal, listCount, rowHeightPx) {
        if (itemCountTotal <= 0) return@LaunchedEffect
        snapshotFlow {
            if (listState.isScrollInProgress) {
                null
            } else {
                val nearest = listState.firstVisibleItemIndex +
                    if (listState.firstVisibleItemScrollOffset > rowHeightPx / 2) 1 else 0
                nearest.coerceAtMost(listCount - 1) % itemCountTotal
            }
        }
            .filterNotNull()
            .distinctUntilChanged()
            .collect { onSelected(it) }
    }

    Box(
        modifier = Modifier
            .size(width = itemSize.width, height = itemSize.height * rows)
            .selector(selectorOptions, rowTop = itemSize.height * rowsAbove, rowHeight = itemSize.height),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(
                top = itemSize.height * rowsAbove,
                bottom = itemSize.height * (rows - 1 - rowsAbove),
            ),
            flingBehavior = rememberSnapFlingBehavior(listState, SnapPosition.Start),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            items(count = listCount) { position ->
                Box(modifier = Modifier.size(itemSize), contentAlignment = Alignment.Center) {
                    content(position % itemCountTotal)
                }
            }
        }
    }
}
