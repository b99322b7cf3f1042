/*
 * Supplies a popUpTo configuration that changes nothing, leaving every builder option at its
 * default.
 */
package com.example.ui.navigation

import androidx.navigation.PopUpToBuilder

private object PopUpToBuilderDefault : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpToBuilder: PopUpToBuilder) = Unit
}
