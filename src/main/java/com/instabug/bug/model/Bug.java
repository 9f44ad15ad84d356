/*
 * Models a bug report with an optional frustrating-experience pair. The internal id is fixed at
 * construction, while the external id starts null and is set later. BugReportsRepository keys its
 * entries on the internal id and skips bugs where it is null.
 */
package com.instabug.bug.model;

import androidx.annotation.Nullable;

/**
 * A bug report; when a frustrating experience prompted it, it carries that experience's ids.
 */
public class Bug {

    @Nullable
    private final Long frustratingExperienceInternalId;
    @Nullable
    private String frustratingExperienceExternalId;

    public Bug(@Nullable Long frustratingExperienceInternalId) {
        this.frustratingExperienceInternalId = frustratingExperienceInternalId;
    }

    @Nullable
    public Long getFrustratingExperienceInternalId() {
        return frustratingExperienceInternalId;
    }

    @Nullable
    public String getFrustratingExperienceExternalId() {
        return frustratingExperienceExternalId;
    }

    public void setFrustratingExperienceExternalId(@Nullable String externalId) {
        frustratingExperienceExternalId = externalId;
    }
}
