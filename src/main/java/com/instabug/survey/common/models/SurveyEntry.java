/*
 * Lets filters over survey lists reach a survey; a Survey returns itself.
 */
package com.instabug.survey.common.models;

import com.instabug.survey.models.Survey;

/**
 * An entry of a survey list that filters read: {@link #getSurvey()} is its survey.
 */
public interface SurveyEntry {
    Survey getSurvey();
}
