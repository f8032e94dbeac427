/*
 * Keeps a fixed table from numeric resource type to the files that type needs, plus the data
 * directory each obb file maps to. getResourceList checks those files in the obb directory (types
 * 1–3) or in the mind directory under the base URL (types 4–5) and returns the absent ones.
 * deleteResources removes the named files, their .tmp siblings and any mapped data directory. The
 * active category set is kept separately behind synchronized accessors.
 */
package cn.talvizo.psychology.utils.download;

import android.content.Context;
import android.util.Log;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ResourceUtils {

    /**
     * Types 4 and 5 both list bj.pk, so removing it by name affects both.
     */
    public static HashMap<Integer,String[]> resourceFilesByType = new HashMap<>();
    public static HashMap<String,String> dataDirByObbFile = new HashMap<>();
    public static Set<Integer> activeCategories = new CopyOnWriteArraySet<>();

    static {
        resourceFilesByType.put(1,new String[]{"game_yoga.obb"});
        resourceFilesByType.put(2,new String[]{"game_bee.obb"});
        resourceFilesByType.put(3,new String[]{"game_hehua.obb"});
        resourceFilesByType.put(4,new String[]{"bj.pk","sleep_v.pk","sleep_m.pk"});
        resourceFilesByType.put(5,new String[]{"bj.pk","study_v.pk","study_m.pk"});

        dataDirByObbFile.put("game_yoga.obb","YOGA");
        dataDirByObbFile.put("game_bee.obb","Sleepbee");
        dataDirByObbFile.put("game_hehua.obb","HEHUA");

    }

    /**
     * Types 6 and 7 go to the obb branch but have no table entry, so they yield an empty list, as
     * do a null obb path and any unknown type. Example: type 4 with only bj.pk present in the mind
     * directory returns [sleep_v.pk, sleep_m.pk].
     */
    public static List<String> getResourceList(Context context, int type){
        switch (type){
            // resources kept in the obb directory
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
                String dirPath = FileUtils.getObbDirPath(context);
                if(dirPath != null)
                    return findMissingResources(dirPath,type);
                break;
            // resources kept in the mind directory
            case 4:
            case 5:
                String mindDir = TalvizoContext.getInstance().getBaseUrl() + "mind/";
                return findMissingResources(mindDir,type);
            default:
                break;
        }
        return new ArrayList<String>();
    }


    /**
     * Stores the caller's set itself, not a copy, so later changes the caller makes show through
     * getActiveCategories.
     */
    public static synchronized void setActiveCategories(Set<Integer> categories){
        activeCategories = categories;
    }

    public static synchronized Set<Integer> getActiveCategories(){
        return activeCategories;
    }

    public static boolean deleteResources(Context context, List<String> notNeedFiles){
        boolean success = true;
        // A null list or a null obb directory counts as success, since nothing is attempted.
        if(notNeedFiles == null) return success;
        String dir = FileUtils.getObbDirPath(context);
        if(dir == null) return success;
        for(String name : notNeedFiles){
            if (name != null && name.equals("psychology_jyb.apk")){
                continue; //the apk is never deleted here
            }
            File gameFile = new File(dir,name);
            // success turns false only when a file or its .tmp sibling exists but cannot be
            // deleted; the data-directory result is not checked.
            if(gameFile.exists()){
                if(!gameFile.delete()){
                    success = false;
                }
            }
            File tmpFile = new File(dir,name+".tmp");
            if(tmpFile.exists()){
                Log.i("ResourceUtils","deleteGameFiles: ---> temp file exist : " + tmpFile.exists());
                if(!tmpFile.delete()){ //delete failed
                    Log.i("ResourceUtils","deleteGameFiles: ---> delete temp file fail");
                    success = false;
                }
            }

            if(!dataDirByObbFile.containsKey(name)) continue; //only obb files have a data directory
            File dataDir = new File(dir,dataDirByObbFile.get(name));
            if(dataDir.exists()) {
                deleteRecursive(dataDir);
            }

        }
        return success;
    }
    /**
     * Works depth first, deleting children before their directory. The first failure stops the
     * walk and returns false, leaving the remaining entries in place.
     */
    private static boolean deleteRecursive(File file){
        if (file.isDirectory()){
            String[] files = file.list();
            for (int i = 0 ; i < files.length ; i ++){
                boolean deleteResult = deleteRecursive(new File(file,files[i]));
                if (!deleteResult){
                    return false;
                }
            }
        }
        return file.delete();
    }

    private static List<String> findMissingResources(String dirPath,int resourceType){
        List<String> missingFiles = new ArrayList<String>();
        String[] neededFiles = resourceFilesByType.get(resourceType);
        if(neededFiles == null) return Collections.emptyList();
        for(String file : neededFiles){
            // Names are appended to dirPath with no separator added, so dirPath must already end
            // with one.
            if(!FileUtils.fileExists(dirPath + file)) {
                Log.d("ResourceUtils", "initMind:[D]:isResourceExist :" +  dirPath + file);
                missingFiles.add(file);
            }
        }
        return missingFiles;
    }
}
