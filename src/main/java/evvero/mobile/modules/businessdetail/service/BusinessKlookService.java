/*
 * Wraps the Klook list request in an SDHttpService that parses into BusinessKlookServiceOutput.
 * Each constructor supplies an anonymous input whose getURL asks URLFactory for the list URL.
 */
package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class BusinessKlookService extends SDHttpService<BusinessKlookServiceOutput> {
    public BusinessKlookService(String method, String param) {
        // This constructor passes true to createURLKlookList and forwards method and param, while
        // the no-argument one passes false.
        super(new SDHttpServiceInput() {
            @Override
            public String getURL() {
                return URLFactory.createURLKlookList(true);
            }
        }, method, param, BusinessKlookServiceOutput.class);
    }

    public BusinessKlookService() {
        super(new SDHttpServiceInput() {
            @Override
            public String getURL() {
                return URLFactory.createURLKlookList(false);
            }
        }, BusinessKlookServiceOutput.class);
    }
}
