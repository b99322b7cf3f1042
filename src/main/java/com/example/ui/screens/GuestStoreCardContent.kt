/*
 * Renders a guest's view of one store item read from a JSONObject: its title, its description, and
 * either a price with a purchase button or a fixed notice. The price is formatted from amount in
 * the currency held in priceUnit, and the button passes the item's target_url to login. Reading
 * priceUnit.value during composition means a currency change recomposes the price.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.domain.model.Currency
import com.example.domain.model.formatCurrencyAmount
import org.json.JSONObject

private class GuestStoreCardContent(
    val item: JSONObject,
    val amount: Long,
    val login: (String) -> Unit,
    val priceUnit: MutableState<Currency>
) {
    @Composable
    fun Content() {
                            Column(Modifier.padding(14.dp)) {
                                // getString throws JSONException when "title" is absent, so every
                                // item must carry one.
                                Text(
                                    item.getString("title")
                                )
                                // optString does not throw on a missing key, so the description is
                                // optional.
                                Text(
                                    item.optString("description")
                                )
                                // A zero or negative amount shows the fixed notice instead, with
                                // no button.
                                if (amount > 0) {
                                    Text(
                                        formatCurrencyAmount(
                                            amount,
                                            priceUnit.value
                                        )
                                    )
                                    // target_url is read only on click, so a missing key fails
                                    // then, not while drawing.
                                    Button(
                                        { login(item.getString("target_url")) }
                                    ) { Text("ورود و خرید") }
                                } else Text(
                                    "قیمت این ارز هنوز تأیید نشده است."
                                )
                            }
    }
}
