/*
 * Runs Adyen drop-in payment and details calls through the payments repository and turns their
 * JSON replies into drop-in results. onCreate must first fill the configuration and repository
 * from the dependency component. Each callback then builds a JSON request on the IO dispatcher,
 * posts it, parses the body in handleResponse or handleDetailResponse, and hands a ResponseResult
 * to sendResponse. A payment reply with an action stores its paymentIdentificationParams for the
 * later details request, and the latest payment result is kept so the details reply can add its
 * resultCode and paymentMethod to it. sendResponse rewrites errors and wraps finished results as
 * JSON before calling sendResult.
 */
package com.alneto.adyen_sdk.service

import com.adyen.checkout.components.ActionComponentData
import com.adyen.checkout.components.PaymentComponentState
import com.adyen.checkout.components.model.payments.response.Action
import com.adyen.checkout.components.model.payments.response.OrderResponse
import com.adyen.checkout.core.log.LogUtil
import com.adyen.checkout.core.log.Logger
import com.adyen.checkout.dropin.service.DropInService
import com.adyen.checkout.dropin.service.DropInServiceResult
import com.alneto.adyen_sdk.Configuration
import com.alneto.adyen_sdk.data.entities.PaymentResponse
import com.alneto.adyen_sdk.data.entities.PaymentResultCode
import com.alneto.adyen_sdk.data.entities.toJsonString
import com.alneto.adyen_sdk.repositories.PaymentsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

class AsyncDropInService : DropInService() {

    companion object {
        private val TAG = LogUtil.getTag()
        /**
         * Media type for both request bodies, which are serialized JSON objects.
         */
        private val CONTENT_TYPE = "application/json".toMediaType()
    }

    /**
     * Pairs the drop-in result with the JSON that sendResponse cleans up and, for finished
     * results, sends as the result text.
     */
    class ResponseResult(
        val result: DropInServiceResult,
        val response: JSONObject? = null
    )

    private lateinit var configuration: Configuration
    private lateinit var paymentsRepository: PaymentsRepository
    /**
     * Set only by onPaymentsCallRequested. handleDetailResponse writes into its response, so a
     * details call with no earlier payment call yields a null payload and the default error.
     */
    private var latestResult: ResponseResult? = null
    /**
     * Set only when a payment reply contains an action, then passed to the details request; it
     * stays null if no action came before.
     */
    private var latestPaymentIdentification: JSONObject? = null

    /**
     * Builds the standard error payload from the factory and parses it back into JSON so it can
     * travel as ResponseResult.response.
     */
    private fun createErrorResult(message: String): JSONObject = JSONObject(
        PaymentResponse.Factory.error(message).toJsonString
    )

    /**
     * Overwrites resultCode in place on the given object, not on a copy. Null stays null, and
     * sendResponse then falls back to the default error.
     */
    private fun convertToErrorResult(input: JSONObject?): JSONObject? {
        return input?.apply {
            put("resultCode", PaymentResultCode.error.value)
        }
    }

    // convert the default error into a more helpful one
    @Suppress("SwallowedException")
    private fun extractAdyenResponseErrors(input: JSONObject?): JSONObject? {
        try {
            input?.let {
                // If errorCode is present but message is missing, getString throws; the exception
                // is logged below and the input is returned unchanged.
                if (input.has("errorCode")) {
                    val errorCode = input.getString("errorCode")
                    val errorMessage = input.getString("message")
                    // Returns from the whole function with a fresh error payload built from the
                    // message and code.
                    return JSONObject(
                        PaymentResponse.Factory.error(
                            errorMessage,
                            errorCode
                        ).toJsonString
                    )
                }
            }
        } catch (ex: Exception) {
            Logger.e(TAG, ex.toString())
        }
        return input
    }

