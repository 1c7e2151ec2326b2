/*
 * Plain data holder for an AI interview report, with getter and setter pairs and no checks or
 * defaults. The ids are boxed Long and the score is a BigDecimal, so any value never set stays
 * null.
 */
package kd.tsc.recru.common.dto.report;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * AI面试报告（报告自定义控件数据）
 */
public class InterviewReport {

    private Long interviewId;
    private Long candidateId;
    private String candidateName;
    private String positionName;
    private BigDecimal score;
    private String evaluation;
    /** 题目及回答：question、answer */
    private List<Map<String, String>> questions;

    public Long getInterviewId() {
        return interviewId;
    }

    public void setInterviewId(Long interviewId) {
        this.interviewId = interviewId;
    }

    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public String getCandidateName() {
        return candidateName;
    }

    public void setCandidateName(String candidateName) {
        this.candidateName = candidateName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public BigDecimal getScore() {
        return score;
    }

    public void setScore(BigDecimal score) {
        this.score = score;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public List<Map<String, String>> getQuestions() {
        return questions;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to it show
     * in the report.
     */
    public void setQuestions(List<Map<String, String>> questions) {
        this.questions = questions;
    }
}
