package com.instabug.survey.common.models;

import com.instabug.survey.models.Survey;

/**
 * An entry of a survey list that filters read: {@link #a()} is its survey.
 */
public interface c {
    Survey a();
}
