/*
 * Holds one follower entry as public fields, with setters for filling them and a getter only for
 * userId.
 */
package cn.talvizo.psychology.bean;

/**
 * One follower of the user; type 0 is a request not yet answered.
 */
public class FollowerInfo {
    public String iconUrl;
    public String name;
    public String userId;
    public int type;
    public String time;

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
