/*
 * Carries the fields of one tip post and hands them, with the inherited countryCode and
 * apiVersion, to URLFactory.createURLPostTips when getURL is called.
 */
package evvero.mobile.modules.tips.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class PostTipsServiceInput extends SDHttpServiceInput {

    public String dataID;
    public String message;
    public String uid;
    public String imageURL;
    public int dataType;

    /**
     * Leaves every field at its Java default, so until they are assigned getURL passes null
     * strings and a zero dataType.
     */
    public PostTipsServiceInput() {
        super();
    }

    public PostTipsServiceInput(String countryCode, String dataID, String message, String uid, String imageURL, int dataType) {
        super(countryCode);
        this.dataType = dataType;
        this.dataID = dataID;
        this.message = message;
        this.uid = uid;
        this.imageURL = imageURL;
    } /* constructor */

    public String getURL() {
        return URLFactory.createURLPostTips(
                this.countryCode,
                dataID,
                message,
                uid,
                imageURL,
                dataType,
                this.apiVersion
        );
    }
}
