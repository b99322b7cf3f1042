/*
 * A closed set of two singletons, so a when over it needs no else branch.
 */
package com.example.data.repository

/**
 * Backend selection:
 * - [LiveSupabase]: runs against Supabase.
 * - [LocalSandbox]: runs against local sandbox data.
 */
sealed class BackendMode {
    data object LiveSupabase : BackendMode()
    data object LocalSandbox : BackendMode()
}
