/*
 * Answers through a new ReshowChecker on every call, so no checker state is kept between calls.
 */
package com.instabug.survey.utils;

import com.instabug.survey.models.Survey;

/**
 * Whether a survey may be shown (again), by its reshow rule.
 */
public class ReshowPolicy {
    public static boolean shouldReshow(Survey survey) {
        return new ReshowChecker().shouldReshow(survey);
    }
}
