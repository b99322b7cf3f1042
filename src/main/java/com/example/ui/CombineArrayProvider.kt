/*
 * Each call returns a new null-filled array with one slot per flow.
 */
package com.example.ui

import kotlinx.coroutines.flow.Flow

private class CombineArrayProvider(
    private val flows: Array<Flow<Any?>>,
) : () -> Array<Any?> {
    override fun invoke(): Array<Any?> = arrayOfNulls<Any?>(flows.size)
}
