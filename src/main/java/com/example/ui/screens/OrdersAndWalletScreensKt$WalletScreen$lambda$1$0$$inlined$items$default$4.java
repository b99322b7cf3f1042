/*
 * Draws one deposit request as a row of a lazy list. The generic four-argument invoke unboxes its
 * arguments and forwards them to the typed invoke. That method builds a change mask from the
 * caller's flags and the composer's checks, and may skip the whole row. Otherwise it fetches the
 * request by index and draws it in a bordered, rounded surface whose inner content is a remembered
 * composable built from that request. Each replace group and trace event it starts is ended before
 * it returns.
 */
package com.example.ui.screens;

import androidx.compose.foundation.BorderStrokeKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Dp;

import com.example.domain.model.DepositRequest;
import com.example.ui.theme.ArianaColors;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$4 extends Lambda
        implements Function4 {
    /**
     * Every element is cast to DepositRequest when drawn, so any other element type throws
     * ClassCastException.
     */
    final List items;

    public OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$4(List items) {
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
        // When the caller's 6 bits are clear it gave no information about the scope, so the
        // composer is asked: 4 means changed, 2 means unchanged.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.changed(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        // Same rule for the index: 32 when the composer sees a new index, 16 when it is unchanged.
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
        // An index outside the list throws IndexOutOfBoundsException here.
        DepositRequest request = (DepositRequest) items.get(index);
        composer.startReplaceGroup(1250601645);
        ComposerKt.sourceInformation(composer, "C*327@13360L1283,323@13159L1484:OrdersAndWalletScreens.kt#2thlc2");
        // The remembered lambda captures request, so the inner content always reflects this row's
        // deposit; the shape is 18 dp rounded with a 1 dp border in the theme border colour.
        SurfaceKt.Surface_T9BRK9s(null,
                (Shape) RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(18.0F)),
                ArianaColors.INSTANCE.getSurface_0d7_KjU(), 0L, 0.0F, 0.0F,
                BorderStrokeKt.BorderStroke_cXLIe8U(Dp.constructor_impl(1.0F),
                ArianaColors.INSTANCE.getBorder_0d7_KjU()),
                (Function2) ComposableLambdaKt.rememberComposableLambda(-1807484603, true,
                new OrdersAndWalletScreensKt$WalletScreen$1$1$5$1(request), composer, 54), composer, 12582912, 57);
        // Closes the group opened before Surface; the skip path returns before the group starts,
        // so it needs no end.
        composer.endReplaceGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
