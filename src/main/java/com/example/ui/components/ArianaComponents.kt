/*
 * Provides the reusable Compose pieces that screens are built from: top and bottom bar chrome,
 * wallet and action cards, a connectivity banner and image tiles. None of them holds state; each
 * draws from its parameters and passes taps back through the caller's lambdas. AppHeader is built
 * from ArianaLogoMark, ProfileAvatar and the private ReferenceHeaderAction, and both AppHeader and
 * BottomNavigation hand icon keys to ReferenceIcon. Where an optional input is missing, the code
 * falls back in a fixed order: the menu handler falls back to LocalReferenceMenu, and
 * GameThumbnail tries remote artwork, then a bundled drawable, then a generated gradient mark.
 * Many nodes carry testTag strings that UI tests can look up.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material.icons.outlined.Wifi
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.example.R
import com.example.data.remote.catalogArtworkUrl
import com.example.domain.model.Currency
import com.example.domain.model.formatCurrencyAmount
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography
import com.example.ui.theme.interFontFamily

/**
 * Draws the bundled logo drawable, scaled to fit inside a square of the given size without
 * cropping. The caller's modifier comes before size(size), so a size already set in that modifier
 * constrains the size parameter.
 */
@Composable
fun ArianaLogoMark(
    modifier: Modifier = Modifier,
    size: Dp = 34.dp
) {
    Image(
        painter = painterResource(id = R.drawable.jahan_orbit),
        contentDescription = "جهان نت",
        modifier = modifier.size(size),
        contentScale = ContentScale.Fit
    )
}

/**
 * Always shows the same bundled photo; fullName only becomes the accessibility description. The
 * image is clipped to a circle before the 2dp white ring is drawn, so the ring follows the circle,
 * and Crop fills the circle with no empty bands. When onClick is null, no clickable is added, so
 * the avatar gets no ripple and no click semantics.
 */
@Composable
fun ProfileAvatar(
    fullName: String,
    modifier: Modifier = Modifier,
    size: Dp = 39.dp,
    onClick: (() -> Unit)? = null
) {
    Image(
        painter = painterResource(id = R.drawable.ref_avatarphoto),
        contentDescription = fullName,
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .border(2.dp, Color.White, CircleShape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentScale = ContentScale.Crop
    )
}

/**
 * Bell tile whose count only switches a red dot on or off; the number itself is never shown. The
 * shadow comes before the clip so the clip does not cut it off, and clickable comes after the clip
 * so the ripple stays inside the rounded corners.
 */
@Composable
fun NotificationButton(
    count: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .size(44.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(14.dp),
                ambientColor = ArianaColors.ShadowColor.copy(alpha = 0.06f)
            )
            .clip(RoundedCornerShape(14.dp))
            .background(ArianaColors.Surface)
            .border(1.dp, ArianaColors.Border, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .testTag("notification_button"),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Outlined.Notifications,
            contentDescription = "اعلان‌ها",
            modifier = Modifier.size(22.dp),
            tint = ArianaColors.TextPrimary
        )
        // Zero or negative counts show nothing. The dot sits 9dp and 10dp in from the top-end
        // corner, so it flips to the other side in right-to-left layouts, and its surface-colored
        // border separates it from the bell glyph.
        if (count > 0) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 9.dp, end = 10.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(ArianaColors.Error)
                    .border(1.5.dp, ArianaColors.Surface, CircleShape)
            )
        }
    }
}

/**
 * Switches between two layouts on showBrand. In brand mode, title, subtitle, avatarName, showBack,
 * onBackClick and actions are ignored. In the other mode, onReportClick is ignored and
 * notificationCount shows no dot.
 */
