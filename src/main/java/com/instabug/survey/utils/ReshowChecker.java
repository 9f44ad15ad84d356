package com.instabug.survey.utils;

import com.instabug.library.util.TimeUtils;
import com.instabug.survey.models.Survey;

import java.util.concurrent.TimeUnit;

public class ReshowChecker {

    boolean shouldReshow(Survey survey) {
        return isEligible(survey);
    }

    /**
     * Checks if a survey is eligible to be shown based on the reshow rules and other conditions.
     *
     * <p>
     * A survey is eligible if it meets one of the following conditions:
     * <ul>
     * <li>It should be reshown after dismiss.</li>
     * <li>Its reshow mode is 1 and it has not been paused, answered, cancelled, or last event being a dismissal.</li>
     * <li>Its reshow mode is 0 and the specified days threshold has passed since it was shown.</li>
     * </ul>
     *
     * @param survey The survey to check for eligibility.
     * @return {@code true} if the survey is eligible to be shown, {@code false} otherwise.
     */
    boolean isEligible(Survey survey) {
        // Reshow mode 1 skips the day threshold entirely.
        com.instabug.survey.common.models.ReshowRule reshowRule = survey.getTarget().getReshowRule();
        if (reshowRule.getMode() == 1) {
            return survey.shouldReshowAfterDismiss() || (!survey.isPaused() && !survey.isAnswered() && !survey.isCancelled() && !survey.isLastEventDismiss());
        }
        int thresholdInDays = reshowRule.getDays();

        // getShownAt is in seconds, so it is scaled to milliseconds to match currentTimeMillis.
        long firstShowingDate = survey.getShownAt() * 1000L;

        int daysDifference = daysBetween(firstShowingDate, TimeUtils.currentTimeMillis());

        boolean shouldImmediateReshow = reshowRule.getMode() == 0;

        // shouldReshowAfterDismiss wins in every mode; otherwise only mode 0 can pass, once the
        // threshold is reached.
        return survey.shouldReshowAfterDismiss() || (shouldImmediateReshow && daysDifference >= thresholdInDays);

    }

    /**
     * Truncates toward zero, so 47 hours counts as 1 day and a future shown time yields a negative
     * count.
     */
    int daysBetween(long firstShowingDate, long secondShowingDate) {
        long diffInMilliseconds = secondShowingDate - firstShowingDate;
        return (int) TimeUnit.DAYS.convert(diffInMilliseconds, TimeUnit.MILLISECONDS);
    }

    ReshowChecker() {}
}
