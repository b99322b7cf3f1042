/*
 * Presents an untyped upstream flow as a flow of provider lists, handing every upstream value to
 * an ObserveProvidersMapCollector wrapped around the caller's collector.
 */
package com.example.data.repository

import com.example.domain.model.TelecomProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow.map implementation for ArianaRepository.observeProviders().
 */
internal class ObserveProvidersMapFlow(
    private val upstream: Flow<Any?>,
) : Flow<List<TelecomProvider>> {
    /**
     * Nothing runs until collect is called, and every call starts its own upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<List<TelecomProvider>>) {
        upstream.collect(ObserveProvidersMapCollector(collector))
    }
}
