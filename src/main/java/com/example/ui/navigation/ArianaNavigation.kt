/*
 * The app's navigation host. By the view model's auth state it shows the splash while the session
 * restores, the first-sign-in currency choice, the signed-out host (guest store, login, register)
 * or, keyed by the user, the signed-in host: Home for customers, the admin dashboard for managers,
 * with the bottom bar, the menu local and the action messages shown as toasts and then cleared.
 */
package com.example.ui.navigation

import android.widget.Toast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.example.data.remote.JahanApi
import com.example.domain.model.DepositRequest
import com.example.domain.model.UserProfile
import com.example.domain.model.UserRole
import com.example.ui.ArianaAppUiState
import com.example.ui.ArianaViewModel
import com.example.ui.AuthUiState
import com.example.ui.components.BottomNavTab
import com.example.ui.components.BottomNavigation
import com.example.ui.components.LocalReferenceMenu
import com.example.ui.screens.AdminCatalogScreen
import com.example.ui.screens.AdminPaymentMethodsScreen
import com.example.ui.screens.AdminUserDetailScreen
import com.example.ui.screens.AdminUsersScreen
import com.example.ui.screens.AddBalanceScreen
import com.example.ui.screens.AdminBroadcastSettingsScreen
import com.example.ui.screens.AdminDashboardScreen
import com.example.ui.screens.AdminDepositsScreen
import com.example.ui.screens.AdminOrderDetailScreen
import com.example.ui.screens.AdminOrdersScreen
import com.example.ui.screens.AdminReportsScreen
import com.example.ui.screens.CheckoutScreen
import com.example.ui.screens.CurrencySelectionScreen
import com.example.ui.screens.GameDetailsScreen
import com.example.ui.screens.GamesListScreen
import com.example.ui.screens.GuestStore
import com.example.ui.screens.HomeDashboardScreen
import com.example.ui.screens.InternetPackagesScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.MobileRechargeScreen
import com.example.ui.screens.NetworkScreen
import com.example.ui.screens.NotificationsScreen
import com.example.ui.screens.OrderConfirmationScreen
import com.example.ui.screens.OrderDetailsScreen
import com.example.ui.screens.OrdersScreen
import com.example.ui.screens.OwnerFirstLogin
import com.example.ui.screens.ProfileScreen
import com.example.ui.screens.ReferenceCategoryScreen
import com.example.ui.screens.ReferenceFinanceScreen
import com.example.ui.screens.ReferenceMenuScreen
import com.example.ui.screens.RegisterScreen
import com.example.ui.screens.SearchScreen
import com.example.ui.screens.ServicesDiscoveryScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.screens.SupportScreen
import com.example.ui.screens.TransactionsScreen
import com.example.ui.screens.WalletScreen

/**
 * Extracted Compose lambdas from [ArianaNavigation].
 */
object ArianaNavigationLabels {
  /**
   * Needs a RowScope receiver, and the text is fixed.
   */
  val accountLabel: @Composable (RowScope.() -> Unit) = { Text(text = "حساب کاربری") }
}

/**
 * Function object for the receipt download that AdminDepositsScreen receives as downloadReceipt;
 * it binds the view model and the signed-in manager so the screen supplies only the deposit
 * request. At the call site it is remembered keyed on the user, so one instance lives until that
 * user changes.
 */
private class DepositReceiptDownloader(
    private val viewModel: ArianaViewModel,
    private val currentUser: UserProfile,
) : suspend (DepositRequest) -> Result<ByteArray> {
    /**
     * The Result comes unchanged from adminDownloadReceipt; this wrapper adds no handling of its
     * own.
     */
    override suspend operator fun invoke(request: DepositRequest): Result<ByteArray> {
        // Always passes the captured user's id, so callers supply only the request.
        return viewModel.adminDownloadReceipt(currentUser.id, request)
    }
}

