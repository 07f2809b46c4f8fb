/*
 * Collects string key/value pairs into a map through chained add calls; build returns the same map
 * instance the builder holds, so add calls made after build still change that map.
 */
package evvero.mobile.core;

import java.util.HashMap;

public class SDStoryParam {
    HashMap<String,String> content = new HashMap<>();

    public SDStoryParam add(String name, String value){
        content.put(name, value);
        return this;
    }

    public static SDStoryParam create(String name, String value){
        SDStoryParam param = new SDStoryParam();
        param.add(name, value);
        return param;
    }

    public HashMap<String,String> build(){
        return content;
    }

    public static HashMap<String, String> getDefaultParam(){

        return null;
    }
}
