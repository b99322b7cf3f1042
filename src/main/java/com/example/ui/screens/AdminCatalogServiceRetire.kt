/*
 * Stores the service name paired with a deferred AdminCatalogServiceSave action in retirement.
 * Nothing is saved until that action is invoked.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.domain.model.GameService

internal class AdminCatalogServiceRetire(
    private val game: GameService,
    private val onSaveGame: (GameService) -> Unit,
    private val retirement: MutableState<Pair<String, () -> Unit>?>
) : () -> Unit {
    override fun invoke() {
        retirement.value = game.name to AdminCatalogServiceSave(onSaveGame, game)
    }
}
