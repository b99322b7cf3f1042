/*
 * Four Compose screens (home dashboard, services discovery, games list and search) that all render
 * from one shared app UI state and report every user action through navigation callbacks. The only
 * state they keep themselves is remembered local UI state: the menu-open flag, the search query
 * and the selected category. Every list is re-filtered from the shared state on each
 * recomposition, and inactive games, categories, banners and providers are always dropped. The
 * dashboard and discovery screens draw nothing unless the auth state is authenticated. The search
 * screen still works without a user and falls back to a default currency.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.domain.model.Currency
import com.example.domain.model.GameService
import com.example.domain.model.ServiceCategory
import com.example.ui.ArianaAppUiState
import com.example.ui.AuthUiState
import com.example.ui.components.isVisibleInCatalog
import com.example.ui.components.GameCard
import com.example.ui.components.BannerCarousel
import com.example.ui.components.SearchBar
import com.example.ui.components.ServiceCategoryCard
import com.example.ui.components.AppHeader
import com.example.ui.components.BalanceCard
import com.example.ui.components.OfflineIndicator
import com.example.ui.components.EmptyState
import com.example.ui.components.SegmentedControl
import com.example.ui.components.ReferenceDialog
import com.example.ui.components.ReferenceServiceGrid
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography

/**
 * Main dashboard screen. It shows a fixed header above a scrolling body that holds the wallet
 * balance, a grid of service tiles, popular games, banners and a link to all packages. Each tile,
 * banner and game card is turned into one of the navigation callbacks passed in.
 */
