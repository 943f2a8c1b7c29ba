/*
 * Holds one answer to a question: its id, the id of the question it answers, the author's id, name
 * and image, a title, raw data, an attachment url, a count and a time stamp, all as strings.
 * Identity rests only on answerId, so the same answer read twice compares equal and hashes alike
 * even when its other fields changed in between.
 */
package in.shopview.surajkundmelaview.questions.models;

/**
 * An answer of Answers_2020/LIVE/<question document id> (answerPath is its document id); one answer is one answerId.
 */
public class Answer {
    private String answerId;
    private String questionId;
    /**
     * The time stamp and the count are strings, so any arithmetic or ordering on them needs
     * parsing first.
     */
    private String timeStamp;
    private String answerByImage;
    /**
     * The stored key follows the getter and setter, annswerByName, spelled as it stands.
     */
    private String annswerByName;
    private String answerTitle;
    private String questionAnswerCount;
    private String rawData;
    private String answerPath;
    private String attachmentUrl;
    private String answerById;

    public Answer() {
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getAnswerByImage() {
        return answerByImage;
    }

    public void setAnswerByImage(String answerByImage) {
        this.answerByImage = answerByImage;
    }

    public String getAnnswerByName() {
        return annswerByName;
    }

    public void setAnnswerByName(String annswerByName) {
        this.annswerByName = annswerByName;
    }

    public String getAnswerTitle() {
        return answerTitle;
    }

    public void setAnswerTitle(String answerTitle) {
        this.answerTitle = answerTitle;
    }

    public String getQuestionAnswerCount() {
        return questionAnswerCount;
    }

    public void setQuestionAnswerCount(String questionAnswerCount) {
        this.questionAnswerCount = questionAnswerCount;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getAnswerPath() {
        return answerPath;
    }

    public void setAnswerPath(String answerPath) {
        this.answerPath = answerPath;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getAnswerById() {
        return answerById;
    }

    public void setAnswerById(String answerById) {
        this.answerById = answerById;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or a non-Answer is unequal; String.valueOf makes a null answerId read as
        // "null", so two answers without ids match.
        return obj instanceof Answer && String.valueOf(answerId).equals(String.valueOf(((Answer) obj).answerId));
    }

    @Override
    public int hashCode() {
        // Built from the same String.valueOf form as equals, so equal answers always share a hash
        // code.
        return String.valueOf(answerId).hashCode();
    }
}
