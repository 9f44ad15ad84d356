package com.instabug.survey.utils;

import com.instabug.survey.models.Survey;

/**
 * Whether a survey may be shown (again), by its reshow rule.
 */
public class f {
    public static boolean a(Survey survey) {
        return new ReshowChecker().shouldReshow(survey);
    }
}
