/*
 * Holds one product package row from local storage and converts it into the domain ProductPackage,
 * copying every field value unchanged.
 */
package com.example.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.domain.model.ProductPackage

@Entity(tableName = "products", indices = [Index("gameId"), Index("providerId")])
data class ProductPackageEntity(
    @PrimaryKey val id: String,
    val gameId: String,
    val providerId: String?,
    val title: String,
    val subtitle: String,
    val tabGroup: String,
    val amountLabel: String,
    val validityLabel: String?,
    val description: String,
    val priceAfn: Long,
    val priceUsdMinor: Long,
    val priceToman: Long,
    val isActive: Boolean,
    val sortOrder: Int,
    @ColumnInfo(defaultValue = "0") val catalogVisible: Boolean = false,
    @ColumnInfo(defaultValue = "''") val imageKey: String = ""
) {
    /**
     * Arguments are passed by position, so their order must match ProductPackage's constructor;
     * swapping same-typed neighbours such as the three Long prices would still compile but
     * scramble values.
     */
    fun toDomain() = ProductPackage(id, gameId, providerId, title, subtitle, tabGroup, amountLabel, validityLabel, description, priceAfn, priceUsdMinor, priceToman, isActive, sortOrder, catalogVisible, imageKey)
}
