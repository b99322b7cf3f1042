/*
 * Authentication screen states; both signed-in states carry the user's profile, one still awaiting
 * a currency choice.
 */
package com.example.ui

import com.example.domain.model.UserProfile

sealed interface AuthUiState {
    data object Loading : AuthUiState
    data object Unauthenticated : AuthUiState
    data class NeedsCurrencySelection(val user: UserProfile) : AuthUiState
    data class Authenticated(val user: UserProfile) : AuthUiState
}
