/*
 * Draws one ledger transaction as a lazy list row by delegating to TransactionRow. The generic
 * four-argument invoke unboxes its arguments and calls the typed invoke. That method combines the
 * caller's flags with the composer's change checks and may skip the row. Otherwise it reads the
 * transaction at the index and renders it inside a replace group that is always closed before
 * returning.
 */
package com.example.ui.screens;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.example.domain.model.LedgerTransaction;
import com.example.ui.components.ArianaCommerceComponentsKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$8 extends Lambda
        implements Function4 {
    /**
     * Elements are read by position and cast to LedgerTransaction, so the list must hold only that
     * type.
     */
    final List items;

    public OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$8(List items) {
        super(4);
        this.items = items;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma");
        int dirty;
        if ((changed & 6) == 0) {
            // Scope bits supplied by the caller are kept; otherwise 4 marks a changed scope and 2
            // an unchanged one.
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Skip recomposition when neither the scope nor the index changed
        if ((dirty & 0x93) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)");
        }
        // An out-of-range index throws from get, and a non-transaction element throws
        // ClassCastException.
        LedgerTransaction transaction = (LedgerTransaction) items.get(index);
        composer.startReplaceGroup(-1217850664);
        ComposerKt.sourceInformation(composer, "C*375@15576L23:OrdersAndWalletScreens.kt#2thlc2");
        // TransactionRow receives only the transaction and null, with LedgerTransaction.$stable
        // passed as its flags.
        ArianaCommerceComponentsKt.TransactionRow(transaction, null, composer, LedgerTransaction.$stable, 2);
        composer.endReplaceGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
