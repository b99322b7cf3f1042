/*
 * Reusable Compose building blocks: a keyed icon, a bordered panel, a gradient wallet balance
 * card, a modal shell, a service tile grid and a lookup from provider code to artwork.
 * ReferenceDialog and ReferencePurchaseSheet both hand their arguments to the private
 * ReferenceModal. Its isDetails flag picks between a bottom-anchored sheet with a drag handle and
 * a centred card. The modal owns only its entry animation flag and drag offset. Closing is always
 * left to the caller's onDismiss, which the scrim, the close button, the default action and a long
 * drag all call.
 */
package com.example.ui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.example.R
import com.example.domain.model.Currency
import com.example.domain.model.formatCurrencyAmount
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

/**
 * The default value is a lambda that does nothing, so reading this local with no provider above it
 * is a harmless no-op. Because it is a static composition local, changing the provided callback
 * recomposes the whole subtree under the provider, not only the readers.
 */
val LocalReferenceMenu = staticCompositionLocalOf<() -> Unit> { {} }

@Composable
fun ReferenceIcon(
    name: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = ArianaColors.TextPrimary,
) {
    // Keys must match exactly and are case-sensitive. Any name not listed, including an empty or
    // misspelled one, falls back to the bell drawable instead of failing.
    val drawable = when (name) {
        "back" -> R.drawable.ref_icon_back
        "home" -> R.drawable.ref_icon_home
        "trans" -> R.drawable.ref_icon_trans
        "docs" -> R.drawable.ref_icon_docs
        "team" -> R.drawable.ref_icon_team
        "report" -> R.drawable.ref_icon_report
        "menu" -> R.drawable.ref_icon_menu
        else -> R.drawable.ref_icon_bell
    }
    // The tint goes in as a colour filter over the whole drawable, so every non-transparent pixel
    // takes the tint colour whatever the drawable's own colours are.
    Image(
        painter = painterResource(drawable),
        contentDescription = contentDescription,
        modifier = modifier.size(23.dp),
        colorFilter = ColorFilter.tint(tint)
    )
}

@Composable
fun ReferencePanel(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // fillMaxWidth is appended after the caller's modifier, so the panel always asks for the full
    // available width. The content lambda runs inside a Column with 12dp inner padding, so callers
    // get ColumnScope and stacked children.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = Color.White,
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, ArianaColors.Border)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            content = content
        )
    }
}

@Composable
fun ReferenceWalletHero(
    balance: Long,
    currency: Currency,
    modifier: Modifier = Modifier,
) {
    // clip comes before background so the gradient gets the rounded corners. padding comes after
    // background so the gradient fills the whole box while the children are inset 18dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 142.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(
                Brush.linearGradient(
                    listOf(ArianaColors.PrimaryBlueBright, ArianaColors.PrimaryDarkBlue)
                )
            )
            .padding(18.dp)
    ) {
        // The 94dp end padding keeps the text clear of the 90dp wallet image, which is aligned to
        // the end of the same Box, with about 4dp to spare.
        Column(
            modifier = Modifier.padding(end = 94.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            Text(
                text = "موجودی کیف پول",
                style = ArianaTypography.BodyMedium,
                color = Color.White
            )
            // The test tag lets UI tests find the formatted balance text directly.
            Text(
                text = formatCurrencyAmount(balance, currency),
                style = ArianaTypography.BalanceAmount.copy(fontSize = 27.sp),
                modifier = Modifier.testTag("wallet_hero_balance")
            )
        }
        // The modifier order clip, then background, then padding gives a 4dp translucent white
        // frame around the picture inside the fixed 90dp rounded square.
        Image(
            painter = painterResource(R.drawable.ref_wallet),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(90.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(Color(0xEBFFFFFF))
                .padding(4.dp)
        )
    }
}

/**
 * When no actions are passed, the default is a single full-width button that calls onDismiss. The
 * layout is chosen from the title: a title starting with the fixed word checked below gets the
 * bottom sheet, and any other title gets the centred card.
 */
@Composable
fun ReferenceDialog(
    title: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {
        Button(
            onClick = onDismiss,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp)
        ) { Text("بازگشت") }
    },
    content: @Composable ColumnScope.() -> Unit,
) {
    ReferenceModal(
        title = title,
        onDismiss = onDismiss,
        isDetails = title.startsWith("جزئیات"),
        modifier = modifier,
        actions = actions,
        content = content,
    )
}