@Composable
fun HomeDashboardScreen(
    state: ArianaAppUiState,
    onOpenNotifications: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenWallet: () -> Unit,
    onOpenAddBalance: () -> Unit,
    onOpenTransactions: () -> Unit,
    onOpenOrders: () -> Unit,
    onOpenSupport: () -> Unit,
    onOpenAllServices: () -> Unit,
    onOpenGamesList: () -> Unit,
    onOpenGameDetails: (String) -> Unit,
    onOpenMobileRecharge: () -> Unit,
    onOpenInternetPackages: () -> Unit,
    onOpenAllPackages: () -> Unit = onOpenAllServices,
    onServiceSelected: ((Int) -> Unit)? = null,
    onMenuClick: (() -> Unit)? = null
) {
    // Returning here leaves an empty composition while the user is not authenticated, and the menu
    // state below is not created until a user exists.
    val user = (state.authState as? AuthUiState.Authenticated)?.user ?: return
    var showMenu by remember { mutableStateOf(false) }
    // Keeps at most three games that are both active and popular, in the order of state.games. For
    // example, five matches show the first three, and one match shows a single card.
    val latestGames = state.games.filter { it.isActive && it.isPopular }.take(3)

    // The wallet's currency is preferred over the currency in the user's profile.
    val effectiveCurrency = state.wallet?.currency ?: user.currency

    // This built-in menu only opens when no onMenuClick is supplied, because the header's menu
    // button sets showMenu only in that case. Each entry closes the dialog before running its
    // action. The first entry has an empty action, so it only closes the menu.
    if (showMenu) {
        ReferenceDialog(title = "منو", onDismiss = { showMenu = false }) {
            listOf(
                "خانه" to {},
                "گزارش مالی" to onOpenWallet,
                "تراکنش‌ها" to onOpenTransactions,
                "سفارش‌ها" to onOpenOrders,
                "افزایش موجودی" to onOpenAddBalance,
                "اعلان‌ها" to onOpenNotifications,
                "حساب کاربری" to onOpenProfile,
                "خدمات" to onOpenAllServices,
                "همهٔ بسته‌ها" to onOpenAllPackages,
                "پشتیبانی" to onOpenSupport
            ).forEach { (label, action) ->
                TextButton(onClick = { showMenu = false; action() }, modifier = Modifier.fillMaxWidth()) {
                    Text(label, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }

    // Only the inner column scrolls, so the header stays pinned at the top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
    ) {
        // The unread badge counts notifications whose isRead is false. A caller-supplied menu
        // handler replaces the built-in dialog.
        AppHeader(
            avatarName = user.fullName,
            notificationCount = state.notifications.count { !it.isRead },
            showBrand = true,
            onNotificationsClick = onOpenNotifications,
            onProfileClick = onOpenProfile,
            onMenuClick = onMenuClick ?: { showMenu = true },
            onReportClick = onOpenWallet
        )
        Spacer(modifier = Modifier.height(8.dp))
        
        // weight(1f) gives the scrolling area all the height left below the header and spacer,
        // which is what lets verticalScroll work inside a fillMaxSize column.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(bottom = 16.dp)
        ) {
            // The offline banner shows the last sync time from local preferences.
            if (!state.isOnline) {
                OfflineIndicator(lastSyncEpochMs = state.localPrefs.lastSyncEpochMs)
            }
            
            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                // The balance card is left out entirely until a wallet is loaded.
                state.wallet?.let { wallet ->
                    BalanceCard(
                        balance = wallet.balanceMinor,
                        currency = effectiveCurrency,
                        onAddBalanceClick = onOpenAddBalance,
                        onCardClick = onOpenWallet
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))
                Text("خدمات", style = ArianaTypography.SectionHeading, modifier = Modifier.padding(bottom = 9.dp))
                // A caller-supplied handler takes precedence over the built-in tile index routing.
                ReferenceServiceGrid(onSelect = { index -> onServiceSelected?.invoke(index) ?: when (index) { 3 -> onOpenMobileRecharge(); 0, 1, 6 -> onOpenInternetPackages(); 4 -> onOpenGamesList(); 5 -> state.games.firstOrNull { it.isActive && (it.id == "game_pubg" || it.name.contains("PUBG", ignoreCase = true)) }?.let { onOpenGameDetails(it.id) } ?: onOpenGamesList(); else -> onOpenAllServices() } })
                Spacer(modifier = Modifier.height(15.dp))
                // Section heading paired with a "see all" link that opens the games list.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text("بازی‌های محبوب", style = ArianaTypography.SectionHeading)
                    Text(
                        "مشاهده همه ‹",
                        modifier = Modifier.clickable(onClick = onOpenGamesList),
                        style = ArianaTypography.Secondary.copy(color = ArianaColors.PrimaryBlue)
                    )
                }
                Spacer(modifier = Modifier.height(9.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each card has weight 1f, so the cards share the row equally. Two games each
                    // get half the width, and an empty list leaves the row blank.
                    latestGames.forEach { service ->
                        GameCard(service = service, onClick = { onOpenGameDetails(service.id) }, modifier = Modifier.weight(1f), fillParentHeight = false)
                    }
                }
                // Only active banners are shown. Two special target ids open the internet and
                // recharge screens, and every other target id is treated as a game id for the
                // details screen.
                BannerCarousel(
                    banners = state.banners.filter { it.isActive },
                    onBannerClick = { banner ->
                        if (banner.targetGameId == "game_internet") {
                            onOpenInternetPackages()
                        } else if (banner.targetGameId == "game_recharge") {
                            onOpenMobileRecharge()
                        } else {
                            onOpenGameDetails(banner.targetGameId)
                        }
                    }
                )
                // The test tag lets UI tests locate this button.
                TextButton(
                    onClick = onOpenAllPackages,
                    modifier = Modifier.testTag("home_all_packages")
                ) { Text("همهٔ بسته‌ها را مشاهده کنید") }
            }
        }
    }
}

/**
 * Discovery screen. It shows a greeting header, a search entry, up to four categories and popular
 * games, all inside one column that scrolls as a whole, header included.
 */
@Composable
fun ServicesDiscoveryScreen(
    state: ArianaAppUiState,
    onOpenNotifications: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenSearch: () -> Unit,
    onSelectCategory: (ServiceCategory) -> Unit,
    onOpenGamesList: () -> Unit,
    onOpenGameDetails: (String) -> Unit
) {
    // Same authentication gate as the dashboard: the screen draws nothing without an authenticated
    // user.
    val user = (state.authState as? AuthUiState.Authenticated)?.user ?: return
    val latestGames = state.games.filter { it.isActive && it.isPopular }.take(3)
    // Only active categories are kept, ordered by ascending sortOrder, and the row below takes the
    // first four of them.
    val categories = state.categories.filter { it.isActive }.sortedBy { it.sortOrder }
    val unreadCount = state.notifications.count { !it.isRead }

    // The header is inside the scrolling column here, so it scrolls away, unlike on the dashboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 20.dp)
    ) {
        Spacer(modifier = Modifier.height(6.dp))
        AppHeader(
            title = "سلام، ${user.fullName} 👋",
            subtitle = "به Nimbus خوش آمدید",
            avatarName = user.fullName,
            notificationCount = unreadCount,
            showBrand = false,
            onNotificationsClick = onOpenNotifications,
            onProfileClick = onOpenProfile
        )

        if (!state.isOnline) {
            OfflineIndicator(lastSyncEpochMs = state.localPrefs.lastSyncEpochMs)
        }

        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "خدمات دیجیتال بازی‌ها\nو شارژ مخابراتی",
            style = ArianaTypography.DisplayHero,
            modifier = Modifier.padding(horizontal = ArianaSpacing.ScreenHorizontal)
        )

        Spacer(modifier = Modifier.height(18.dp))
        // The search bar is read-only, with an empty query and a no-op change handler, so it only
        // acts as a button that opens the search screen.
        SearchBar(
            query = "",
            onQueryChange = {},
            onSearchClick = onOpenSearch,
            readOnly = true,
            modifier = Modifier.padding(horizontal = ArianaSpacing.ScreenHorizontal)
        )
        // This also opens the search screen, whose blank-query mode lists every visible package.
        TextButton(
            onClick = onOpenSearch,
            modifier = Modifier
                .padding(horizontal = ArianaSpacing.ScreenHorizontal)
                .testTag("view_all_packages")
        ) {
            Text(
                text = "مشاهده همه بسته‌ها ›",
                style = ArianaTypography.BodyMedium.copy(color = ArianaColors.PrimaryBlue, fontWeight = FontWeight.SemiBold)
            )
        }

        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = ArianaSpacing.ScreenHorizontal),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Categories share the width equally. Three categories take a third each, and a fifth
            // or later category is never shown.
            categories.take(4).forEach { category ->
                ServiceCategoryCard(
                    category = category,
                    onClick = { onSelectCategory(category) },
                    modifier = Modifier.weight(1f)
                )
            }
        }

        Spacer(modifier = Modifier.height(24.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = ArianaSpacing.ScreenHorizontal),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "بازی‌های محبوب",
                style = ArianaTypography.SectionHeading
            )
            // clip is applied before clickable so the ripple follows the rounded corners. The
            // padding comes after clickable, so the touch area includes it.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onOpenGamesList)
                    .padding(4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "مشاهده همه",
                    style = ArianaTypography.BodyMedium.copy(color = ArianaColors.PrimaryBlue, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                )
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = ArianaColors.PrimaryBlue
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = ArianaSpacing.ScreenHorizontal),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Unlike the dashboard, the cards here stretch to the row's height, which keeps cards
            // with different content the same height.
            latestGames.forEach { service ->
                GameCard(
                    service = service,
                    onClick = { onOpenGameDetails(service.id) },
                    modifier = Modifier.weight(1f),
                    fillParentHeight = true
                )
            }
        }
    }
}

