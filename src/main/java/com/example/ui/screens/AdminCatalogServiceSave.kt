/*
 * Deactivates a game service by passing a copy with isActive false to onSaveGame.
 */
package com.example.ui.screens

import com.example.domain.model.GameService

internal class AdminCatalogServiceSave(
    private val onSaveGame: (GameService) -> Unit,
    private val game: GameService
) : () -> Unit {
    override fun invoke() = onSaveGame(game.copy(isActive = false))
}
