package evvero.mobile.modules.photopreview.service;

/**
 * Fetches the photos of one business location.
 */
public class BusinessImageListService extends ImageListService<BusinessImageListServiceOutput> {

    public BusinessImageListService(BusinessImageListServiceInput serviceInput) {
        super(serviceInput, BusinessImageListServiceOutput.class);
    }
}