/**
 * Grid of active games filtered by a free-text query and a category segment. The initial category
 * comes from the categorySlug argument.
 */
@Composable
fun GamesListScreen(
    state: ArianaAppUiState,
    categorySlug: String,
    onBack: () -> Unit,
    onSelectGame: (GameService) -> Unit
) {
    var searchQuery by remember { mutableStateOf("") }
    // A slug with no matching category starts on the "ALL" sentinel. The remember has no key, so a
    // later change to categorySlug does not reset the selection.
    var selectedCategoryId by remember {
        mutableStateOf(state.categories.find { it.slug == categorySlug }?.id ?: "ALL")
    }

    // Recomputed only when the games, query or category change. A blank query matches every game,
    // and otherwise the name or subtitle must contain the query, ignoring case.
    val filteredGames = remember(state.games, searchQuery, selectedCategoryId) {
        state.games.filter { game ->
            game.isActive &&
            (selectedCategoryId == "ALL" || game.categoryId == selectedCategoryId) &&
            (searchQuery.isBlank() || game.name.contains(searchQuery, ignoreCase = true) || game.subtitle.contains(searchQuery, ignoreCase = true))
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        AppHeader(
            title = "تمام بازی‌ها و خدمات",
            showBack = true,
            onBackClick = onBack
        )

        Column(modifier = Modifier.padding(horizontal = ArianaSpacing.ScreenHorizontal)) {
            Spacer(modifier = Modifier.height(8.dp))
            SearchBar(
                query = searchQuery,
                onQueryChange = { searchQuery = it },
                placeholder = "جستجوی نام بازی یا خدمت..."
            )

            Spacer(modifier = Modifier.height(12.dp))
            // Labels and ids are built from the same active-category filter, so index i of one
            // matches index i of the other, with index 0 standing for all categories.
            val categoryLabels = listOf("همه") + state.categories.filter { it.isActive }.map { it.title }
            val categoryIds = listOf("ALL") + state.categories.filter { it.isActive }.map { it.id }
            // indexOf returns -1 when the stored id is not among the active categories, and
            // coerceAtLeast(0) then highlights the first segment.
            SegmentedControl(
                labels = categoryLabels,
                selectedIndex = categoryIds.indexOf(selectedCategoryId).coerceAtLeast(0),
                onSelect = { index ->
                    selectedCategoryId = categoryIds.getOrElse(index) { "ALL" }
                }
            )
            Spacer(modifier = Modifier.height(14.dp))
        }

        // Shown when the filters leave no games, for example an empty search in a category that
        // has no games.
        if (filteredGames.isEmpty()) {
            Box(modifier = Modifier.padding(ArianaSpacing.ScreenHorizontal)) {
                EmptyState(
                    title = "خدمتی یافت نشد",
                    subtitle = "عبارت جستجو یا دسته‌بندی را تغییر دهید.",
                    icon = Icons.Outlined.SportsEsports
                )
            }
        } else {
            // Four fixed columns. Keying by game id keeps item identity stable as the filter
            // changes, and the ids must be unique or the lazy grid throws.
            LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                contentPadding = PaddingValues(start = ArianaSpacing.ScreenHorizontal, top = 0.dp, end = ArianaSpacing.ScreenHorizontal, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(19.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(filteredGames, key = { it.id }) { game ->
                    GameCard(
                        service = game,
                        onClick = { onSelectGame(game) }
                    )
                }
            }
        }
    }
}

/**
 * Search screen with three result sections: games, telecom providers and products. Games and
 * providers appear only for a non-blank query, while products are all listed when the query is
 * blank, which makes this screen double as the full package list.
 */
@Composable
fun SearchScreen(
    state: ArianaAppUiState,
    onBack: () -> Unit,
    onOpenGameDetails: (String) -> Unit,
    onOpenInternetPackages: () -> Unit,
    onOpenMobileRecharge: () -> Unit,
    onOpenCheckout: (String) -> Unit
) {
    var query by remember { mutableStateOf("") }
    // There is no early return here, so the screen also renders when no user is signed in.
    val user = (state.authState as? AuthUiState.Authenticated)?.user
    // Currency is chosen in order: the wallet's, then the user's, then AFN when neither exists.
    val currency = state.wallet?.currency ?: user?.currency ?: Currency.AFN
    // A blank query yields no games. Otherwise a game must be active and match on name, subtitle
    // or description, ignoring case.
    val gameResults = remember(query, state.games) {
        if (query.isBlank()) emptyList() else state.games.filter {
            it.isActive && (it.name.contains(query, true) || it.subtitle.contains(query, true) || it.description.contains(query, true))
        }
    }
    // Providers match on name, Persian name or code, ignoring case, and only when the query is not
    // blank.
    val providerResults = remember(query, state.providers) {
        if (query.isBlank()) emptyList() else state.providers.filter {
            it.isActive && (it.name.contains(query, true) || it.persianName.contains(query, true) || it.code.contains(query, true))
        }
    }
    // This map is rebuilt on every recomposition. The remember below compares keys with equals,
    // and maps compare by content, so products are refiltered only when the active games actually
    // change.
    val gameById = state.games.filter { it.isActive }.associateBy { it.id }
    val productResults = remember(query, state.products, gameById) {
        // Products use the trimmed query, while games and providers use the raw one. For a query
        // of "  60 ", products match on "60", but the other two filters search for the text with
        // its spaces.
        val trimmed = query.trim()
        state.products
            .filter { product ->
                val game = gameById[product.gameId]
                // A product is shown only if its game is active and the product passes
                // isVisibleInCatalog. It matches the query through its own text fields or through
                // its game's name.
                game != null && product.isVisibleInCatalog() &&
                    (trimmed.isBlank() || product.title.contains(trimmed, true) ||
                        product.subtitle.contains(trimmed, true) || product.description.contains(trimmed, true) ||
                        product.amountLabel.contains(trimmed, true) ||
                        game.name.contains(trimmed, true))
            }
            .sortedBy { it.sortOrder }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // A blank query shows the all-packages title, and any other query shows the search title.
        AppHeader(
            title = if (query.isBlank()) "همهٔ بسته‌ها" else "جستجو",
            showBack = true,
            onBackClick = onBack
        )

        Column(modifier = Modifier.padding(horizontal = ArianaSpacing.ScreenHorizontal)) {
            Spacer(modifier = Modifier.height(8.dp))
            SearchBar(
                query = query,
                onQueryChange = { query = it },
                placeholder = "جستجو در بازی‌ها، اپراتورها و بسته‌ها..."
            )
            Spacer(modifier = Modifier.height(12.dp))
        }

        if (!state.isOnline) {
            OfflineIndicator(lastSyncEpochMs = state.localPrefs.lastSyncEpochMs)
        }

        // With a blank query the game and provider lists are always empty, so this branch then
        // depends only on whether any products are visible.
        if (gameResults.isEmpty() && providerResults.isEmpty() && productResults.isEmpty()) {
            Box(modifier = Modifier.padding(ArianaSpacing.ScreenHorizontal)) {
                EmptyState(
                    title = if (query.isBlank()) "بسته‌ای برای نمایش نیست" else "نتیجه‌ای یافت نشد",
                    subtitle = if (query.isBlank()) "بسته‌ها پس از آماده‌شدن اینجا نمایش داده می‌شوند." else "هیچ بازی، اپراتور یا بسته‌ای با عبارت «$query» پیدا نشد.",
                    icon = Icons.Outlined.SearchOff
                )
            }
        } else {
            // Each non-empty section adds a heading item followed by its rows. The g_, pr_ and pd_
            // key prefixes keep keys unique across sections even when a game, provider and product
            // share an id.
            LazyColumn(
                modifier = Modifier.testTag("storefront_catalog_list"),
                contentPadding = PaddingValues(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                if (gameResults.isNotEmpty()) {
                    item { Text("بازی‌ها و خدمات", style = ArianaTypography.SectionHeading) }
                    // The two special game ids open their own screens instead of game details,
                    // matching how the dashboard's banners are routed.
                    items(gameResults, key = { "g_${it.id}" }) { game ->
                        GameCard(
                            service = game,
                            onClick = {
                                when (game.id) {
                                    "game_internet" -> onOpenInternetPackages()
                                    "game_recharge" -> onOpenMobileRecharge()
                                    else -> onOpenGameDetails(game.id)
                                }
                            }
                        )
                    }
                }
                if (providerResults.isNotEmpty()) {
                    item { Text("اپراتورهای مخابراتی", style = ArianaTypography.SectionHeading) }
                    // Every provider opens the same internet packages screen, whichever provider
                    // was tapped.
                    items(providerResults, key = { "pr_${it.id}" }) { provider ->
                        ProviderCard(provider, onClick = { onOpenInternetPackages() })
                    }
                }
                if (productResults.isNotEmpty()) {
                    item { Text("بسته‌ها", style = ArianaTypography.SectionHeading) }
                    // Products are priced in the currency chosen above, and tapping one starts
                    // checkout with the product's id.
                    items(productResults, key = { "pd_${it.id}" }) { product ->
                        ProductCard(product, currency, onClick = { onOpenCheckout(product.id) })
                    }
                }
            }
        }
    }
}
