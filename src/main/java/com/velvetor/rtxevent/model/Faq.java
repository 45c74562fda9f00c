/*
 * Holds a question and answer. The first constructor routes it to DataModel's tips, guidelines,
 * faq, covid or security list by exact type and keeps any other type nowhere; the dated
 * constructor registers nothing.
 */
package com.velvetor.rtxevent.model;

import java.util.Date;

public class Faq {
    public String ID;
    public String question;
    public String answer;
    public String type;
    public Date date;

    public Faq(String ID, String question, String answer, String type) {
        this.ID = ID;
        this.question = question;
        this.answer = answer;
        this.type = type;
        // Each type string matches at most one branch, so an entry lands in at most one list.
        if (type.equals("tips"))
            DataModel.getInstance().addTips(this);
        if (type.equals("guidelines")) {
            DataModel.getInstance().addGuidelines(this);
        }
        if (type.equals("faq"))
            DataModel.getInstance().addFaq(this);
        if (type.equals("covid"))
            DataModel.getInstance().addCovid(this);
        if (type.equals("security"))
            DataModel.getInstance().addSecurity(this);
    }

    public Faq(String ID, String question, String answer, Date date) {
        this.ID = ID;
        this.question = question;
        this.answer = answer;
        this.date = date;
    }
}