    private fun isError(jsonResponse: JSONObject?): Boolean {
        // A null response counts as no error.
        jsonResponse ?: return false
        return try {
            // getJSONArray throws when errorsV2 is absent or not an array, so only an array-valued
            // errorsV2 reports an error.
            jsonResponse.getJSONArray("errorsV2")
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun isAction(jsonResponse: JSONObject) = with(jsonResponse) { has("action") }

    // an order whose remaining amount is above zero is not fully paid
    private fun isNonFullyPaidOrder(jsonResponse: JSONObject) =
        jsonResponse.has("order") && (getOrderFromResponse(jsonResponse).remainingAmount?.value
            ?: 0) > 0

    /**
     * getJSONObject throws if order is missing, which is why isNonFullyPaidOrder checks
     * has("order") before calling this.
     */
    private fun getOrderFromResponse(jsonResponse: JSONObject): OrderResponse {
        val jsonObject = jsonResponse.getJSONObject("order")
        return OrderResponse.SERIALIZER.deserialize(jsonObject)
    }

    override fun onCreate() {
        super.onCreate()
        // The lateinit fields must be filled here, before any payment or details callback reads
        // them.
        val asyncDropInDependencies = DaggerAsyncDropInComponent.builder().build().get()
        configuration = asyncDropInDependencies.configuration
        paymentsRepository = asyncDropInDependencies.paymentsRepository
    }

    override fun onDetailsCallRequested(
        actionComponentData: ActionComponentData,
        actionComponentJson: JSONObject
    ) {
        // Builds the request and makes the network call off the main thread, then sends the reply
        // from the same coroutine.
        launch(Dispatchers.IO) {
            Logger.d(TAG, "onDetailsCallRequested")
            // Reuses the identification stored from the earlier action reply; it is null if no
            // action has been seen.
            val detailRequest = createPaymentDetailsRequest(
                actionComponentData = actionComponentData,
                paymentIdentification = latestPaymentIdentification,
                orderNumber = configuration.orderNumber,
                guestToken = configuration.guestToken
            )
            Logger.v(TAG, "setAdditionalDetails - ${detailRequest.toStringPretty()}")
            val requestBody = detailRequest.toString().toRequestBody(CONTENT_TYPE)
            val response = paymentsRepository.detailsRequestAsync(requestBody)
            val responseResult = handleDetailResponse(response)
            sendResponse(responseResult)
        }
    }

    @Suppress("SwallowedException")
    private fun handleDetailResponse(response: ResponseBody?): ResponseResult {
        try {
            // A body that is not valid JSON throws here and becomes an error result below.
            val responseJson = response?.string()?.let { JSONObject(it) }
            // getJSONObject throws when data or details is missing, and the catch turns that into
            // an error result, so the null branch below is reached only for a null body.
            val responsePaymentDetailsDataJson = responseJson?.getJSONObject("data")

            val responseDetailsJson = responsePaymentDetailsDataJson?.getJSONObject("details")
            responseDetailsJson ?: run {
                Logger.e(TAG, "FAILED")
                // responseDetailsJson is null here, so the payload is null and sendResponse
                // substitutes the default error JSON.
                return ResponseResult(
                    DropInServiceResult.Finished(PaymentResultCode.error.value),
                    convertToErrorResult(responseDetailsJson)
                )
            }

            // A missing adyenResultCode falls back to the error code value.
            val resultCode = if (responseDetailsJson.has("adyenResultCode"))
                responseDetailsJson.get("adyenResultCode").toString() else PaymentResultCode.error.value
            val paymentMethod = if (responseDetailsJson.has("adyenPaymentMethod"))
                responseDetailsJson.get("adyenPaymentMethod").toString() else null

            Logger.d(TAG, "setAdditionalDetails resultCode: $resultCode paymentMethod: $paymentMethod")

            // add the resultCode and paymentMethod to the latest payment response
            val paymentResponse = latestResult?.response?.apply {
                put("resultCode", resultCode)
                put("paymentMethod", paymentMethod)

            }
            Logger.d(TAG, "PaymentResponse $paymentResponse")

            // sendResponse later replaces this Finished code with the JSON text, so the merged
            // paymentResponse is what drop-in receives.
            return ResponseResult(
                DropInServiceResult.Finished(resultCode),
                paymentResponse
            )
        } catch (throwable: Exception) {
            Logger.e(TAG, throwable.toString())
            // The exception's localizedMessage becomes the message in the error payload.
            return ResponseResult(
                DropInServiceResult.Finished(PaymentResultCode.error.value),
                createErrorResult(throwable.localizedMessage)
            )
        }
    }

    override fun onPaymentsCallRequested(
        paymentComponentState: PaymentComponentState<*>,
        paymentComponentJson: JSONObject
    ) {
        launch(Dispatchers.IO) {
            Logger.d(TAG, "onPaymentsCallRequested")
            // Only the component JSON goes into the request; the typed paymentComponentState is
            // not read.
            val paymentRequest = createPaymentRequest(
                paymentComponentData = paymentComponentJson,
                orderNumber = configuration.orderNumber,
                guestToken = configuration.guestToken,
                returnUrl = configuration.returnUrl
            )
            val contentString = paymentRequest.toStringPretty()
            Logger.v(TAG, "makePayment - $contentString")

            val requestBody = paymentRequest.toString().toRequestBody(CONTENT_TYPE)
            val response = paymentsRepository.paymentsRequestAsync(requestBody)
            val responseResult = handleResponse(response)
            // Stored before sending, including error and action results, so a following details
            // reply can merge into its response object.
            latestResult = responseResult
            sendResponse(responseResult)
        }
    }

    /**
     * make sure to handle the payment result so the UI can be updated.
     */
    @Suppress("SwallowedException")
    private fun handleResponse(response: ResponseBody?): ResponseResult {
        try {
            // As with details, malformed JSON becomes an error result.
            val responseJson = response?.string()?.let { JSONObject(it) }
            // A missing data or makePayment key throws and lands in the catch, while the inner try
            // turns a missing adyenResponse into null.
            val responseMakePayment = responseJson?.getJSONObject("data")?.getJSONObject("makePayment")
            val responseAdyen = responseMakePayment?.let {
                try {
                    it.getJSONObject("adyenResponse")
                } catch (e: Exception) {
                    null
                }
            }

            // an error object or a missing adyen response is reported as an error
            if (isError(responseMakePayment) || responseAdyen == null) {
                Logger.e(TAG, "FAILED")
                // The makePayment object, with resultCode set to the error value, becomes the
                // payload; it is null only for a null body.
                return ResponseResult(
                    DropInServiceResult.Finished(PaymentResultCode.error.value),
                    convertToErrorResult(responseMakePayment)
                )
            }

            // the makePayment call can eventually return an action.
            if (isAction(responseAdyen)) {
                Logger.d(TAG, "Received action")

                val actionJson = responseAdyen.getJSONObject("action")
                val action = Action.SERIALIZER.deserialize(actionJson)

                // get the paymentIdentificationParams
                responseMakePayment?.let {
                    // getJSONObject throws if paymentIdentificationParams is absent, and the outer
                    // catch then turns the whole reply into an error result.
                    latestPaymentIdentification = it.getJSONObject("paymentIdentificationParams")
                }
                return ResponseResult(
                    DropInServiceResult.Action(action),
                    responseAdyen
                )
            }

            // partial payments are not supported, so a non fully paid order is reported as an error
            if (isNonFullyPaidOrder(responseAdyen)) {
                // For example, an order whose remainingAmount value is 500 lands here, while a
                // value of 0 or a missing amount passes on.
                Logger.e(TAG, "Received a non fully paid order")
                return ResponseResult(
                    DropInServiceResult.Finished(PaymentResultCode.error.value),
                    createErrorResult("Received a non fully paid order. Partial orders are not support yet.")
                )
            }
            Logger.d(TAG, "Final result - ${responseJson?.toStringPretty()}")
            // A missing resultCode falls back to the literal text Error, not the
            // PaymentResultCode.error value used elsewhere.
            val resultCode = if (responseAdyen.has("resultCode"))
                responseAdyen.get("resultCode").toString() else "Error"
            return ResponseResult(DropInServiceResult.Finished(resultCode), responseAdyen)
        } catch (throwable: Exception) {
            Logger.e(TAG, throwable.toString())
            return ResponseResult(
                DropInServiceResult.Finished(PaymentResultCode.error.value),
                createErrorResult(throwable.localizedMessage)
            )
        }
    }

    /**
     * extract a possible error and trigger the sendResult with the right response
     */
    private fun sendResponse(responseResult: ResponseResult) {
        // Error replies that carry errorCode and message are first rebuilt into the factory error
        // form.
        val adyenResponse = extractAdyenResponseErrors(responseResult.response)
        val response =
            adyenResponse?.toString() ?: PaymentResponse.Factory.error().toJsonString
        // Action and Error pass through unchanged and Update becomes a plain Error. Anything else,
        // which from the handlers here means Finished, is replaced by a Finished that carries the
        // whole response JSON string. For example, Finished("Authorised") becomes Finished holding
        // the adyenResponse text.
        val result = when (responseResult.result) {
            is DropInServiceResult.Action -> responseResult.result
            is DropInServiceResult.Error -> responseResult.result
            is DropInServiceResult.Update -> DropInServiceResult.Error()
            else -> DropInServiceResult.Finished(response)
        }
        Logger.d(TAG, "sendResponse $result $adyenResponse")
        // Delivers the chosen result to drop-in through the DropInService base class.
        sendResult(result)
    }
}
