/*
 * Draws one row of a store grid whose items arrive already split into rows. Content(index) lays
 * out the row at that index as equal-width cards, each showing a cropped image and a title.
 * Tapping a card writes its JSONObject into the shared selected state, so whatever reads that
 * state learns of the choice.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.ui.theme.ArianaColors
import org.json.JSONObject

/**
 * Each inner list in items is one row, and the padding below assumes at most three entries per
 * row.
 */
class GuestStoreItemRow(
    val items: List<List<JSONObject>>,
    val selected: MutableState<JSONObject?>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
                        // index must lie within items, or this lookup throws.
                        val row = items[index]
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Every card and spacer has weight 1f, so a row of one card gets two
                            // spacers and the card takes a third of the width. If a row has more
                            // than three items, repeat gets a negative count and adds no spacers.
                            row.forEach { item ->
                                Card(
                                    modifier = Modifier.weight(1f).clickable { selected.value = item },
                                    colors = CardDefaults.cardColors(containerColor = ArianaColors.Surface)
                                ) {
                                    Column(Modifier.padding(8.dp)) {
                                        // The fixed 2:1 ratio with Crop gives every image the same
                                        // height whatever its source size.
                                        AsyncImage(item.getString("image"), null, modifier = Modifier.fillMaxWidth().aspectRatio(2f).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
                                        // With minLines and maxLines both at 2, short and long
                                        // titles take equal height, keeping the cards in a row
                                        // level.
                                        Text(item.getString("title"), fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, minLines = 2)
                                    }
                                }
                            }
                            // Pad short rows so every row keeps three equal columns
                            repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                        }
    }
}
