package com.instabug.apm.model

/** A captured network request as APM keeps it. */
class APMNetworkLog(
    var url: String? = null,
    var method: String? = null,
    var responseCode: Int = 0
)
