/*
 * Maps stored category strings to entries, ignoring case. Null or unknown values become OTHER.
 */
package com.example.domain.model

enum class CategoryType(
  val dbValue: String,
) {
  GAMES("games"),
  INTERNET("internet"),
  RECHARGE("recharge"),
  OTHER("other");

  companion object {
    fun fromDb(raw: String?): CategoryType =
      entries.firstOrNull { it.dbValue.equals(raw, ignoreCase = true) } ?: OTHER
  }
}
