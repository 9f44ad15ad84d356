/*
 * Uploads every cached ANR on the networking executor named "ANR", reading the files oldest first.
 * A success deletes the file before the app is notified, while a failure only logs and leaves the
 * file for the next start.
 */
package com.instabug.anr.network

import com.instabug.anr.cache.AnrCache
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.logging.logError
import com.instabug.commons.metadata.CrashMetadataMapper
import com.instabug.library.InstabugNetworkJob
import com.instabug.library.networkv2.NetworkManager
import com.instabug.library.networkv2.RequestResponse
import com.instabug.library.networkv2.request.Request
import com.instabug.library.util.threading.PoolProvider
import org.json.JSONObject

/**
 * Sends the cached ANRs (POST /anrs) one after another; each one the backend takes is deleted,
 * and the app is told of it through the crash-sent callback.
 */
internal class AnrUploader private constructor(private val networkManager: NetworkManager) : InstabugNetworkJob() {

    override fun start() {
        PoolProvider.getNetworkingSingleThreadExecutorService("ANR").execute { uploadAll() }
    }

    private fun uploadAll() {
        // The file list is taken once per run, so ANRs cached meanwhile wait for the next start; a
        // file that fails to parse throws out of the loop and stops the rest.
        AnrCache.files().forEach { file ->
            val anr = AnrCache.read(file)
            val request = Request.Builder().endpoint("/anrs").method("POST").setRequestBodyJsonObject(anr.toJson()).build()
            networkManager.doRequestOnSameThread(1, request, object : Request.Callbacks<RequestResponse, Throwable> {
                override fun onSucceeded(response: RequestResponse?) {
                    file.delete()
                    // The server id is read from a JSON body's "id"; a body that isn't a String
                    // leaves the token null.
                    anr.temporaryServerToken = (response?.responseBody as? String)?.let { JSONObject(it).optString("id") }
                    CommonsLocator.crashMetadataCallback.onCrashSent(CrashMetadataMapper().mapAnr(anr))
                }

                override fun onFailed(error: Throwable?) = logError("ANR wasn't sent", error)
            })
        }
    }

    companion object {
        /**
         * One uploader, with its NetworkManager, made on the first getInstance.
         */
        private val uploader by lazy { AnrUploader(NetworkManager()) }

        @JvmStatic
        fun getInstance(): AnrUploader = uploader
    }
}

/** The ANRs' network job, as the background ANRs name it. */
internal typealias AnrNetworkJob = AnrUploader
