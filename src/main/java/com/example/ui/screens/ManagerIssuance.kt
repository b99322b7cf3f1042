package com.example.ui.screens

private enum class ManagerIssuance {
    INVITATION,
    RECOVERY,
}
