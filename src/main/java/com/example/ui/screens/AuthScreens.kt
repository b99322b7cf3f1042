/*
 * Builds the app's two opening Compose screens: a splash screen with a centered logo, name and
 * tagline over an indeterminate loading bar, and an onboarding screen with skip, get-started and
 * login actions. Neither screen keeps any state. The onboarding screen hands its three callbacks
 * straight to its buttons, so the caller decides all navigation. Test tags on the main elements
 * let UI tests find them without matching the Persian text.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.ArianaLogoMark
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

/**
 * Takes no input, and the LinearProgressIndicator gets no progress value, so Material3 draws it as
 * an indeterminate animation for as long as the screen is shown.
 */
@Composable
internal fun SplashScreen() {
    // A Box lets the centered column and the bottom loading bar overlap, each placed by its own
    // align modifier, so the bar never pushes the logo off center.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .testTag("splash_screen"),
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ArianaLogoMark(modifier = Modifier.testTag("splash_logo"), size = 96.dp)
            Spacer(Modifier.height(12.dp))
            Text(
                text = "جهان نت",
                color = ArianaColors.TextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.SansSerif,
            )
            Text(text = "خدمات دیجیتالی", style = ArianaTypography.Secondary)
        }
        // Modifier order matters here: navigationBarsPadding comes before the 32dp padding, so the
        // bar sits 32dp above the system navigation bar. The width and height come after the
        // padding, so they size the bar itself to 140 by 4dp. The 4dp corner radius is at least
        // half of the 4dp height, so the clip rounds the bar into a pill.
        LinearProgressIndicator(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 32.dp)
                .width(140.dp)
                .height(4.dp)
                .clip(RoundedCornerShape(4.dp))
                .testTag("splash_loading_indicator"),
            color = ArianaColors.PrimaryBlue,
            trackColor = ArianaColors.PrimaryBlueSoft,
        )
    }
}

/**
 * Each callback runs only when its control is tapped: skip in the header, and get-started and
 * login below the text.
 */
@Composable
internal fun OnboardingScreen(onGetStarted: () -> Unit, onLogin: () -> Unit, onSkip: () -> Unit) {
    AuthScreenFrame(scroll = false, header = {
        HeaderLogoRow {
            TextButton(onClick = onSkip, modifier = Modifier.testTag("onboarding_skip_button")) {
                Text(text = "رد شدن", color = ArianaColors.PrimaryBlue, fontWeight = FontWeight.SemiBold)
            }
        }
    }) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            ConnectedOnboardingIllustration(Modifier.padding(top = 8.dp))
            Spacer(Modifier.height(20.dp))
            Text(
                text = "به جهان نت خوش آمدید",
                style = TextStyle(
                    fontFamily = FontFamily.SansSerif,
                    fontWeight = FontWeight.Bold,
                    fontSize = 26.sp,
                    lineHeight = 40.sp,
                    color = ArianaColors.TextPrimary,
                ),
                textAlign = TextAlign.Center,
                modifier = Modifier.testTag("onboarding_title"),
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = "همه خدمات دیجیتال شما\nکنار هم، سریع و مطمئن",
                style = comfortBody(),
                textAlign = TextAlign.Center,
                modifier = Modifier.testTag("onboarding_body"),
            )
            Spacer(Modifier.height(24.dp))
            // The primary button is 58dp tall and the secondary one 54dp, so the get-started
            // action stands out above login.
            ArianaPrimaryButton(text = "شروع کنید", onClick = onGetStarted, modifier = Modifier.height(58.dp))
            Spacer(Modifier.height(12.dp))
            ArianaSecondaryButton(text = "ورود", onClick = onLogin, modifier = Modifier.height(54.dp))
            Spacer(Modifier.height(20.dp))
            // Page indicator: the first dot is wide and highlighted
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 10.dp)) {
                // The dots do not depend on any page state, so the first one is always the
                // highlighted one. Index 0 is 34 by 10dp and the others are 10 by 10dp. A 10dp
                // corner radius is larger than half the height, so the corners clamp into a pill
                // and two circles. With 5dp padding on each side, the row is 34 + 10 + 10 + 30 =
                // 84dp wide.
                repeat(3) { index ->
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 5.dp)
                            .size(if (index == 0) 34.dp else 10.dp, 10.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (index == 0) ArianaColors.PrimaryBlue else Color(0xFFCBD5E1)),
                    )
                }
            }
        }
    }
}
