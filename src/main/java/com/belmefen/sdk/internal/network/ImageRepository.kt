/*
 * Downloads and decodes images on the IO dispatcher and returns the request's default bitmap
 * whenever loading fails. A network IOException leads to a recursive retry after 500 ms, counted
 * in the retryCount of the same details object. HTTP and other errors return the fallback at once.
 */
package com.belmefen.sdk.internal.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.belmefen.sdk.internal.notification.SdkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Retrofit
import java.io.IOException

internal class ImageRepository {
    /**
     * api.getImage returns a raw ResponseBody, so no extra converter is added here.
     */
    private val api = Retrofit.Builder().baseUrl(Pack.baseUrl).build().create(ImageApi::class.java)

    // returns the default bitmap if no image could be loaded
    suspend fun loadImage(details: ImageLoadDetails): Bitmap?{
        // A URL with no "http" anywhere in it skips the request and returns the fallback.
        if (!details.imageUrl.contains("http")){
            return details.defaultBitmap
        }
        SdkManager.getInstance()
        return withContext(Dispatchers.IO) {
            try {
                val body: ResponseBody = api.getImage(details.imageUrl)
                body.use {
                    // decodeStream gives null for data it can't decode, and the elvis then returns
                    // the default bitmap; use closes the body either way.
                    BitmapFactory.decodeStream(it.source().inputStream())
                } ?: details.defaultBitmap
            } catch (e: Throwable) {
                when (e) {
                    is IOException -> {
                        Log.e("Marigold", "Network error retrieving image: ${e.localizedMessage}")
                        // Retries while retryCount is 0 through 3, so a limited request gets four
                        // retries, five attempts in all; with retriesUnlimited it never stops.
                        if (details.retryCount>=0 && details.retryCount<4 || details.retriesUnlimited){
                            delay(500)
                            details.retryCount++
                            Log.e("Marigold", "Network error retry ${details.retryCount}")
                            // The retry's result becomes this attempt's result, and since
                            // retryCount lives on the caller's object, reusing it carries the
                            // count over.
                            loadImage(details)
                        } else {
                            Log.e("Marigold", "Image retry limit reached")
                            details.defaultBitmap
                        }
                    }
                    is HttpException -> {
                        Log.e(
                            "Marigold",
                            "Http error retrieving image: ${e.code()}, ${e.localizedMessage}"
                        )
                        details.defaultBitmap
                    }
                    else -> {
                        Log.e("Marigold", "Error retrieving image: ${e.localizedMessage}")
                        details.defaultBitmap
                    }
                }
            }
        }
    }
}
