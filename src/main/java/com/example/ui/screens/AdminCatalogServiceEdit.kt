/*
 * Click handler that marks a game service for editing by storing it in editingService.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.domain.model.GameService

internal class AdminCatalogServiceEdit(
    private val game: GameService,
    private val editingService: MutableState<GameService?>
) : () -> Unit {
    override fun invoke() {
        editingService.value = game
    }
}
