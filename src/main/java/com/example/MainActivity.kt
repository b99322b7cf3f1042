/*
 * Builds the app's single screen. The remote API is initialized with the application context
 * first, then a hand-written ViewModelProvider factory builds the repository and its sources and
 * wraps them in an ArianaViewModel. That view model is handed to the Compose root. While the
 * screen is at least started, a coroutine keeps asking the view model to refresh and shows a toast
 * when the returned count of new orders is positive.
 */
package com.example

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.example.data.local.ArianaDatabase
import com.example.data.local.UserPreferencesStore
import com.example.data.remote.JahanApi
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.repository.ArianaRepository
import com.example.data.repository.NetworkMonitor
import com.example.ui.ArianaViewModel
import com.example.ui.navigation.ArianaAppRoot
import com.example.ui.theme.ArianaTheme
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    private lateinit var arianaViewModel: ArianaViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both bars use light styles whose colors are 0, which as ARGB ints means fully
        // transparent.
        enableEdgeToEdge(SystemBarStyle.light(0, 0), SystemBarStyle.light(0, 0))

        // Only the application context goes into the long-lived objects below, so they never hold
        // a reference to this activity.
        val appContext = applicationContext

        JahanApi.initialize(appContext)

        arianaViewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                // The factory runs only when the provider has no stored ArianaViewModel for this
                // activity, so a recreated activity reuses the existing view model and repository.
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val database = ArianaDatabase.getInstance(appContext)
                    val prefsStore = UserPreferencesStore(appContext)
                    val networkMonitor = NetworkMonitor(appContext)
                    val remoteSource = JahanRemoteDataSource()
                    val repository = ArianaRepository(
                        context = appContext,
                        dao = database.arianaDao(),
                        preferencesStore = prefsStore,
                        networkMonitor = networkMonitor,
                        remoteSource = remoteSource
                    )
                    // The unchecked cast holds because this factory is only ever asked for
                    // ArianaViewModel.
                    return ArianaViewModel(repository) as T
                }
            }
        )[ArianaViewModel::class.java]

        setContent {
            ArianaTheme {
                val lifecycleOwner = LocalLifecycleOwner.current
                LaunchedEffect(lifecycleOwner, arianaViewModel) {
                    // Poll every 30 seconds while started; every sixth pass asks for a full refresh.
                    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                        var loopCount = 0
                        while (true) {
                            // loopCount 0, 6 and 12 force a full fetch, which works out to 0 s,
                            // 180 s and 360 s after start.
                            val newCount = arianaViewModel.refreshForegroundData(includeCatalog = loopCount % 6 == 0)
                            if (newCount > 0) {
                                Toast.makeText(appContext, "سفارش تازه: $newCount", Toast.LENGTH_SHORT).show()
                            }
                            loopCount++
                            delay(30_000L)
                        }
                    }
                }

                // imePadding keeps the app root above the on-screen keyboard when it opens.
                Box(
                    modifier = Modifier.imePadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    ArianaAppRoot(viewModel = arianaViewModel)
                }
            }
        }
    }
}