/**
 * Top-level composable that picks one of four screens or hosts from authState; each host builds
 * its own nav controller, so a change of auth state drops the back stack of the host that leaves.
 */
@Composable
fun ArianaAppRoot(viewModel: ArianaViewModel) {
    // The State object, not a snapshot of its value, is handed to the hosts, so each destination
    // reads state.value inside its own lambda and sees the latest value there.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    // For Authenticated, key(auth.user.id) gives a different user a fresh SignedInHost, so that
    // user's nav controller and remembered values start over; the same user with updated fields
    // keeps them.
    when (val auth = state.value.authState) {
        // While the session is restoring only the splash shows, and no nav controller exists yet.
        AuthUiState.Loading -> SplashScreen()
        is AuthUiState.NeedsCurrencySelection -> CurrencySelectionScreen(
            user = auth.user,
            isLoading = state.value.actionInProgress,
            error = state.value.actionError,
            onConfirmCurrency = { viewModel.selectInitialCurrency(auth.user.id, it) }
        )
        // Nothing in SignedOutHost navigates after a login or registration; this host leaves only
        // when ArianaAppRoot sees a different authState.
        AuthUiState.Unauthenticated -> SignedOutHost(viewModel, state)
        is AuthUiState.Authenticated -> key(auth.user.id) { SignedInHost(viewModel, state, auth.user) }
    }
}

/**
 * Signed-out graph: the guest store is the root, and login and register are pushed on top of it,
 * so back returns toward the store.
 */
@Composable
private fun SignedOutHost(viewModel: ArianaViewModel, state: State<ArianaAppUiState>) {
    // The controller is remembered only while this host is in composition; after sign-in it is
    // discarded together with its stack.
    val nav = rememberNavController()
    NavHost(nav, startDestination = RouteGuestStore) {
        // The guest store's only way forward is the login callback, which pushes the login route.
        composable<RouteGuestStore> { GuestStore(login = { nav.navigate(RouteLogin) }) }
        composable<RouteLogin> {
            // state.value is read inside the destination, so the login form recomposes when
            // feedback or the online flag changes.
            val s = state.value
            // canRecoverAccount is passed as false, and manager sign-in goes through
            // redeemAdminCode; clearFeedback is handed in so the screen can reset the shared
            // message fields.
            LoginScreen(
                backendMode = s.backendMode,
                isOnline = s.isOnline,
                isLoading = s.actionInProgress,
                errorMessage = s.actionError,
                successMessage = s.actionMessage,
                onLogin = viewModel::login,
                onQuickDemoLogin = viewModel::quickDemoLogin,
                onRecoverAccount = viewModel::recoverAccount,
                onManagerLogin = viewModel::redeemAdminCode,
                onNavigateToRegister = { nav.navigate(RouteRegister) },
                onClearMessages = viewModel::clearFeedback,
                canRecoverAccount = false
            )
        }
        // Register is only reachable from the login screen's link, so its back pops to login.
        composable<RouteRegister> {
            val s = state.value
            // A null actionError becomes an empty string through orEmpty, because errorNotice here
            // is given a plain String; the OTP and provisioning phones come straight from the ui
            // state.
            RegisterScreen(
                isRequestRunning = s.actionInProgress,
                errorNotice = s.actionError.orEmpty(),
                successNotice = s.actionMessage,
                otpPhone = s.pendingOtpPhone,
                provisioningPhone = s.smsUnavailablePhone,
                onRegister = viewModel::register,
                onVerifyRegistrationOtp = viewModel::verifyRegistrationOtp,
                onResendRegistrationOtp = viewModel::resendRegistrationOtp,
                onRequestProvisioning = viewModel::submitAdminAssistedProvisioning,
                onCancel = viewModel::dismissAuthPrompts,
                onBack = { nav.popBackStack() },
                requiresManagerCode = false,
                onVerifyManagerCode = viewModel::redeemAdminCode
            )
        }
    }
}

