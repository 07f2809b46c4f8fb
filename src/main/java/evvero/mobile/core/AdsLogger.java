/*
 * Pairs an ad code with its load result in two public, mutable string fields.
 */
package evvero.mobile.core;

public class AdsLogger {
    public String ad_code;
    public String ad_load_result;

    public AdsLogger(){

    }

    public AdsLogger(String ad_code,String ad_load_result){
        this.ad_code = ad_code;
        this.ad_load_result = ad_load_result;
    }
}
