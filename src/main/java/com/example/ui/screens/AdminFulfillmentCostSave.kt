/*
 * Saves an order's fulfillment cost remotely and mirrors the result into Compose state. On
 * success, the server's value replaces the stored cost and draft text, and costSaved becomes true.
 * On failure, reports are marked unloaded with a message. savingCost is cleared either way.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AdminReportingRemote
import com.example.domain.model.Order
import java.util.concurrent.CancellationException

internal suspend fun saveFulfillmentCost(
    adminId: String,
    order: Order,
    parsedCost: Long,
    fulfillmentCost: MutableState<Long?>,
    costDraft: MutableState<String>,
    costSaved: MutableState<Boolean>,
    reportsLoaded: MutableState<Boolean>,
    reportError: MutableState<String?>,
    savingCost: MutableState<Boolean>
) {
    try {
        val saved = AdminReportingRemote.saveCost(
            adminId,
            order.id,
            parsedCost,
            fulfillmentCost.value
        )
        fulfillmentCost.value = saved
        costDraft.value = displayCost(order, saved)
        costSaved.value = true
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it isn't reported as a failed save.
        throw e
    } catch (e: Exception) {
        reportsLoaded.value = false
        reportError.value = "ثبت هزینه تأیید نشد. آخرین مقدار را از سرور بگیرید و دوباره امتحان کنید."
    } finally {
        savingCost.value = false
    }
}
