/*
 * Plain banner record. Nothing here sorts by sortOrder or filters on isActive.
 */
package com.example.domain.model

data class Banner(
  val id: String,
  val title: String,
  val subtitle: String,
  val badge: String,
  val imageKey: String,
  val targetGameId: String,
  val sortOrder: Int,
  val isActive: Boolean,
)
