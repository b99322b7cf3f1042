/*
 * Draws a record's header as a full-width column padded by 12dp, with the artwork chosen by
 * shopArt(r) above the record's title.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.json.JSONObject

@Composable
internal fun ColumnScope.GuestShopTitle(r: JSONObject) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth().padding(12.dp)
    ) {
        // Fit scaling keeps the artwork's proportions inside a full-width, 64dp-high strip; the
        // null content description means screen readers skip the image.
        Image(painterResource(shopArt(r)), null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxWidth().height(64.dp))
        // getString throws if the record has no title, so every record passed here must carry one.
        Text(r.getString("title"))
    }
}
