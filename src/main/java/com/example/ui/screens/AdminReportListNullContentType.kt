/*
 * Singleton function object that returns null for every input value.
 */
package com.example.ui.screens

internal data object AdminReportListNullContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
