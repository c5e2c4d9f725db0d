/*
 * Saves a map of simple values into a named SharedPreferences file and reads a whole file back as
 * a map. It reaches the files through the Context given at construction.
 */
package dick.example.com.view.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class FileCacheService {
    private Context context;
    public FileCacheService(Context context) {
        this.context = context;
    }

    /*共享参数保存Map类型的参数*/
    public boolean saveSharePreference(String name,Map<String,Object> data){
        SharedPreferences sp=context.getSharedPreferences(name,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();

        // Only Boolean, Integer, Float, Long and String values are written; other types and null
        // match no branch and are skipped, and a null map throws here.
        for(Map.Entry<String,Object> entry:data.entrySet()
        ) {
            String objectName=entry.getKey();
            Object value=entry.getValue();
            if(value instanceof Boolean){
                Boolean objectValue=(boolean)value;
                editor.putBoolean(objectName,objectValue) ;
            }else if(value instanceof Integer){
                Integer objectValue=(Integer)value;
                editor.putInt(objectName,objectValue) ;
            }else if(value instanceof Float){
                Float objectValue=(Float)value;
                editor.putFloat(objectName,objectValue) ;
            }else if(value instanceof Long){
                Long objectValue=(Long)value;
                editor.putLong(objectName,objectValue) ;
            }else if(value instanceof String){
                String objectValue=(String)value;
                editor.putString(objectName,objectValue) ;
            }
        }

        // Nothing is cleared first, so keys absent from data keep old values; commit writes
        // synchronously and returns false on failure.
        return editor.commit();
    }

    /*获取共享参数，返回Map参数*/
    public Map<String,?> getSharePreference(String name){
        SharedPreferences sp=context.getSharedPreferences(name,Context.MODE_PRIVATE);
        // Returns every stored key, or an empty map when the file holds nothing.
        return sp.getAll();
    }
}
