/*
 * Carries one feature request between the submit form, the network service and the list pages. A
 * submitter builds it with a name, an email and an optional push token and sets the title and
 * description, and toJson turns it into the POST body. List answers go the other way through
 * fromJson, which fills only the fields the lists show.
 */
package com.instabug.featuresrequest.models;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A feature request: what the user submits, and what the lists show.
 */
public class FeatureRequest implements Serializable {

    /**
     * Constant names must match the backend's status strings exactly, because fromJson maps them
     * with valueOf.
     */
    public enum Status {Completed, InProgress, Planned, Open, MaybeLater}

    private final String name;
    private final String email;
    @Nullable
    private final String pushToken;
    private String title = "";
    @Nullable
    private String description;
    @Nullable
    private Status status;
    @Nullable
    private String colorCode;

    public FeatureRequest(String name, String email, @Nullable String pushToken) {
        this.name = name;
        this.email = email;
        this.pushToken = pushToken;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public Status getStatus() {
        return status;
    }

    /**
     * The status colour the backend gives ("#RRGGBB"), or null for the status's own colour.
     */
    @Nullable
    public String getColorCode() {
        return colorCode;
    }

    /**
     * A feature of the list answer: its title, description, status (a Status name) and color_code.
     */
    public static FeatureRequest fromJson(JSONObject json) throws JSONException {
        // The list answer carries no submitter, so the identity fields stay blank and the push
        // token stays null.
        FeatureRequest feature = new FeatureRequest("", "", null);
        feature.title = json.getString("title");
        feature.description = json.optString("description");
        // An unknown status throws IllegalArgumentException, and the fetch turns that into a
        // failed load.
        feature.status = Status.valueOf(json.getString("status"));
        // isNull is true for an absent key and for an explicit JSON null, so either gives null
        // here.
        feature.colorCode = json.isNull("color_code") ? null : json.getString("color_code");
        return feature;
    }

    /**
     * The body of the submit request.
     */
    public JSONObject toJson() throws JSONException {
        // A null description is sent as an empty string. A null push token is written as
        // JSONObject.NULL, because put with a plain null would remove the key instead of sending
        // it.
        return new JSONObject()
                .put("title", title)
                .put("description", description == null ? "" : description)
                .put("name", name)
                .put("email", email)
                .put("push_token", pushToken == null ? JSONObject.NULL : pushToken);
    }

    @Override
    public String toString() {
        return "FeatureRequest{title='" + title + "'}";
    }
}