/**
 * Unlike ReferenceDialog, this always uses the sheet layout, takes no modifier and has no default
 * actions, so callers must supply their own buttons.
 */
@Composable
fun ReferencePurchaseSheet(
    title: String,
    onDismiss: () -> Unit,
    actions: @Composable RowScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    ReferenceModal(
        title = title,
        onDismiss = onDismiss,
        isDetails = true,
        modifier = Modifier,
        actions = actions,
        content = content,
    )
}

/**
 * Content sits between a title row and an actions row. The content area scrolls, so the title and
 * the actions stay on screen.
 */
@Composable
private fun ReferenceModal(
    title: String,
    onDismiss: () -> Unit,
    isDetails: Boolean,
    modifier: Modifier,
    actions: @Composable RowScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // usePlatformDefaultWidth = false lets the content span the whole window width.
    // decorFitsSystemWindows = false makes the dialog window edge-to-edge, which is why imePadding
    // and navigationBarsPadding are applied by hand below.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        val view = LocalView.current
        // If the view's parent does not provide a dialog window, the safe cast yields null and the
        // dim step is skipped.
        val dialogWindow = (view.parent as? DialogWindowProvider)?.window
        // SideEffect runs after every successful composition. It sets the platform dim to zero so
        // that only the custom scrim below darkens what is behind.
        SideEffect { dialogWindow?.setDimAmount(0f) }

        // visible starts false and is set to true once, after the first composition, so both
        // animations run from 0 to 1 on entry. Nothing sets it back to false, so the dialog is
        // removed without a reverse animation.
        var visible by remember { mutableStateOf(false) }
        // Drag distance in pixels, added to the surface's translationY. Only the sheet's handle
        // strip changes it.
        var dragOffset by remember { mutableFloatStateOf(0f) }
        LaunchedEffect(Unit) { visible = true }

        // Drives the slide, scale and alpha of the surface: 220ms for the sheet and 200ms for the
        // card, with a decelerating curve.
        val progress by animateFloatAsState(
            targetValue = if (visible) 1f else 0f,
            animationSpec = tween(
                durationMillis = if (isDetails) 220 else 200,
                easing = CubicBezierEasing(0.2f, 0.8f, 0.2f, 1f)
            ),
            label = "referenceModalMotion"
        )
        // A shorter 160ms ramp that only drives the scrim, so the background darkens slightly
        // ahead of the surface settling.
        val fade by animateFloatAsState(
            targetValue = if (visible) 1f else 0f,
            animationSpec = tween(durationMillis = 160),
            label = "referenceModalFade"
        )

        // copy replaces the literal's alpha, so the scrim ends at 0.42 alpha, about 0.21 halfway
        // through the fade. A tap anywhere on the scrim calls onDismiss. Keying on onDismiss
        // restarts the detector if the callback changes.
        val root = Modifier
            .fillMaxSize()
            .imePadding()
            .background(Color(0x6B0F1B2D).copy(alpha = 0.42f * fade))
            .pointerInput(onDismiss) { detectTapGestures(onTap = { onDismiss() }) }
        // The sheet gets only a 12dp top inset so it touches the sides and bottom. The card gets
        // 20dp side and 16dp vertical margins.
        val rootPadding = if (isDetails) {
            root.padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 0.dp)
        } else {
            root.padding(horizontal = 20.dp, vertical = 16.dp)
        }

        Box(
            modifier = rootPadding,
            contentAlignment = if (isDetails) Alignment.BottomCenter else Alignment.Center
        ) {
            // The card fills narrow screens but stops at 344dp. Because widthIn comes first, it
            // caps what fillMaxWidth can reach.
            val sheetWidth = if (isDetails) {
                Modifier.fillMaxWidth()
            } else {
                Modifier
                    .widthIn(max = 344.dp)
                    .fillMaxWidth()
            }
            // The empty tap detector on the surface consumes taps inside it, so they do not reach
            // the scrim's dismiss detector.
            Surface(
                modifier = modifier
                    .then(sheetWidth)
                    .graphicsLayer {
                        // The sheet starts 28dp low and the card 6dp low. At progress 0.5 the
                        // sheet sits 14dp down, plus any current drag offset.
                        translationY = (if (isDetails) 28.dp.toPx() else 6.dp.toPx()) * (1f - progress) + dragOffset
                        // The card grows from 0.98 to 1, reaching 0.99 at progress 0.5. The sheet
                        // never scales.
                        scaleX = if (isDetails) 1f else 0.98f + progress * 0.02f
                        scaleY = scaleX
                        // The card fades in from 0.5 to full opacity. The sheet stays opaque and
                        // only slides.
                        alpha = if (isDetails) 1f else 0.5f + progress * 0.5f
                    }
                    .pointerInput(Unit) { detectTapGestures(onTap = {}) },
                color = Color.White,
                shape = if (isDetails) {
                    RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
                } else {
                    RoundedCornerShape(22.dp)
                },
                border = BorderStroke(1.dp, Color(0xFFE6EDF4)),
                shadowElevation = 8.dp
            ) {
                Column {
                    if (isDetails) {
                        // This 24dp strip is the only area that accepts drags, so scrolling the
                        // content never moves the sheet.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(24.dp)
                                .pointerInput(onDismiss) {
                                    // sheetDrag is reset at each drag start and clamped at 0, so
                                    // an upward drag never lifts the sheet above its rest
                                    // position. On release, more than 140 pixels of net downward
                                    // drag dismisses; otherwise dragOffset snaps straight back to
                                    // 0 with no animation. Example: down 100 then up 30 gives 70,
                                    // so the sheet snaps back.
                                    var sheetDrag = 0f
                                    detectVerticalDragGestures(
                                        onDragStart = { sheetDrag = 0f },
                                        onVerticalDrag = { _, drag ->
                                            sheetDrag = (sheetDrag + drag).coerceAtLeast(0f)
                                            dragOffset = sheetDrag
                                        },
                                        onDragEnd = {
                                            if (sheetDrag > 140f) onDismiss() else dragOffset = 0f
                                        },
                                        onDragCancel = { dragOffset = 0f }
                                    )
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // The visible grip bar, drawn only for decoration. The drag is handled
                            // by the surrounding strip.
                            Box(
                                modifier = Modifier
                                    .size(width = 36.dp, height = 4.dp)
                                    .background(Color(0xFFD3DCE6), RoundedCornerShape(4.dp))
                            )
                        }
                    }

                    // In the sheet the handle strip already adds height above, so the title row's
                    // top padding drops from 17dp to 2dp.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 18.dp,
                                top = if (isDetails) 2.dp else 17.dp,
                                end = 18.dp,
                                bottom = 8.dp
                            ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            title,
                            style = ArianaTypography.ScreenTitle.copy(
                                fontSize = 17.sp,
                                lineHeight = 26.35.sp
                            ),
                            modifier = Modifier.weight(1f)
                        )
                        // The close control is a fixed 44dp square with no content padding, so the
                        // glyph stays centred.
                        TextButton(
                            onClick = onDismiss,
                            modifier = Modifier.size(44.dp),
                            contentPadding = PaddingValues(0.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.textButtonColors(
                                containerColor = Color(0xFFF4F7FA)
                            )
                        ) { Text("×") }
                    }

                    // weight(1f, fill = false) lets short content take only its own height. Tall
                    // content shrinks to the space left and scrolls, keeping the divider and
                    // actions on screen.
                    Column(
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .verticalScroll(rememberScrollState())
                            .padding(start = 20.dp, top = 2.dp, end = 20.dp, bottom = 16.dp),
                        content = content
                    )

                    HorizontalDivider(color = Color(0xFFEDF1F5))
                    // navigationBarsPadding is needed because the dialog window draws behind the
                    // system bars.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 18.dp,
                                top = 12.dp,
                                end = 18.dp,
                                bottom = if (isDetails) 20.dp else 18.dp
                            )
                            .navigationBarsPadding(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        content = actions
                    )
                }
            }
        }
    }
}

