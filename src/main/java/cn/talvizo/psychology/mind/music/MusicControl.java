/*
 * Caches music files that a native call returns per numeric type, grouped by each file's type
 * string. getMusicOfType fills the cache on first use: it fetches, drops repeated names and groups
 * the rest. getMusicSubTypes and getMusicList read the groups, and clearMusics empties the cache
 * so the next lookup fetches again. Play-list and playback calls go straight to native methods.
 */
package cn.talvizo.psychology.mind.music;

import android.util.Log;

import cn.talvizo.psychology.mind.Exception.EngineMusicException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class MusicControl {
    private static final String TAG = "MusicControl";

    public static final  int MUSIC_TYPE_MUSIC = 0;
    public static final  int MUSIC_TYPE_BACKGROUND = 1;
    public static final  int MUSIC_TYPE_OPENING = 2;

    public static final int MUSIC_PLAY_INDEX_SEQUENCY = 0;
    public static final int MUSIC_PLAY_INDEX_SHUFFLE = 1;
    public static final int MUSIC_PLAY_INDEX_LOOP = 2;

    private int mindHandle;

    /**
     * Maps a numeric music type to its groups. Each group is keyed by the files' type string and
     * holds the files in fetch order.
     */
    private Hashtable<Integer, Hashtable<String, ArrayList<MusicFile>>> musics = new Hashtable<Integer, Hashtable<String, ArrayList<MusicFile>>>();

    /**
     * Static, so clearing it in clearMusics affects every instance.
     */
    private static MusicFile[] musicList = null;

    public MusicControl(int mindHandle){
        this.mindHandle = mindHandle;
    }

    public Hashtable<Integer, Hashtable<String, ArrayList<MusicFile>>> getMusics() {
        return musics;
    }


    /**
     * Groups files by getType and keeps input order within each group; for example, files of types
     * A, B, A give A with the first and third files and B with the second.
     */
    private Hashtable<String, ArrayList<MusicFile>> classifyMusics(MusicFile[] musicFiles){
        Hashtable<String, ArrayList<MusicFile>> classes = new Hashtable<String, ArrayList<MusicFile>>();
        for(int i = 0; i < musicFiles.length; i++){


            MusicFile mf = musicFiles[i];
          ArrayList<MusicFile> mfs  = classes.get(mf.getType());
          if(mfs == null){
              mfs = new ArrayList<MusicFile>();
              classes.put(mf.getType(), mfs);
          }
            mfs.add(mf);
            Log.w("LEON","classifyMusics: --->  add File  : " + mf);

        }
        return classes;
    }

    public String[] getMusicSubTypes(int type){
        Hashtable<String, ArrayList<MusicFile>> classes = getMusicOfType(type);
       // Subtype names come back in Hashtable key order, which does not follow fetch order.
       return classes.keySet().toArray(new String[0]) ;
    }

    /**
     * Keeps the first file of each name and drops later ones even when their type differs; for
     * example, x/A, y/A, x/B becomes x/A, y/A. Each file is compared with every kept one, so the
     * cost grows with the square of the count.
     */
    private MusicFile[] filterSame(MusicFile[] musicFiles){
        Log.e("MusicControl","getMusicOfType: ---> before files.length : " + musicFiles.length + " ; files : " + musicFiles.toString());
        List<MusicFile> list = new ArrayList<MusicFile>();
        for (MusicFile mf: musicFiles
                ) {
            if(list.size() == 0 ){
                list.add(mf);
                continue;
            }
            boolean same = false;
            for (MusicFile tmp: list
                 ) {
                if(tmp.getName().equals(mf.getName())){
                    same = true;
                    break;
                }
            }

            if(!same){
                list.add(mf);
            }
        }
        MusicFile[] nmusicFiles = list.toArray(new MusicFile[list.size()]);
        Log.e("MusicControl","getMusicOfType: ---> after files.length : " + nmusicFiles.length + " ; files : " + nmusicFiles.toString());

        return nmusicFiles;
    }

    private Hashtable<String, ArrayList<MusicFile>> getMusicOfType(int type){

        Hashtable<String, ArrayList<MusicFile>> mf = musics.get(type);

        // An empty group table counts as a miss, so a type that fetched nothing is fetched again
        // on the next call.
        if(mf == null || mf.size() == 0){
            Log.d("MusicControl",
                    "initMind:[D]:getMusicOfType mindHandle:" + mindHandle
                    );
            MusicFile[] musicFiles = this.getMusicOfType0(type);


            Log.d("MusicControl",
                    "initMind:[D]:getMusicOfType MusicFile[]:" + Arrays.toString(musicFiles)
            );

            if(musicFiles != null && musicFiles.length != 0){
                musicFiles = filterSame(musicFiles);
            }else{
                Log.w("XADAX.MusicControl","Warning getMusicOfType:type " + type);
                // A null result becomes an empty array, so classifyMusics always gets an array and
                // an empty table is cached.
                if(musicFiles == null){
                    musicFiles = new MusicFile[0];
                }
            }

            mf = classifyMusics(musicFiles);
            Log.d("MusicControl",
                    "initMind:[D]:getMusicOfType musicOfType:" + mf.size()
            );
            musics.put(type,mf);

        }
        return mf;
    }


    public String[] getMusicList(int type,String typeName){
        Hashtable<String, ArrayList<MusicFile>> mf = musics.get(type);

        // Only a null entry triggers a fetch here. A cached empty table is used as is and yields
        // null.
        if(mf == null){
            mf = getMusicOfType(type);
        }

        ArrayList<MusicFile> mfs = mf.get(typeName);
        // Stays null when typeName is not a group of this type.
        String[] ret = null;
        if(mfs != null){
            ret = new String[mfs.size()];
            for(int i = 0; i < mfs.size(); i++){
                MusicFile mfl = mfs.get(i);
                ret[i] = mfl.getName();
            }
        }

        return ret;
    }

    public void clearMusics(){
        this.musics.clear();
        this.musicList = null;
    }

    public String[] getPlayList(int index){
        // One entry per line of the native string; String.split drops trailing empty entries.
        return this.getPlayList0(index).split("\n");
    }

    private native String getPlayList0(int index);

    public native int setMusic(String name, int markType);

    public native  int getMode(int index);

    public native int pauseMusic();

    public native int setMusicList(int playMode,String musicNames,int id) throws EngineMusicException;

    private native MusicFile[] getMusicOfType0(int type);


}
