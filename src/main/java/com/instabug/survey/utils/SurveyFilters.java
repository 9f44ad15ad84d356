package com.instabug.survey.utils;

import com.instabug.library.util.filters.Filter;

import java.util.ArrayList;

public abstract class SurveyFilters {

    public static Filter createFilter() {
        // Keeps only items whose getSurvey() passes ReshowPolicy.shouldReshow, in their original order, returning a new
        // list and leaving the input unchanged.
        return new Filter() {
            @Override
            public Object apply(Object param) {
                return filter((ArrayList) param);
            }

            private boolean isIncluded(com.instabug.survey.common.models.SurveyEntry item) {
                return ReshowPolicy.shouldReshow(item.getSurvey());
            }

            public ArrayList filter(ArrayList array) {
                ArrayList result = new ArrayList();
                for (int index = 0; index < array.size(); index++) {
                    // Every element must be a com.instabug.survey.common.models.SurveyEntry, or the cast
                    // throws.
                    com.instabug.survey.common.models.SurveyEntry currentItem = (com.instabug.survey.common.models.SurveyEntry) array.get(index);
                    if (isIncluded(currentItem)) {
                        result.add(currentItem);
                    }
                }
                return result;
            }
        };

    }

}
