package evvero.mobile.modules.search.service;

import evvero.mobile.service.SDHttpService;

/**
 * Type-ahead search: fetches SearchServiceInput's URL (search/list) and parses each record into a
 * SearchServiceOutput.
 */
public class SearchService extends SDHttpService<SearchServiceOutput> {

    public SearchService(SearchServiceInput serviceInput) {
        super(serviceInput, SearchServiceOutput.class);
    }

}
