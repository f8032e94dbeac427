/*
 * Value holder for one music file's name, type string and id. MusicControl removes duplicates by
 * name and groups by type, and toString supplies its log lines.
 */
package cn.talvizo.psychology.mind.music;

public class MusicFile {
    private  String name;
    private  String type;
    private int fileId;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public MusicFile() {
    }

    public MusicFile(String name, String type,int id) {
        this.name = name;
        this.type = type;
        this.fileId = id;
    }

    @Override
    public String toString() {
        return "name : " + name + " , type : " + type + " , fileId : " + fileId;
    }
}
