/*
 * Wraps a view model call as a suspend function value, turning a deposit request into receipt
 * bytes or a failure.
 */
package com.example.ui.navigation

import com.example.domain.model.DepositRequest
import com.example.domain.model.UserProfile
import com.example.ui.ArianaViewModel

private class DepositReceiptDownloader(
    private val viewModel: ArianaViewModel,
    private val currentUser: UserProfile,
) : suspend (DepositRequest) -> Result<ByteArray> {
    override suspend operator fun invoke(request: DepositRequest): Result<ByteArray> {
        // Always passes the captured user's id, so callers supply only the request.
        return viewModel.adminDownloadReceipt(currentUser.id, request)
    }
}