/**
 * Seven tabs, each mapped to one route value; used to find the current tab from the destination
 * and to navigate when a tab is tapped. A destination not listed here leaves the bottom bar
 * hidden.
 */
private val tabRoutes: Map<BottomNavTab, Any> = mapOf(
    BottomNavTab.HOME to RouteHome,
    BottomNavTab.TRANSACTIONS to RouteTransactions,
    BottomNavTab.WALLET to RouteWallet,
    BottomNavTab.ORDERS to RouteOrders,
    BottomNavTab.NETWORK to RouteNetwork,
    BottomNavTab.SERVICES to RouteServices,
    BottomNavTab.PROFILE to RouteProfile
)

/**
 * Signed-in graph for one user: feedback toasts, the owner activation gate, then a scaffold whose
 * bottom bar follows the current route, around a NavHost holding every customer and manager
 * destination.
 */
@Composable
private fun SignedInHost(viewModel: ArianaViewModel, state: State<ArianaAppUiState>, user: UserProfile) {
    // Created per user, because ArianaAppRoot keys this host on the user id.
    val nav = rememberNavController()
    val context = LocalContext.current
    // When both are set, only actionMessage is shown; actionError waits until the message is gone.
    val message = state.value.actionMessage ?: state.value.actionError
    // Keyed on the text, so the effect runs once for each distinct value; it clears the feedback
    // right after the toast, and a null value does nothing.
    LaunchedEffect(message) {
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.clearFeedback()
        }
    }
    // The owner's first sign-in (with the initial password) shows only the activation until it is done.
    if (JahanApi.currentUserOrNull()?.appMetadata?.get("owner_bootstrap")?.toString() == "true") {
        // OwnerFirstLogin returns Unit, so this returns early from the composable: the feedback
        // effect above still runs, but no scaffold or routes are built, and logout is the only
        // exit offered.
        return OwnerFirstLogin(onExit = viewModel::logout)
    }
    // ADMIN users start at the dashboard and everyone else at Home; the same value is the NavHost
    // start and the popUpTo target in navigateTab.
    val start: Any = if (user.role == UserRole.ADMIN) RouteAdminDashboard else RouteHome
    // Read through the back stack's state, so the bar recomposes on every navigation.
    val destination = nav.currentBackStackEntryAsState().value?.destination
    // hasRoute compares route classes, so arguments play no part in the match. On RouteWallet this
    // gives WALLET; on RouteCheckout no entry matches, tab is null and the bar is hidden.
    val tab = tabRoutes.entries.firstOrNull { (_, route) -> destination?.hasRoute(route::class) == true }?.key
    // Components below can open the menu through LocalReferenceMenu without being given the
    // controller.
    CompositionLocalProvider(LocalReferenceMenu provides { nav.navigate(RouteMenu) }) {
        // The bar shows only on tab routes, and a tap goes through navigateTab with this host's
        // start, so switching tabs does not stack up entries.
        Scaffold(
            bottomBar = {
                if (tab != null) BottomNavigation(tab, { nav.navigateTab(tabRoutes.getValue(it), start) })
            }
        ) { padding ->
            NavHost(nav, startDestination = start, modifier = Modifier.padding(padding)) {
                composable<RouteHome> {
                    // Every link here is a plain push; support opens with the "support" section,
                    // and "all packages" leads to search, not to a package list.
                    HomeDashboardScreen(
                        state = state.value,
                        onOpenNotifications = { nav.navigate(RouteNotifications) },
                        onOpenProfile = { nav.navigate(RouteProfile) },
                        onOpenWallet = { nav.navigate(RouteWallet) },
                        onOpenAddBalance = { nav.navigate(RouteAddBalance) },
                        onOpenTransactions = { nav.navigate(RouteTransactions) },
                        onOpenOrders = { nav.navigate(RouteOrders) },
                        onOpenSupport = { nav.navigate(RouteSettingsSupport("support")) },
                        onOpenAllServices = { nav.navigate(RouteServices) },
                        onOpenGamesList = { nav.navigate(RouteGamesList()) },
                        onOpenGameDetails = { nav.navigate(RouteGameDetails(it)) },
                        onOpenMobileRecharge = { nav.navigate(RouteMobileRecharge) },
                        onOpenInternetPackages = { nav.navigate(RouteInternetPackages) },
                        onOpenAllPackages = { nav.navigate(RouteSearch) },
                        onServiceSelected = { nav.navigate(RouteReferenceCategory(it)) },
                        onMenuClick = { nav.navigate(RouteMenu) }
                    )
                }
                composable<RouteServices> {
                    // A category pick passes its slug to the games list; the plain games-list link
                    // leaves the slug at its default.
                    ServicesDiscoveryScreen(
                        state = state.value,
                        onOpenNotifications = { nav.navigate(RouteNotifications) },
                        onOpenProfile = { nav.navigate(RouteProfile) },
                        onOpenSearch = { nav.navigate(RouteSearch) },
                        onSelectCategory = { nav.navigate(RouteGamesList(it.slug)) },
                        onOpenGamesList = { nav.navigate(RouteGamesList()) },
                        onOpenGameDetails = { nav.navigate(RouteGameDetails(it)) }
                    )
                }
                // A list opened without a category has a null slug, which reaches the screen as an
                // empty string.
                composable<RouteGamesList> { entry ->
                    GamesListScreen(
                        state = state.value,
                        categorySlug = entry.toRoute<RouteGamesList>().categorySlug ?: "",
                        onBack = { nav.popBackStack() },
                        // The two special ids open their own screens, as in search and on Home's banners.
                        onSelectGame = {
                            nav.navigate(
                                when (it.id) {
                                    "game_internet" -> RouteInternetPackages
                                    "game_recharge" -> RouteMobileRecharge
                                    else -> RouteGameDetails(it.id)
                                }
                            )
                        }
                    )
                }
                composable<RouteSearch> {
                    // Checkout from search is opened with the product id alone, with no amount or
                    // recipient.
                    SearchScreen(
                        state = state.value,
                        onBack = { nav.popBackStack() },
                        onOpenGameDetails = { nav.navigate(RouteGameDetails(it)) },
                        onOpenInternetPackages = { nav.navigate(RouteInternetPackages) },
                        onOpenMobileRecharge = { nav.navigate(RouteMobileRecharge) },
                        onOpenCheckout = { nav.navigate(RouteCheckout(it)) }
                    )
                }
                composable<RouteMenu> {
                    // Keys missing from menuRoutes are ignored; a known key is pushed with plain
                    // navigate on top of the menu entry.
                    ReferenceMenuScreen(
                        onBack = { nav.popBackStack() },
                        onSelect = { key -> menuRoutes[key]?.let { nav.navigate(it) } },
                        isAdmin = user.role == UserRole.ADMIN
                    )
                }
                composable<RouteFinance> {
                    // Positional callbacks: the first pops back, the second opens the transactions
                    // list.
                    ReferenceFinanceScreen(state.value, { nav.popBackStack() }, { nav.navigate(RouteTransactions) })
                }
                composable<RouteAdminUsers> {
                    // Tapping a user pushes that user's detail, with the id carried in the route.
                    AdminUsersScreen(state.value, { nav.popBackStack() }, { nav.navigate(RouteAdminUserDetail(it.id)) })
                }
                composable<RouteAdminUserDetail> { entry ->
                    AdminUserDetailScreen(
                        state = state.value,
                        userId = entry.toRoute<RouteAdminUserDetail>().userId,
                        onBack = { nav.popBackStack() },
                        onSetActive = { id, active -> viewModel.adminToggleUserActive(user.id, id, active) },
                        onAdjustBalance = { id, amount, credit, reference, notes, currency, key, done ->
                            viewModel.adminManualBalanceAdjustment(user.id, id, amount, credit, reference, notes, currency, key, done)
                        }
                    )
                }
                composable<RouteAdminCatalog> {
                    // Every save and the banner archive go to the view model tagged with the
                    // acting manager's id; archiving calls adminDeleteBanner.
                    AdminCatalogScreen(
                        state = state.value,
                        onBack = { nav.popBackStack() },
                        onSaveProduct = { viewModel.adminSaveProduct(user.id, it) },
                        onSaveGame = { viewModel.adminSaveGame(user.id, it) },
                        onSaveProvider = { viewModel.adminSaveProvider(user.id, it) },
                        onSaveCategory = { viewModel.adminSaveCategory(user.id, it) },
                        onSaveBanner = { viewModel.adminSaveBanner(user.id, it) },
                        onArchiveBanner = { viewModel.adminDeleteBanner(user.id, it) }
                    )
                }
                composable<RouteAdminPaymentMethods> {
                    // The screen receives the manager id itself instead of callbacks for its
                    // actions.
                    AdminPaymentMethodsScreen(state.value, user.id) { nav.popBackStack() }
                }
                composable<RouteWallet> {
                    WalletScreen(state.value, { nav.navigate(RouteAddBalance) }, { nav.navigate(RouteTransactions) })
                }
                composable<RouteTransactions> { TransactionsScreen(state.value) { nav.popBackStack() } }
                composable<RouteAddBalance> {
                    // On the completion lambda given to submitDepositRequest the user lands on the
                    // wallet tab; navigateTab pops to start first, so Home > Wallet > AddBalance
                    // becomes Home > Wallet.
                    AddBalanceScreen(state.value, { nav.popBackStack() }) { amount, reference, notes, receipt, requestId, method ->
                        viewModel.submitDepositRequest(user.id, amount, reference, notes, receipt, requestId, method.id, method.revision) {
                            nav.navigateTab(RouteWallet, start)
                        }
                    }
                }
                composable<RouteNotifications> {
                    // Marking one notification needs only its id, while marking all needs the user
                    // id.
                    NotificationsScreen(state.value, { nav.popBackStack() }, viewModel::markNotificationRead) {
                        viewModel.markAllNotificationsRead(user.id)
                    }
                }
                composable<RouteProfile> {
                    // Profile and password changes carry the user id; language, notifications and
                    // simulated offline take only their value.
                    ProfileScreen(
                        state = state.value,
                        onBack = { nav.popBackStack() },
                        onSaveProfile = { name, phone -> viewModel.updateProfile(user.id, name, phone) },
                        onChangePassword = { current, new -> viewModel.changePassword(user.id, current, new) },
                        onLanguage = viewModel::setLanguage,
                        onNotifications = viewModel::setNotificationsEnabled,
                        onSimulatedOffline = viewModel::setSimulatedOffline,
                        onOpenSection = { nav.navigate(RouteSettingsSupport(it)) },
                        onLogout = viewModel::logout
                    )
                }
                composable<RouteSettingsSupport> { entry ->
                    SupportScreen(state.value, entry.toRoute<RouteSettingsSupport>().section) { nav.popBackStack() }
                }
                // The network tab is given no callbacks, so it has no back action.
                composable<RouteNetwork> { NetworkScreen(state.value) }
                // Manager operations: dashboard with the two-step unlock, orders, deposits, reports.
                composable<RouteAdminDashboard> {
                    // onVerified reloads the manager data once the dashboard's unlock reports
                    // success; tiles whose key is missing from adminRoutes do nothing.
                    AdminDashboardScreen(
                        state = state.value,
                        user = user,
                        onVerified = { viewModel.refreshVerifiedAdminData(user.id) },
                        onLogout = viewModel::logout,
                        onSelect = { key -> adminRoutes[key]?.let { nav.navigate(it) } }
                    )
                }
                composable<RouteAdminOrders> { entry ->
                    AdminOrdersScreen(
                        state = state.value,
                        initialFilter = entry.toRoute<RouteAdminOrders>().initialFilter,
                        onBack = { nav.popBackStack() },
                        onOpenOrder = { nav.navigate(RouteAdminOrderDetail(it)) }
                    )
                }
                composable<RouteAdminOrderDetail> { entry ->
                    val orderId = entry.toRoute<RouteAdminOrderDetail>().orderId
                    // A status change shows in the synced order; the detail is then read again with its history.
                    val synced = state.value.allOrders.firstOrNull { it.id == orderId }
                    // The flow is recreated whenever the synced copy's status or update time
                    // changes, so the detail and its history are read again; if the order is not
                    // in allOrders, both keys stay null and one flow serves that order id.
                    val detail = remember(orderId, synced?.status, synced?.updatedAtEpochMs) { viewModel.observeOrderDetail(orderId) }
                        .collectAsStateWithLifecycle(null to emptyList())
                    // Until the flow emits, detail holds (null, empty list).
                    AdminOrderDetailScreen(
                        state = state.value,
                        adminId = user.id,
                        detail = detail.value,
                        onBack = { nav.popBackStack() },
                        onUpdateStatus = { status, note -> viewModel.adminUpdateOrderStatus(user.id, orderId, status, note) }
                    )
                }
                composable<RouteAdminDeposits> {
                    // Reviews carry the manager id, the deposit id, the decision and the note.
                    AdminDepositsScreen(
                        state = state.value,
                        user = user,
                        onBack = { nav.popBackStack() },
                        onReviewDeposit = { id, approve, note -> viewModel.adminReviewDeposit(user.id, id, approve, note) },
                        downloadReceipt = remember(user) { DepositReceiptDownloader(viewModel, user) }
                    )
                }
                composable<RouteAdminReports> {
                    AdminReportsScreen(state.value, onBack = { nav.popBackStack() })
                }
                // Customer shopping: category pages, game details, internet, recharge, checkout and orders.
                composable<RouteReferenceCategory> { entry ->
                    ReferenceCategoryScreen(
                        state = state.value,
                        category = entry.toRoute<RouteReferenceCategory>().index,
                        onBack = { nav.popBackStack() },
                        onOpenGame = { nav.navigate(RouteGameDetails(it)) },
                        onBuy = { product, recipient -> nav.navigate(RouteCheckout(product.id, initialRecipient = recipient)) },
                        onRecharge = { productId, amount, recipient -> nav.navigate(RouteCheckout(productId, amount, recipient)) }
                    )
                }
                composable<RouteGameDetails> { entry ->
                    GameDetailsScreen(state.value, entry.toRoute<RouteGameDetails>().gameId, { nav.popBackStack() }) {
                        nav.navigate(RouteCheckout(it.id))
                    }
                }
                composable<RouteInternetPackages> {
                    // The first callback opens checkout without a recipient; the trailing one
                    // passes the recipient by name and leaves the amount at its default.
                    InternetPackagesScreen(state.value, { nav.popBackStack() }, { nav.navigate(RouteCheckout(it.id)) }) { product, recipient ->
                        nav.navigate(RouteCheckout(product.id, initialRecipient = recipient))
                    }
                }
                composable<RouteMobileRecharge> {
                    // Amount and recipient are passed positionally after the product id and come
                    // back as customAmountMinor and initialRecipient at checkout.
                    MobileRechargeScreen(state.value, { nav.popBackStack() }) { productId, amount, recipient ->
                        nav.navigate(RouteCheckout(productId, amount, recipient))
                    }
                }
                composable<RouteCheckout> { entry ->
                    val route = entry.toRoute<RouteCheckout>()
                    // The custom amount from the route is passed on to placeOrder; on completion
                    // the confirmation replaces checkout, because popUpTo inclusive removes it:
                    // Home > GameDetails > Checkout becomes Home > GameDetails >
                    // OrderConfirmation.
                    CheckoutScreen(state.value, route.productId, route.customAmountMinor, route.initialRecipient, { nav.popBackStack() }) { recipient, notes, key, currency, price ->
                        viewModel.placeOrder(user.id, route.productId, recipient, notes, key, currency, price, route.customAmountMinor) { order ->
                            nav.navigate(RouteOrderConfirmation(order.id)) { popUpTo<RouteCheckout> { inclusive = true } }
                        }
                    }
                }
                composable<RouteOrderConfirmation> { entry ->
                    val orderId = entry.toRoute<RouteOrderConfirmation>().orderId
                    // The order is shown only if lastCreatedOrder has this route's id; otherwise
                    // the screen gets null. Orders and Home go through navigateTab back to the
                    // start.
                    OrderConfirmationScreen(
                        order = state.value.lastCreatedOrder?.takeIf { it.id == orderId },
                        onOpenDetails = { nav.navigate(RouteOrderDetails(orderId)) },
                        onOpenOrders = { nav.navigateTab(RouteOrders, start) },
                        onHome = { nav.navigateTab(RouteHome, start) }
                    )
                }
                composable<RouteOrders> {
                    // Tapping an order pushes its customer detail.
                    OrdersScreen(state.value) { nav.navigate(RouteOrderDetails(it)) }
                }
                composable<RouteOrderDetails> { entry ->
                    val orderId = entry.toRoute<RouteOrderDetails>().orderId
                    // Unlike the manager detail, the flow is created once per order id and is not
                    // refreshed on status changes; the initial value is (null, empty list).
                    val detail by remember(orderId) { viewModel.observeOrderDetail(orderId) }.collectAsStateWithLifecycle(null to emptyList())
                    OrderDetailsScreen(detail.first, detail.second) { nav.popBackStack() }
                }
                composable<RouteAdminBroadcastSettings> {
                    // Broadcasts and settings updates both carry the manager id.
                    AdminBroadcastSettingsScreen(
                        state = state.value,
                        onBack = { nav.popBackStack() },
                        onSendBroadcast = { target, title, body -> viewModel.adminSendBroadcast(user.id, target, title, body) },
                        onSaveSettings = { viewModel.adminUpdateSettings(user.id, it) }
                    )
                }
            }
        }
    }
}

