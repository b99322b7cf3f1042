/*
 * Loads the storefront as a JSON array string through load, which defaults to
 * guestRequest("storefront"), and keeps the parsed objects in rows. Each recomposition rebuilds
 * the services, products and banners lists from rows. It hands them and the shared state holders
 * to storefrontContent inside a Scaffold with a bottom bar. Actions that need an account go
 * through login with a reason string.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.domain.model.Currency
import com.example.ui.components.BottomNavTab
import com.example.ui.components.BottomNavigation
import com.example.ui.theme.ArianaColors
import org.json.JSONArray
import org.json.JSONObject

// Guest storefront: loads the catalogue rows and splits them into services,
// products (optionally limited to the selected service) and banners.
@Composable
fun GuestStore(load: suspend () -> String = { guestRequest("storefront") }, login: (String) -> Unit) {
    var rows by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // Null means no service filter, so every product row is shown.
    val selectedService = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(true) }
    val failed = remember { mutableStateOf(false) }
    val selectedIndex = remember { mutableIntStateOf(0) }
    val currency = remember { mutableStateOf(Currency.AFN) }
    val showDialog = remember { mutableStateOf(false) }
    // Reloads the rows whenever the index changes; a failed load sets the failed flag.
    LaunchedEffect(selectedIndex.intValue) {
        // Clearing failed first means a later successful load hides an earlier error. Changing the
        // key cancels any load still running.
        busy.value = true; failed.value = false
        try {
            // Input that is not a JSON array throws here, and rows keeps its previous contents.
            val a = JSONArray(load())
            // A single element that is not an object makes getJSONObject throw, which fails the
            // whole load.
            rows = List(a.length()) { a.getJSONObject(it) }
        } catch (e: Exception) {
            failed.value = true
        } finally {
            busy.value = false
        }
    }
    // optString gives an empty string for a missing kind, so such rows fall into none of the three
    // lists.
    val services = rows.filter { it.optString("kind") == "service" }
    // With selectedService "s1", a product with service_id "s1" is kept and one with "s2" is
    // dropped.
    val products = rows.filter { it.optString("kind") == "product" && (selectedService.value == null || it.optString("service_id") == selectedService.value) }
    val banners = rows.filter { it.optString("kind") == "banner" }
    Scaffold(
        modifier = Modifier.safeDrawingPadding(),
        bottomBar = {
            BottomNavigation(
                BottomNavTab.HOME,
                {
                    onTabSelected(login, selectedService, it)
                },
            )
        },
        containerColor = ArianaColors.Background,
    ) { inner ->
        storefrontContent(login, services, banners, products, showDialog, busy, failed, selectedIndex, selectedService, currency, inner)
    }
    // Confirming closes the dialog before login("purchase") runs.
    if (showDialog.value) AlertDialog(
        onDismissRequest = { showDialog.value = false },
        confirmButton = { TextButton(onClick = { showDialog.value = false; login("purchase") }) { Text("Sign In") } },
        dismissButton = { TextButton(onClick = { showDialog.value = false }) { Text("Cancel") } },
        title = { Text("Login Required") },
        text = { Text("You need to be registered or have an account to use this function.") },
    )
}
