/*
 * Wraps the chope list request in an SDHttpService that parses into BusinessChopeServiceOutput.
 * Each constructor supplies an anonymous input whose getURL asks URLFactory for the list URL.
 */
package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class BusinessChopeService extends SDHttpService<BusinessChopeServiceOutput> {
    public BusinessChopeService(String method, String param) {
        // The method-and-param constructor passes true to createURLChopeList, and the no-argument
        // constructor below passes false, so the two build different list URLs.
        super(new SDHttpServiceInput() {
            @Override
            public String getURL() {
                return URLFactory.createURLChopeList(true);
            }
        }, method, param, BusinessChopeServiceOutput.class);
    }

    public BusinessChopeService() {
        super(new SDHttpServiceInput() {
            @Override
            public String getURL() {
                return URLFactory.createURLChopeList(false);
            }
        }, BusinessChopeServiceOutput.class);
    }
}
