/*
 * Checks that the resources aapt compiles keep the ids the app code was built against: a pinned
 * string id gives its text, a pinned drawable loads, and the theme's font family loads its font.
 */
package com.example

import android.content.Context
import androidx.compose.ui.text.font.FontListFontFamily
import androidx.compose.ui.text.font.ResourceFont
import androidx.test.core.app.ApplicationProvider
import com.example.ui.theme.vazirmatnFontFamily
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun pinnedIdsResolveToTheirResources() {
        assertEquals("جهان نت", context.getString(0x7f0a0001))
        assertEquals("انصراف", context.getString(R.string.action_cancel))
        assertEquals(0x7f040057, R.drawable.ref_wallet)
        assertNotNull(context.getDrawable(0x7f040057))
        val regular = (vazirmatnFontFamily as FontListFontFamily).fonts.first() as ResourceFont
        assertEquals(0x7f050003, regular.resId)
        assertNotNull(context.resources.getFont(regular.resId))
    }
}