@Composable
fun AppHeader(
    title: String? = null,
    subtitle: String? = null,
    avatarName: String = "",
    notificationCount: Int = 0,
    showBrand: Boolean = false,
    showBack: Boolean = false,
    onBackClick: (() -> Unit)? = null,
    onNotificationsClick: () -> Unit = {},
    onProfileClick: () -> Unit = {},
    actions: (@Composable () -> Unit)? = null,
    onMenuClick: (() -> Unit)? = null,
    onReportClick: (() -> Unit)? = null
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(ArianaSpacing.HeaderHeight)
            .padding(horizontal = 17.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Brand block: logo and two-line wordmark. Tapping the logo calls onProfileClick.
        if (showBrand) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                ArianaLogoMark(size = 48.dp, modifier = Modifier.size(48.dp).clickable(onClick = onProfileClick))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("جهان نت", color = ArianaColors.TextPrimary, fontSize = 21.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif)
                    Text("خدمات دیجیتالی", style = ArianaTypography.Caption.copy(fontSize = 11.sp))
                }
            }
            // Forces left-to-right inside this group so the three buttons keep the order menu,
            // report, bell from left to right, even when the surrounding layout is right-to-left.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    // A null onMenuClick falls back to the handler supplied through the
                    // LocalReferenceMenu composition local, so screens can leave it out.
                    ReferenceHeaderAction("menu", "منو", onMenuClick ?: LocalReferenceMenu.current)
                    // With no onReportClick, the report button calls onProfileClick instead.
                    ReferenceHeaderAction("report", "گزارش مالی", onReportClick ?: onProfileClick)
                    Box(contentAlignment = Alignment.TopStart) {
                        ReferenceHeaderAction("bell", "اعلان‌ها", onNotificationsClick, Modifier.testTag("notification_button"))
                        // A 5dp dot, smaller than NotificationButton's, shown for any positive
                        // count.
                        if (notificationCount > 0) Box(Modifier.align(Alignment.TopEnd).padding(5.dp).size(5.dp).background(ArianaColors.Error, CircleShape))
                    }
                }
            }
        } else {
            // The back button needs both conditions. For example, showBack = true with onBackClick
            // = null still shows the avatar.
            if (showBack && onBackClick != null) {
                ReferenceHeaderAction("back", "بازگشت", onBackClick, Modifier.testTag("back_button"))
            } else {
                ProfileAvatar(avatarName, size = 38.dp, onClick = onProfileClick)
            }
            // weight(1f) gives the title column all the width left between the leading and
            // trailing items, so a long title is cut to one line with an ellipsis instead of
            // pushing the buttons out.
            Column(modifier = Modifier.weight(1f).padding(horizontal = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // Only a null title falls back to the brand name; an empty string is shown as is.
                Text(title ?: "جهان نت", maxLines = 1, overflow = TextOverflow.Ellipsis, style = ArianaTypography.ScreenTitle)
                // A null or whitespace-only subtitle adds no second line, so the title stays
                // centered on its own.
                if (!subtitle.isNullOrBlank()) Text(subtitle, maxLines = 1, style = ArianaTypography.Caption)
            }
            // A supplied actions slot fully replaces the default menu button.
            if (actions != null) actions() else ReferenceHeaderAction("menu", "منو", onMenuClick ?: LocalReferenceMenu.current)
        }
    }
}

/**
 * A 40dp white rounded tile with a light border that passes the icon key and label on to
 * ReferenceIcon. The whole tile is the tap target.
 */
@Composable
private fun ReferenceHeaderAction(icon: String, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier.size(40.dp).clip(RoundedCornerShape(13.dp)).background(Color.White).border(1.dp, Color(0xFFE5EBF2), RoundedCornerShape(13.dp)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        ReferenceIcon(icon, label)
    }
}

/**
 * Always renders these five tabs in this fixed order, whatever other values BottomNavTab may have.
 * navigationBarsPadding keeps the bar above the system navigation area.
 */
@Composable
fun BottomNavigation(
    selectedTab: BottomNavTab,
    onSelectTab: (BottomNavTab) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(start = 11.dp, top = 5.dp, end = 11.dp, bottom = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ArianaSpacing.BottomNavHeight)
                .clip(RoundedCornerShape(24.dp))
                .background(Color.White)
                .border(1.dp, Color(0xFFE3EAF3), RoundedCornerShape(24.dp))
                .padding(horizontal = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            listOf(
                BottomNavTab.HOME,
                BottomNavTab.TRANSACTIONS,
                BottomNavTab.WALLET,
                BottomNavTab.ORDERS,
                BottomNavTab.NETWORK
            ).forEach { tab ->
                val selected = selectedTab == tab
                // The wallet tab is drawn as a round plus button with no text label, and its look
                // does not change when it is selected.
                if (tab == BottomNavTab.WALLET) {
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        // offset moves the circle up 12dp without changing layout, so the
                        // neighbouring cells stay where they are. The 3dp ring in the background
                        // color sets the circle apart from the bar behind it.
                        Box(
                            modifier = Modifier
                                .offset(y = (-12).dp)
                                .size(54.dp)
                                .clip(CircleShape)
                                .background(ArianaColors.PrimaryBlue)
                                .border(3.dp, ArianaColors.Background, CircleShape)
                                .clickable(onClick = { onSelectTab(tab) })
                                .testTag("bottom_nav_${tab.routeKey}"),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("+", color = Color.White, fontSize = 31.sp, fontFamily = interFontFamily)
                        }
                    }
                } else {
                    val color = if (selected) ArianaColors.PrimaryBlue else Color(0xFF6B798E)
                    // Any tab not named here, which in this list means NETWORK, uses the "team"
                    // key.
                    val icon = when (tab) {
                        BottomNavTab.HOME -> "home"
                        BottomNavTab.TRANSACTIONS -> "trans"
                        BottomNavTab.ORDERS -> "docs"
                        else -> "team"
                    }
                    // Each cell gets weight(1f), so the five cells share the width equally.
                    // clickable comes before padding, so the padding area is tappable too.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clickable(onClick = { onSelectTab(tab) })
                            .testTag("bottom_nav_${tab.routeKey}")
                            .padding(vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        ReferenceIcon(icon, tab.label, Modifier.size(22.dp), color)
                        Spacer(Modifier.height(3.dp))
                        // Selection is shown only by color and font weight; the label text stays
                        // the same.
                        Text(tab.label, style = ArianaTypography.Caption.copy(color = color, fontSize = 10.5.sp, fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal))
                    }
                }
            }
        }
    }
}

