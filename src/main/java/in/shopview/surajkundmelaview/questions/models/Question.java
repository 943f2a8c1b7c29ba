/*
 * Holds one question with everything a list row can show: who asked it and when, its title and raw
 * data, an attachment, counts of answers and views, the accepted answer's id, and a copy of a top
 * answer with its author's id, name and image and its time. Every field is a String, counts
 * included. Identity rests only on questionId, so a question read again from the server matches
 * its older copy in a set or a list lookup.
 */
package in.shopview.surajkundmelaview.questions.models;

/**
 * A question of Questions/LIVE/2020 (questionPath is its document id); one question is one questionId.
 */
public class Question {
    private String questionId;
    /**
     * The document id, distinct from questionId; equality and hashing use questionId, not this.
     */
    private String questionPath;
    private String questionAskedImage;
    private String questionAskedTimeStamp;
    private String questionTitle;
    private String questionAskedBy;
    /**
     * Counts are text such as "3", so arithmetic needs Integer.parseInt, which throws on a null or
     * empty value.
     */
    private String questionAnswerCount;
    private String questionRawData;
    private String acceptedAnswerId;
    private String questionAskedId;
    private String attachmentUrl;
    private String questionTotalViews;
    private String questionAskedMobile;
    /**
     * The top answer's text, author and time are copied into the question, so a row can show it
     * from this object alone; these copies change only when the question itself is saved again.
     */
    private String questionTopAnswer;
    private String questionTopAnswerById;
    private String questionTopAnswerByName;
    private String questionTopAnswerByImage;
    private String questionTopAnswerTimeStamp;

    public Question() {
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionPath() {
        return questionPath;
    }

    public void setQuestionPath(String questionPath) {
        this.questionPath = questionPath;
    }

    public String getQuestionAskedImage() {
        return questionAskedImage;
    }

    public void setQuestionAskedImage(String questionAskedImage) {
        this.questionAskedImage = questionAskedImage;
    }

    public String getQuestionAskedTimeStamp() {
        return questionAskedTimeStamp;
    }

    public void setQuestionAskedTimeStamp(String questionAskedTimeStamp) {
        this.questionAskedTimeStamp = questionAskedTimeStamp;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionAskedBy() {
        return questionAskedBy;
    }

    public void setQuestionAskedBy(String questionAskedBy) {
        this.questionAskedBy = questionAskedBy;
    }

    public String getQuestionAnswerCount() {
        return questionAnswerCount;
    }

    public void setQuestionAnswerCount(String questionAnswerCount) {
        this.questionAnswerCount = questionAnswerCount;
    }

    public String getQuestionRawData() {
        return questionRawData;
    }

    public void setQuestionRawData(String questionRawData) {
        this.questionRawData = questionRawData;
    }

    public String getAcceptedAnswerId() {
        return acceptedAnswerId;
    }

    public void setAcceptedAnswerId(String acceptedAnswerId) {
        this.acceptedAnswerId = acceptedAnswerId;
    }

    public String getQuestionAskedId() {
        return questionAskedId;
    }

    public void setQuestionAskedId(String questionAskedId) {
        this.questionAskedId = questionAskedId;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getQuestionTotalViews() {
        return questionTotalViews;
    }

    public void setQuestionTotalViews(String questionTotalViews) {
        this.questionTotalViews = questionTotalViews;
    }

    public String getQuestionAskedMobile() {
        return questionAskedMobile;
    }

    public void setQuestionAskedMobile(String questionAskedMobile) {
        this.questionAskedMobile = questionAskedMobile;
    }

    public String getQuestionTopAnswer() {
        return questionTopAnswer;
    }

    public void setQuestionTopAnswer(String questionTopAnswer) {
        this.questionTopAnswer = questionTopAnswer;
    }

    public String getQuestionTopAnswerById() {
        return questionTopAnswerById;
    }

    public void setQuestionTopAnswerById(String questionTopAnswerById) {
        this.questionTopAnswerById = questionTopAnswerById;
    }

    public String getQuestionTopAnswerByName() {
        return questionTopAnswerByName;
    }

    public void setQuestionTopAnswerByName(String questionTopAnswerByName) {
        this.questionTopAnswerByName = questionTopAnswerByName;
    }

    public String getQuestionTopAnswerByImage() {
        return questionTopAnswerByImage;
    }

    public void setQuestionTopAnswerByImage(String questionTopAnswerByImage) {
        this.questionTopAnswerByImage = questionTopAnswerByImage;
    }

    public String getQuestionTopAnswerTimeStamp() {
        return questionTopAnswerTimeStamp;
    }

    public void setQuestionTopAnswerTimeStamp(String questionTopAnswerTimeStamp) {
        this.questionTopAnswerTimeStamp = questionTopAnswerTimeStamp;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or a non-Question is unequal; String.valueOf reads a null questionId as
        // "null", so two questions without ids count as equal.
        return obj instanceof Question && String.valueOf(questionId).equals(String.valueOf(((Question) obj).questionId));
    }

    @Override
    public int hashCode() {
        // Built from the same String.valueOf form as equals, so equal questions always hash alike.
        return String.valueOf(questionId).hashCode();
    }
}
