/*
 * Three stateless text inputs that the caller drives. Each one shows the text it is given, reports
 * edits through onTextChanged, and only shows a change once the caller passes the new value back
 * as text. Each shows its hint only while the text is empty, and its keyboard action key drops
 * focus through the local focus manager. The two search inputs then also call onInputDone, and
 * their clear icons send an empty string through the same onTextChanged callback. A preview
 * function draws a red full-size surface.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quarorio.tallytimer.ui.theme.openSans

/**
 * A single-line plain field with its hint drawn beneath it. The inner Box uses matchParentSize, so
 * it takes the outer Box's size, which comes from the text field. It is drawn first, so the field
 * paints on top of the hint.
 */
@Composable
fun TimeCountTextField(
    text: String,
    onTextChanged: (String) -> Unit,
    hint: String,
    maxLength: Int = 1_000
) {
    // Read during composition because a CompositionLocal can't be read inside the non-composable
    // keyboard lambda that uses it.
    val focusManager = LocalFocusManager.current
    Box {
        Box(Modifier.matchParentSize()) {
            // The hint's 10dp vertical padding matches the field's padding, so the hint lines up
            // with the text that replaces it.
            if (text.isEmpty())
                Text(
                    text = hint,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(0.dp, 10.dp),
                    fontWeight = FontWeight.Normal,
                    fontFamily = openSans,
                    style = TextStyle(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                )
        }
        // An edit that goes past the limit is dropped whole, not cut short. With maxLength 5 and
        // text "abcd", pasting "xy" gives "abcdxy" (length 6), so onTextChanged is not called and
        // the text stays "abcd".
        BasicTextField(
            value = text,
            onValueChange = {
                // Input longer than maxLength is ignored
                if (it.length <= maxLength)
                    onTextChanged(it)
            },
            modifier = Modifier
                .padding(0.dp, 10.dp)
                .fillMaxWidth(),
            textStyle = TextStyle(
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = openSans
            ),
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                }
            ),
            singleLine = true,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary)
        )

    }
}

/**
 * An outlined single-line search field whose container and indicator colors are set to
 * transparent. The Search key clears focus and then calls onInputDone, in that order.
 */
@Composable
fun TimeCountSearchField(
    text: String,
    onTextChanged: (String) -> Unit,
    onInputDone: () -> Unit,
    modifier: Modifier = Modifier,
    hint: String
) {
    val focusManager = LocalFocusManager.current

    val textStyle = TextStyle(
        color = MaterialTheme.colorScheme.onSurface,
        fontFamily = openSans
    )

    OutlinedTextField(
        value = text,
        onValueChange = {
            onTextChanged(it)
        },
        modifier = modifier.fillMaxWidth(),
        textStyle = textStyle,
        placeholder = {
            if (text.trim().isEmpty()) {
                // The hint test trims the text, so text made only of spaces still shows the hint.
                // The clear icon appears for any non-empty text, so "  " shows both the hint and
                // the icon.
                Text(
                    hint,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Normal,
                    fontFamily = openSans,
                )
            }
        },
        trailingIcon = {
            if (text.isNotEmpty()) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Clear",
                    modifier = Modifier.clickable {
                        // Clearing here keeps focus and does not call onInputDone. Only the text
                        // is reset.
                        onTextChanged("")
                    },
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
        },
        isError = false,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Search,
        ),
        keyboardActions = KeyboardActions(
            onSearch = {
                focusManager.clearFocus()
                onInputDone()
            }
        ),
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}

/**
 * Search box that layers the hint, the field and the clear icon in one 50dp-high Box with a
 * rounded surface background. Each child is aligned within the Box's 16dp horizontal padding.
 */
@Composable
fun TimeCountHomeSearch(
    text: String,
    onTextChanged: (String) -> Unit,
    onInputDone: () -> Unit,
    modifier: Modifier = Modifier,
    hint: String
) {
    val focusManager = LocalFocusManager.current

    Box(
        modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(
                MaterialTheme.colorScheme.surface,
                shape = RoundedCornerShape(4.dp)
            )
            .padding(horizontal = 16.dp)
    ) {
        // The hint is hidden as soon as any character is typed, including a space. This differs
        // from the trimmed check in TimeCountSearchField.
        if (text.isEmpty()) {
            Text(
                text = hint,
                modifier = Modifier.align(Alignment.CenterStart),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                fontWeight = FontWeight.Normal,
                fontFamily = openSans
            )
        }
        // The field fills the full width, so the clear icon aligned to CenterEnd overlaps its
        // right end. The icon is declared later, so it is drawn on top and takes clicks in that
        // area first.
        BasicTextField(
            value = text,
            onValueChange = {
                onTextChanged(it)
            },
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterStart),
            textStyle = TextStyle(
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = openSans
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Search,
            ),
            keyboardActions = KeyboardActions(
                onSearch = {
                    focusManager.clearFocus()
                    onInputDone()
                }
            ),
            singleLine = true,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary)
        )

        if (text.isNotEmpty()) {
            // Padding comes before size, so the icon takes 50dp of width for a 30dp glyph area.
            // That area is clipped to a circle, which keeps the click ripple round. With the Box's
            // own 16dp padding, the glyph sits 26dp from the Box's right edge.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Clear",
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .size(30.dp)
                    .align(Alignment.CenterEnd)
                    .clip(CircleShape)
                    .clickable {
                        // The text is reset first and focus is dropped next, so the keyboard
                        // closes as well. onInputDone is not called on clear.
                        onTextChanged("")
                        focusManager.clearFocus()
                    },
                tint = MaterialTheme.colorScheme.onBackground
            )
        }
    }
}

/**
 * Preview of a full-size red surface with no content.
 */
@Preview(showBackground = true)
@Composable
fun TextFieldPreview() {
    val isVisible = remember {
        mutableStateOf("")
    }
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Red),
        color = Color.Red
    ) {
    }
}