/**
 * A tap anywhere on the card calls onCardClick, or onAddBalanceClick when it is null. The wallet
 * image has its own clickable, so a tap on it always goes to onAddBalanceClick.
 */
@Composable
fun BalanceCard(
    balance: Long,
    currency: Currency,
    onAddBalanceClick: () -> Unit,
    modifier: Modifier = Modifier,
    onCardClick: (() -> Unit)? = null
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 78.dp)
            .clip(RoundedCornerShape(13.dp))
            .background(Brush.linearGradient(listOf(ArianaColors.PrimaryBlueBright, ArianaColors.PrimaryDarkBlue)))
            .clickable(onClick = onCardClick ?: onAddBalanceClick)
            .padding(11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(id = R.drawable.ref_wallet),
            contentDescription = null,
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xEDFFFFFF))
                .clickable(onClick = onAddBalanceClick)
                .testTag("balance_add_button")
        )
        Spacer(Modifier.width(10.dp))
        Text("موجودی", style = ArianaTypography.BodyMedium.copy(color = Color.White, fontSize = 13.sp))
        // The weighted spacer pushes the amount column to the far end of the row.
        Spacer(Modifier.weight(1f))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Removes the trailing space and symbol so the symbol can be shown on its own line
            // below. For example, if formatting gives "1,000 S" and symbolLabel is "S", the text
            // becomes "1,000". If the output does not end with exactly that suffix, it is left
            // unchanged.
            val formatted = formatCurrencyAmount(balance, currency).removeSuffix(" ${currency.symbolLabel}")
            Text(
                formatted,
                modifier = Modifier.testTag("balance_amount_text"),
                style = ArianaTypography.BalanceAmount.copy(fontSize = 25.sp, fontWeight = FontWeight.Normal, fontFamily = FontFamily.SansSerif)
            )
            Text(currency.symbolLabel, style = ArianaTypography.Caption.copy(color = Color(0xFFE1EEFF), fontSize = 11.sp))
        }
    }
}

/**
 * A fixed 84dp tile with the icon above a single-line label. An empty tag adds no testTag at all,
 * so tiles without a tag cannot collide on one.
 */
