package evvero.mobile.modules.share.service;

import evvero.mobile.service.SDHttpService;

/**
 * An HTTP request whose response is parsed into ShareSmsLinkServiceOutput.
 */
public class ShareSmsLinkService extends SDHttpService<ShareSmsLinkServiceOutput> {
    public ShareSmsLinkService(ShareSmsLinkServiceInput input) {
        super(input, ShareSmsLinkServiceOutput.class);
    }
}
