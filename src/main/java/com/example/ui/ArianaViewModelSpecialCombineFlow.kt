// combineInternal is internal to kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.ui

import com.example.data.local.LocalPreferences
import com.example.domain.model.*
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Builds ArianaAppUiState from an array of flows whose positions are fixed: each index read below
 * must hold the type it is cast to, and the array needs at least 20 entries or indexing fails.
 */
class ArianaViewModelSpecialCombineFlow(
    private val flows: Array<Flow<*>>,
    private val model: ArianaViewModel,
) : Flow<ArianaAppUiState> {
    override suspend fun collect(collector: FlowCollector<ArianaAppUiState>) {
        // combineInternal waits until every flow has emitted once, then reruns this block with the
        // latest value of each whenever any flow emits; the factory supplies a fresh array sized
        // to flows.
        return collector.combineInternal(flows, { arrayOfNulls<Any?>(flows.size) }, { values ->
            val preferences = values[0] as LocalPreferences
            val scopedBundle = values[1] as ArianaViewModel.UserScopedBundle
            val supportMessages = values[2] as List<ChatMessage>
            val aiLogs = values[3] as List<AiRequestLog>
            val settings = values[4] as AppSettings
            val dbStats = values[5] as DatabaseStatus
            val mainTabs = values[6] as List<MainTab>
            // A null element is allowed here, as it is for the other casts to nullable types.
            val recoveryMessage = values[8] as String?
            val isInitialized = values[9] as Boolean
            // as? turns a value of the wrong type into null instead of throwing, unlike the plain
            // casts.
            val activeProvider = values[10] as? AiProvider
            val activeFallbackOrder = values[11] as List<AiProvider>
            val isAiChecking = values[12] as Boolean
            val isDatabaseChecking = values[13] as Boolean
            val providerTestStatuses = values[14] as Map<AiProvider, ProviderTestStatus>
            val activeUnpaidCountries = values[16] as Int
            val activeCountryUnpaid = values[17] as Boolean
            val localAiRun = values[18] as AiRequestLog?
            val primaryProvider = values[19] as? AiProvider
            // These two values are read from the model each time a state is built, so a change to
            // them alone triggers no emission; it appears only after one of the flows emits.
            val pendingOtpPhone = model.authPromptState.pendingOtpPhone
            val smsUnavailablePhone = model.authPromptState.smsUnavailablePhone
            // Arguments are positional and must follow the constructor's order: scopedBundle's
            // first component comes second, and its components two to eleven come after
            // providerTestStatuses. The fifth argument is derived: zero unpaid countries gives
            // true, while three gives false.
            emit(
                ArianaAppUiState(
                    preferences,
                    scopedBundle.component1(),
                    isInitialized,
                    isDatabaseChecking,
                    activeUnpaidCountries == 0,
                    dbStats,
                    activeCountryUnpaid,
                    activeUnpaidCountries,
                    settings,
                    isAiChecking,
                    activeProvider,
                    activeFallbackOrder,
                    providerTestStatuses,
                    scopedBundle.component2(),
                    scopedBundle.component3(),
                    scopedBundle.component4(),
                    scopedBundle.component5(),
                    scopedBundle.component6(),
                    scopedBundle.component7(),
                    scopedBundle.component8(),
                    scopedBundle.component9(),
                    scopedBundle.component10(),
                    scopedBundle.component11(),
                    aiLogs,
                    supportMessages,
                    recoveryMessage,
                    localAiRun,
                    primaryProvider,
                    pendingOtpPhone,
                    smsUnavailablePhone,
                    mainTabs,
                )
            )
        })
    }
}
