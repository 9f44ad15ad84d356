/*
 * Adapts one object to three callback interfaces. Each call is forwarded to target after casting
 * it to the type that call expects, and classId chooses the handler for channel messages.
 */
package com.belmefen.sdk.internal.notification

import android.text.Editable
import com.adyen.checkout.card.CardView
import com.adyen.checkout.components.ui.view.AdyenTextInputEditText
import com.instabug.flutter.generated.ApmPigeon
import com.instabug.flutter.generated.SurveysPigeon
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugins.sharedpreferences.Messages
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView

class EventCollectorCallback(
    private val classId: Int,
    private val target: Any): AdyenTextInputEditText.Listener, BasicMessageChannel.MessageHandler<Any?>, BasicMessageChannel.Reply<Any?> {
    override fun onTextChanged(editable: Editable) {
        // target must be a CardView here, or the cast throws ClassCastException.
        CardView.`$r8$lambda$bkH35lDd3Qa5ZrwcB2gJlr2onqM`(target as CardView, editable)
    }

    /**
     * The incoming message is ignored; target, which must be a WebViewClientFlutterApi.Reply,
     * always receives null.
     */
    override fun reply(message: Any?) {
        (target as GeneratedAndroidWebView.WebViewClientFlutterApi.Reply<Void?>).reply(null)
    }

    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        // classId selects which host API handles the message
        when (classId) {
            // Worked case: classId 2 goes to ApmHostApi, 3 goes to SurveysHostApi, and any other
            // value, such as 0, goes to SharedPreferencesApi.
            2 -> ApmPigeon.ApmHostApi.`$r8$lambda$3C9ljh13wGcYkrn2Cm3EmE9rz7g`(target as ApmPigeon.ApmHostApi, message, reply)
            3 -> SurveysPigeon.SurveysHostApi.`$r8$lambda$AFNkG38Hybnt4fp4yd6cCj6jRwE`(target as SurveysPigeon.SurveysHostApi, message, reply)
            else -> Messages.SharedPreferencesApi.`$r8$lambda$ETa_QtUOjZjbSXzmnKEs77oVIAA`(target as Messages.SharedPreferencesApi, message, reply)
        }
    }

}
