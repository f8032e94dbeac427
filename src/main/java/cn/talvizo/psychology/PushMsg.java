/*
 * Holds one stored push message as plain fields, which PushMsgDao copies to and from the PUSH_MSG
 * table columns. Every field is a boxed type, so a NULL column reads back as null. id stays null
 * until an insert, when the DAO writes the new row id into it.
 */
package cn.talvizo.psychology;

/**
 * Entity mapped to table PUSH_MSG.
 */
public class PushMsg {

    private Long id;
    private String title;
    private String ticker;
    private String body;
    private String msgId;
    private Long time;

    public PushMsg() {
    }

    /**
     * Arguments follow the column order that PushMsgDao.readEntity reads, with id first and time
     * last.
     */
    public PushMsg(Long id, String title, String ticker, String body, String msgId, Long time) {
        this.id = id;
        this.title = title;
        this.ticker = ticker;
        this.body = body;
        this.msgId = msgId;
        this.time = time;
    }

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTicker() {
        return ticker;
    }

    public final void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final Long getTime() {
        return time;
    }

    public final void setTime(Long time) {
        this.time = time;
    }

}