/**
 * Tiles are laid out in rows of three. onSelect receives the tile's position in the list below,
 * not its label.
 */
@Composable
fun ReferenceServiceGrid(
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // labels and icons are parallel lists: position i of each describes the same tile. Both must
    // stay the same length and order, or a tile shows the wrong icon or the icon lookup goes out
    // of range.
    val labels = listOf(
        "بسته\u200cهای انترنت",
        "تماس رایگان",
        "شبکه\u200cهای اجتماعی",
        "شارژ موبایل",
        "سکه\u200cهای بازی",
        "پابجی موبایل",
        "تماس بین\u200cالمللی",
        "ابزارهای آنلاین",
        "خدمات دیگر",
        "کارت وای\u200cفای"
    )
    val icons = listOf(
        R.drawable.ref_wifi,
        R.drawable.ref_call,
        R.drawable.ref_social,
        R.drawable.ref_charge,
        R.drawable.ref_coin,
        R.drawable.ref_gamepubg,
        R.drawable.ref_world,
        R.drawable.ref_tools,
        R.drawable.ref_other,
        R.drawable.ref_card
    )
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(9.dp)) {
        // With 10 labels, chunked(3) gives rows of 3, 3, 3 and 1. The tile index is row * 3 + col,
        // so the lone last tile is 3 * 3 + 0 = 9.
        labels.chunked(3).forEachIndexed { row, labelsInRow ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.Top
            ) {
                labelsInRow.forEachIndexed { col, _ ->
                    val index = row * 3 + col
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 122.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(
                                Brush.linearGradient(
                                    listOf(Color.White, Color(0xFFF8FBFF))
                                )
                            )
                            .border(1.dp, Color(0xFFE7EDF4), RoundedCornerShape(16.dp))
                            .clickable { onSelect(index) }
                            .testTag("reference_service_$index")
                            .padding(0.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Tile 5 gets a smaller 43dp square with rounded corners and a white
                        // border. Every other tile uses a 67 by 64dp image box.
                        Image(
                            painter = painterResource(icons[index]),
                            contentDescription = null,
                            modifier = Modifier
                                .size(
                                    width = if (index == 5) 43.dp else 67.dp,
                                    height = if (index == 5) 43.dp else 64.dp
                                )
                                .then(
                                    if (index == 5) Modifier
                                        .clip(RoundedCornerShape(12.dp))
                                        .border(2.dp, Color.White, RoundedCornerShape(12.dp))
                                    else Modifier
                                ),
                            contentScale = ContentScale.Fit
                        )
                        Spacer(Modifier.height(4.dp))
                        Box(
                            modifier = Modifier
                                .heightIn(min = 37.dp)
                                .padding(horizontal = 4.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                labels[index],
                                style = ArianaTypography.BodyMedium.copy(
                                    fontSize = 12.sp,
                                    lineHeight = 18.6.sp
                                ),
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
                // A short last row is padded with weighted spacers. For the single-tile row, 3 - 1
                // = 2 spacers keep that tile at a third of the width instead of stretching it.
                repeat(3 - labelsInRow.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Kotlin's uppercase() is locale-invariant, so matching ignores case the same way on every device.
 * Some codes share one drawable. An unknown code returns null so the caller picks its own
 * fallback.
 */
fun referenceProviderArtwork(code: String): Int? = when (code.uppercase()) {
    "ATOMA" -> R.drawable.ref_op3
    "AWCC" -> R.drawable.ref_op0
    "AFGHAN WIRELESS" -> R.drawable.ref_op0
    "MTN" -> R.drawable.ref_op3
    "ETISALAT" -> R.drawable.ref_op2
    "SALAAM" -> R.drawable.ref_op4
    "ROSHAN" -> R.drawable.ref_op1
    else -> null
}
