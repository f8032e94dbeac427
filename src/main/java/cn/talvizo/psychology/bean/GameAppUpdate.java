/*
 * Holder that carries a list of UpdateEvent objects in one public field.
 */
package cn.talvizo.psychology.bean;

import cn.talvizo.psychology.update.UpdateEvent;

import java.util.List;

public class GameAppUpdate {

    public List<UpdateEvent> mList;

}
