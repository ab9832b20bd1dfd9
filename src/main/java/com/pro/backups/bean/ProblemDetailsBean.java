/*
 * Holds one question's details: data carries the title and the answer as strings, with no id, so
 * nothing here links it back to a list entry.
 */
package com.pro.backups.bean;

/**
 * 常见问题详情（getProblemDetail）
 */
public class ProblemDetailsBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String title;
        /**
         * Raw text; no markup handling or trimming happens in this class.
         */
        private String answer;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

    }

}
