/*
 * Suspend action that enrolls the operator in MFA, then stores the enrollment in setup, selects
 * its factor and clears otp. The states change only after enroll() returns, so a thrown error
 * leaves them untouched.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.remote.AssistanceFactor
import com.example.data.remote.AssistanceMfaEnrollment
import com.example.data.remote.AssistanceOperator

private class EnrollAssistanceFactor(private val operator: AssistanceOperator, private val setup: MutableState<AssistanceMfaEnrollment?>, private val selectedFactor: MutableState<AssistanceFactor?>, private val otp: MutableState<String>) : suspend () -> Unit {
    override suspend fun invoke() {
        val enrollment = operator.enroll()
        setup.value = enrollment
        selectedFactor.value = enrollment.factor
        otp.value = ""
    }
}
