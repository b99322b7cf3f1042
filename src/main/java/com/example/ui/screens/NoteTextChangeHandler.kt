/*
 * Keeps each deposit's note text in shared state, keyed by deposit id.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.domain.model.DepositRequest

import kotlin.collections.plus

private class NoteTextChangeHandler(
    private val dep: DepositRequest,
    private val noteById: MutableState<Map<String, String>>,
) : Function1<String, Unit> {
    override fun invoke(txt: String) {
        // A new map replaces the old one, and the same id overwrites its earlier note.
        noteById.value = noteById.value + (dep.id to txt)
    }
}
