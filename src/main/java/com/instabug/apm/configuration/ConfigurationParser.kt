/*
 * Each implementation handles one feature; parse accepts a JSON object that may be null.
 */
package com.instabug.apm.configuration

import org.json.JSONObject

/** Reads one feature's part of the features response and stores it; reset returns it to its defaults. */
interface ConfigurationParser {
    fun parse(configuration: JSONObject?)
    fun reset()
}
