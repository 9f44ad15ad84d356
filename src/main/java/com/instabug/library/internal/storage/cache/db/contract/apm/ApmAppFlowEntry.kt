/*
 * SQL for APM storage: one statement empties the flows table, and the CREATE statements run in
 * list order when the database is first created. Attributes reference their flow and are deleted
 * with it. The other tables refer to sessions and UI traces through plain columns with no
 * constraints.
 */
package com.instabug.library.internal.storage.cache.db.contract.apm

/**
 * The APM tables: app flows and their attributes, APM sessions, UI traces, screen loading, compose spans and WebView traces.
 */
object ApmAppFlowEntry {
    /**
     * Also removes each flow's attributes through the cascade, as long as foreign keys are on for
     * the connection.
     */
    const val DELETE_ALL = "DELETE FROM apm_flow"

    @JvmField
    val CREATE_TABLES = listOf(
        "CREATE TABLE apm_session_table (session_id TEXT PRIMARY KEY, core_session_id TEXT, " +
            "core_session_version TEXT, compose_spans_total INTEGER DEFAULT 0, compose_spans_dropped INTEGER DEFAULT 0, " +
            "web_views_total INTEGER DEFAULT 0, web_views_dropped INTEGER DEFAULT 0)",
        "CREATE TABLE apm_flow (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, start_time_mu INTEGER, " +
            "apm_session_id TEXT, app_launch_id TEXT, is_ended INTEGER DEFAULT 0, first_core_session_id TEXT, " +
            "end_reason INTEGER DEFAULT -1, is_background INTEGER DEFAULT 0, end_time_mu INTEGER)",
        "CREATE TABLE apm_flow_attribute (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "flow_id INTEGER NOT NULL REFERENCES apm_flow(id) ON DELETE CASCADE, key TEXT NOT NULL, value TEXT)",
        "CREATE TABLE apm_ui_traces (id INTEGER PRIMARY KEY, session_id TEXT, name TEXT, start_time_mu INTEGER, " +
            "duration_mu INTEGER, hang_duration_mu INTEGER, dropped_frames_mu INTEGER, battery_level INTEGER, " +
            "power_save_mode INTEGER, orientation TEXT, refresh_rate INTEGER, is_cold_start INTEGER)",
        "CREATE TABLE apm_screen_loading (id INTEGER PRIMARY KEY AUTOINCREMENT, ui_trace_id INTEGER, " +
            "start_time_mu INTEGER, duration_mu INTEGER, metrics TEXT)",
        "CREATE TABLE apm_compose_spans (span_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, name TEXT, spans TEXT)",
        "CREATE TABLE apm_web_view_trace (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, start_timestamp_micro INTEGER, " +
            "duration_micro INTEGER, vitals_json TEXT, is_full_screen INTEGER, ui_trace_id INTEGER)"
    )
}