/**
 * Keys are the ones ReferenceMenuScreen reports. "admin" is listed for every role, and it is the
 * menu that receives isAdmin; support opens with its section already set.
 */
private val menuRoutes: Map<String, Any> = mapOf(
    "home" to RouteHome,
    "finance" to RouteFinance,
    "transactions" to RouteTransactions,
    "orders" to RouteOrders,
    "deposit" to RouteAddBalance,
    "notifications" to RouteNotifications,
    "profile" to RouteProfile,
    "services" to RouteServices,
    "search" to RouteSearch,
    "support" to RouteSettingsSupport("support"),
    "admin" to RouteAdminDashboard
)

/**
 * Two keys share the orders route class and differ only in the filter argument: the default or
 * "PENDING".
 */
private val adminRoutes: Map<String, Any> = mapOf(
    "orders" to RouteAdminOrders(),
    "orders_pending" to RouteAdminOrders("PENDING"),
    "deposits" to RouteAdminDeposits,
    "users" to RouteAdminUsers,
    "catalog" to RouteAdminCatalog,
    "payment_methods" to RouteAdminPaymentMethods,
    "reports" to RouteAdminReports,
    "broadcast" to RouteAdminBroadcastSettings
)

// Tabs and the menu go back to the host's start, not onto a growing stack.
private fun NavHostController.navigateTab(route: Any, start: Any) = navigate(route) {
    // Not inclusive, so start stays at the bottom: Home > Orders > OrderDetails, then a Wallet
    // tap, gives Home > Wallet.
    popUpTo(start)
    // When the target is already on top after the pop, as with a Home tap from Home > X, no second
    // copy is pushed.
    launchSingleTop = true
}
