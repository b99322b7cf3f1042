/*
 * Form and status pieces the screens share: a labelled text field, primary and secondary buttons,
 * error, loading and empty notices, a segmented tab control and a search bar. None holds state;
 * each draws from its parameters and hands edits and taps back through the caller's lambdas. A
 * non-empty testTag becomes Modifier.testTag, so UI tests can find fields and buttons.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography

/** An empty tag adds nothing, so untagged nodes cannot collide on "". */
internal fun Modifier.tagged(tag: String): Modifier = if (tag.isEmpty()) this else testTag(tag)

/**
 * The field is controlled: it always shows value, so typing appears only if onValueChange feeds
 * the new text back. isPassword masks the text and overrides keyboardType with the password
 * keyboard.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    testTag: String = "",
    contentDescription: String? = null,
) {
    // The semantics content description is added only when one is given. The testTag is added only
    // when not empty.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth().tagged(testTag)
            .then(if (contentDescription != null) Modifier.semantics { this.contentDescription = contentDescription } else Modifier),
        label = { Text(label) },
        placeholder = { Text(placeholder, style = ArianaTypography.Secondary) },
        leadingIcon = leadingIcon?.let { icon -> { Icon(icon, contentDescription = null) } },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(ArianaSpacing.ButtonRadius),
    )
}

/** While isLoading the button shows a spinner and takes no taps. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    testTag: String = "",
) {
    // A loading button is disabled even if enabled is true, so a second tap cannot start the
    // action again.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(ArianaSpacing.PrimaryButtonHeight).tagged(testTag),
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(ArianaSpacing.ButtonRadius),
        colors = ButtonDefaults.buttonColors(containerColor = ArianaColors.PrimaryBlue),
    ) {
        // The 20 dp spinner replaces the text, and the height stays fixed at PrimaryButtonHeight,
        // so the layout does not jump.
        if (isLoading) CircularProgressIndicator(Modifier.size(20.dp), color = ArianaColors.TextOnPrimary, strokeWidth = 2.dp)
        else Text(text, fontWeight = FontWeight.Bold)
    }
}

/**
 * tint colours both the outline and the text. Unlike PrimaryButton, this button takes no testTag.
 */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = ArianaColors.PrimaryBlue,
) {
    // The same width, height and corner radius as PrimaryButton, so the two line up when stacked.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(ArianaSpacing.PrimaryButtonHeight),
        enabled = enabled,
        shape = RoundedCornerShape(ArianaSpacing.ButtonRadius),
        border = BorderStroke(1.dp, tint),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = tint),
    ) { Text(text, fontWeight = FontWeight.SemiBold) }
}

@Composable
fun ErrorState(message: String) {
    // The message is shown full width and as given. There is no dismiss action, so the caller
    // decides when to stop showing it.
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = ArianaColors.ErrorSoft) {
        Text(message, Modifier.padding(12.dp), style = ArianaTypography.Secondary.copy(color = ArianaColors.Error))
    }
}

/**
 * Without a message only the spinner is shown, centred in the row.
 */
@Composable
fun LoadingState(message: String? = null) {
    // spacedBy with CenterHorizontally keeps the spinner and text together as a centred group.
    Row(
        Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(Modifier.size(22.dp), color = ArianaColors.PrimaryBlue, strokeWidth = 2.dp)
        if (message != null) Text(message, style = ArianaTypography.Secondary)
    }
}

/**
 * The Inbox icon is the default. Callers may pass their own icon.
 */
@Composable
fun EmptyState(
    title: String,
    subtitle: String = "",
    icon: ImageVector = Icons.Outlined.Inbox,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier.fillMaxWidth().padding(vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative. The title carries the meaning for screen readers.
        Icon(icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = ArianaColors.TextMuted)
        Text(title, style = ArianaTypography.CardTitle, textAlign = TextAlign.Center)
        // A blank subtitle is omitted, leaving only the icon and title.
        if (subtitle.isNotBlank()) Text(subtitle, style = ArianaTypography.Secondary, textAlign = TextAlign.Center)
    }
}

/** One pill per label; the pill at selectedIndex is highlighted, and a tap reports its index. */
@Composable
fun SegmentedControl(labels: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    // The row scrolls sideways, so many labels overflow into a scroll instead of being squeezed.
    // The padding sits inside the scroll area.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(ArianaSpacing.ButtonRadius))
            .background(ArianaColors.SurfaceMuted).horizontalScroll(rememberScrollState()).padding(3.dp)
    ) {
        // A selectedIndex that matches no label, such as -1, highlights no pill.
        labels.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            // The selected pill gets the surface background and the others stay transparent. The
            // clickable comes before the padding, so the whole pill is tappable.
            Text(
                label,
                Modifier.clip(RoundedCornerShape(10.dp)).background(if (selected) ArianaColors.Surface else Color.Transparent)
                    .clickable { onSelect(index) }.padding(horizontal = 14.dp, vertical = 8.dp),
                style = ArianaTypography.BodyMedium.copy(color = if (selected) ArianaColors.PrimaryBlue else ArianaColors.TextSecondary),
            )
        }
    }
}

/** A read-only bar shows the query or placeholder and opens search through onSearchClick. */
@Composable
fun SearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "جستجو...",
    readOnly: Boolean = false,
    onSearchClick: (() -> Unit)? = null,
) {
    val shape = RoundedCornerShape(ArianaSpacing.ButtonRadius)
    // The bar responds to taps only when it is readOnly and onSearchClick is given. A read-only
    // bar without a handler does nothing on tap.
    Row(
        modifier.fillMaxWidth().height(48.dp).clip(shape).background(ArianaColors.Surface).border(1.dp, ArianaColors.Border, shape)
            .then(if (readOnly && onSearchClick != null) Modifier.clickable(onClick = onSearchClick) else Modifier)
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The search icon carries a content description, so screen readers announce the bar.
        Icon(Icons.Outlined.Search, contentDescription = "جستجو", tint = ArianaColors.TextMuted)
        // In edit mode onSearchClick is ignored. The input is tagged "search_input", and the
        // placeholder is drawn behind the text field while the query is empty.
        if (readOnly) Text(query.ifEmpty { placeholder }, style = ArianaTypography.Secondary)
        else BasicTextField(
            query, onQueryChange, Modifier.weight(1f).testTag("search_input"), singleLine = true, textStyle = ArianaTypography.Body,
            decorationBox = { field -> Box { if (query.isEmpty()) Text(placeholder, style = ArianaTypography.Secondary); field() } },
        )
    }
}