@Composable
fun QuickActionCard(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tag: String = ""
) {
    Surface(
        modifier = modifier
            .height(84.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(18.dp),
                ambientColor = ArianaColors.ShadowColor.copy(alpha = 0.05f)
            )
            .clip(RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .then(if (tag.isNotEmpty()) Modifier.testTag(tag) else Modifier),
        shape = RoundedCornerShape(18.dp),
        color = ArianaColors.Surface,
        border = BorderStroke(1.dp, ArianaColors.Border.copy(alpha = 0.7f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 6.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(24.dp),
                tint = ArianaColors.PrimaryBlue
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = label,
                style = ArianaTypography.Caption.copy(
                    color = ArianaColors.TextPrimary,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Read-only offline banner. lastSyncEpochMs is shown only through formatShortTime in the second line.
 */
@Composable
fun OfflineIndicator(lastSyncEpochMs: Long = 0L, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        color = ArianaColors.PendingSoft,
        border = BorderStroke(1.dp, ArianaColors.Pending.copy(alpha = 0.35f))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                imageVector = Icons.Outlined.WifiOff,
                contentDescription = "آفلاین",
                modifier = Modifier.size(20.dp),
                tint = ArianaColors.Pending
            )
            Spacer(modifier = Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = "اتصال اینترنت برقرار نیست",
                    style = ArianaTypography.BodyMedium.copy(
                        color = ArianaColors.TextPrimary,
                        fontWeight = FontWeight.Bold
                    )
                )
                Text(
                    text = "حالت مشاهده فقط خواندنی | آخرین همگام‌سازی: ${formatShortTime(lastSyncEpochMs)}",
                    style = ArianaTypography.Caption.copy(color = ArianaColors.TextSecondary)
                )
            }
        }
    }
}

/**
 * Both lookups run on every composition, but remote artwork takes priority: a bundled drawable is
 * used only when catalogArtworkUrl returns null. The primary-blue background under AsyncImage
 * shows wherever the image has not drawn.
 */
@Composable
fun GameThumbnail(
    imageKey: String,
    title: String,
    modifier: Modifier = Modifier
) {
    val exactDrawable = drawableForImageKey(imageKey)
    val artworkUrl = catalogArtworkUrl(imageKey)
    if (artworkUrl != null) {
        AsyncImage(
            model = artworkUrl,
            contentDescription = title,
            modifier = modifier.background(ArianaColors.PrimaryBlue),
            contentScale = ContentScale.Crop
        )
    } else if (exactDrawable != null) {
        Image(
            painter = painterResource(id = exactDrawable),
            contentDescription = title,
            modifier = modifier,
            contentScale = ContentScale.Crop
        )
    } else {
        // Generated mark when there is neither remote artwork nor a bundled drawable.
        val gradientColors = when (imageKey.lowercase()) {
            "internet" -> listOf(Color(0xFF0075DF), Color(0xFF004C99))
            "recharge" -> listOf(Color(0xFF0D9488), Color(0xFF0F766E))
            else -> listOf(Color(0xFF3B82F6), Color(0xFF1D4ED8))
        }
        // Keys match without regard to case, so "Internet" and "internet" give the same icon. Any
        // other key, including an empty one, gets the game controller and the default gradient.
        val icon = when (imageKey.lowercase()) {
            "internet" -> Icons.Outlined.Wifi
            "recharge" -> Icons.Outlined.PhoneAndroid
            else -> Icons.Outlined.SportsEsports
        }
        Box(
            modifier = modifier.background(Brush.linearGradient(gradientColors)),
            contentAlignment = Alignment.Center
        ) {
            Icon(imageVector = icon, contentDescription = title, modifier = Modifier.size(26.dp), tint = Color.White)
        }
    }
}

/**
 * Draws a three-layer stacked mark in a square of the given diameter. Every coordinate is a
 * fraction of the canvas width or height, so the drawing scales. For example, at 46dp the bottom
 * layer starts 0.56 × 46 ≈ 25.8dp down and ends at 80% of the height.
 */
@Composable
fun UcCoinBadge(
    text: String = "UC",
    modifier: Modifier = Modifier,
    diameter: Dp = 46.dp
) {
    Canvas(modifier = modifier.size(diameter)) {
        val w = size.width
        val h = size.height
        val outer = Color(0xFFD97706)
        val middle = Color(0xFFF59E0B)
        val inner = Color(0xFFFDE68A)

        // Three stacked layers, bottom to top
        drawRoundRect(
            color = outer,
            topLeft = Offset(w * 0.14f, h * 0.56f),
            size = Size(w * 0.72f, h * 0.24f),
            cornerRadius = CornerRadius(w * 0.12f, w * 0.12f)
        )
        // Drawn after the bottom layer, so it covers the bottom layer's upper strip: it spans
        // 36–62% of the height, and the bottom layer spans 56–80%.
        drawRoundRect(
            color = middle,
            topLeft = Offset(w * 0.12f, h * 0.36f),
            size = Size(w * 0.76f, h * 0.26f),
            cornerRadius = CornerRadius(w * 0.12f, w * 0.12f)
        )
        // The top layer spans 16–44% and is painted last among the three fills. The highlight
        // drawn after it uses a 1.5 pixel stroke rather than dp, so the line looks thinner on
        // denser screens.
        drawRoundRect(
            brush = Brush.linearGradient(listOf(inner, middle)),
            topLeft = Offset(w * 0.10f, h * 0.16f),
            size = Size(w * 0.80f, h * 0.28f),
            cornerRadius = CornerRadius(w * 0.14f, w * 0.14f)
        )

        // Outlined highlight on the top layer
        drawRoundRect(
            color = Color.White.copy(alpha = 0.55f),
            topLeft = Offset(w * 0.18f, h * 0.22f),
            size = Size(w * 0.64f, h * 0.16f),
            cornerRadius = CornerRadius(w * 0.08f, w * 0.08f),
            style = Stroke(width = 1.5f, cap = StrokeCap.Round)
        )
    }
}
