/*
 * Mirrors the questionnaire JSON for Gson: a list of questions, each with its own list of options,
 * plus an array of sample photo addresses. There is no constructor and no setters, so Gson fills
 * the fields by their names, and renaming a field breaks that mapping.
 */
package com.o2o.hkday.model;

import java.util.List;

/**
 * The Towngas questionnaire of a vendor, as Gson reads it: the questions with their options, and
 * the addresses of the sample photos.
 */
public class TownGasQuestion {
    /**
     * Left null when the JSON has no such key, because Gson does not set missing fields.
     */
    private List<QuestionsEntity> questions;
    private String[] sample_image;

    public List<QuestionsEntity> getQuestions() {
        return questions;
    }

    public String[] getSample_image() {
        return sample_image;
    }

    public static class QuestionsEntity {
        private String question_id;
        private String vendor_id;
        private String name;
        /**
         * The choices of one question, read from the nested JSON array under the key "option".
         */
        private List<OptionEntity> option;

        public String getQuestion_id() {
            return question_id;
        }

        public String getVendor_id() {
            return vendor_id;
        }

        public String getName() {
            return name;
        }

        public List<OptionEntity> getOption() {
            return option;
        }

        public static class OptionEntity {
            private String question_option_value_id;
            private String option_name;

            public String getQuestion_option_value_id() {
                return question_option_value_id;
            }

            public String getOption_name() {
                return option_name;
            }
        }
    }
}
