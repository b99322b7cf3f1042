/*
 * Declares one Preferences DataStore named arianagame_prefs, created lazily and reachable as an
 * extension on any Context.
 */
package com.example.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.arianaPrefsDataStore: DataStore<Preferences> by preferencesDataStore(name = "arianagame_prefs")
