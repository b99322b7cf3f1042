/*
 * Supplies a content-type function that ignores its item and always returns null, through one
 * shared instance.
 */
package com.example.ui.screens;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$5 extends Lambda
        implements Function1 {
    /**
     * The class holds no state, so this single instance serves every caller.
     */
    public static final OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$5 INSTANCE = new OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$5();

    public OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$5() {
        super(1);
    }

    // Items have no content type
    @Override
    public final Void invoke(Object item) {
        return null;
    }
}
