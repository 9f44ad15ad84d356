package com.instabug.bug.onboardingbugreporting.utils

/**
 * Shows the onboarding welcome message.
 */
interface WelcomeMessageHandler {
    /** Shows it a while after launch, if the settings ask for it. */
    fun scheduleWelcomeMessage()

    /** Shows it now for the given welcome message state, or as soon as the app is free. */
    fun showWelcomeMessage(welcomeMessageState: Int)
}
