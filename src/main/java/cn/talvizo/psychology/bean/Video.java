/*
 * Serializable value object for one video entry, with a getter and setter for each of its thirteen
 * fields; all are strings except type, a list of strings.
 */
package cn.talvizo.psychology.bean;

import java.io.Serializable;
import java.util.List;

/**
 * With no serialVersionUID declared, Java derives one from the class shape, so adding, removing or
 * renaming fields changes it and previously serialized copies no longer load.
 */
public class Video implements Serializable {

    private String img_url;
    private String id;
    private String slogan;
    private String name;
    private String video_id;
    private String director;
    private String introduction;
    private String starring;
    /**
     * Counts are kept as text, so callers must parse them before any arithmetic.
     */
    private String praise_cnt;
    private String click_cnt;
    private List<String> type;
    /**
     * The start and end times are plain strings; no format is checked here.
     */
    private String time_began;
    private String time_end;

    public String getTime_began() {
        return time_began;
    }

    public void setTime_began(String time_began) {
        this.time_began = time_began;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setStarring(String starring) {
        this.starring = starring;
    }

    public void setPraise_cnt(String praise_cnt) {
        this.praise_cnt = praise_cnt;
    }

    public void setClick_cnt(String click_cnt) {
        this.click_cnt = click_cnt;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getType.
     */
    public void setType(List<String> type) {
        this.type = type;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getId() {
        return id;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getName() {
        return name;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getDirector() {
        return director;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getStarring() {
        return starring;
    }

    public String getPraise_cnt() {
        return praise_cnt;
    }

    public String getClick_cnt() {
        return click_cnt;
    }

    /**
     * Returns the stored list itself, not a copy; on a new instance it is null until setType is
     * called.
     */
    public List<String> getType() {
        return type;
    }
}
