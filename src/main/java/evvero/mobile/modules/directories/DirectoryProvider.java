/*
 * Loads a two-level directory tree for each country code from BusinessFinderYellowBarService and
 * caches it in a shared static map. getDirectories answers from the cache unless a refresh is
 * forced. Otherwise it starts an async request for the root entries. When that request completes,
 * a background task requests each root's children, stores the finished tree and passes it to the
 * caller's completion.
 */
package evvero.mobile.modules.directories;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import evvero.mobile.core.service.HttpServiceCompletion;
import evvero.mobile.core.service.HttpServiceListener;
import evvero.mobile.modules.businessfinder.service.BusinessFinderYellowBarService;
import evvero.mobile.modules.businessfinder.service.BusinessFinderYellowBarServiceInput;
import evvero.mobile.modules.businessfinder.service.BusinessFinderYellowBarServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class DirectoryProvider
{
    public interface GetDirectoriesCompletion
    {
        public void finished(ArrayList<SdDirectory> results);
    }

    /**
     * Keyed by country code. Both the read and the write in getDirectories synchronize on this map
     * itself.
     */
    protected static HashMap<String, ArrayList<SdDirectory>> cached = new HashMap<String, ArrayList<SdDirectory>>();

    /**
     * Returns null when the cached list was delivered; the completion has then already run on the
     * caller's thread. Otherwise it returns the started root request, and the completion later
     * runs on the AsyncTask's background thread.
     */
    public static BusinessFinderYellowBarService getDirectories(
            final String countryCode,
            boolean forceRefresh,
            final GetDirectoriesCompletion completion)
    {
        ArrayList<SdDirectory> cachedData;
        synchronized (DirectoryProvider.cached)
        {
            cachedData = DirectoryProvider.cached.get(countryCode);
        }

        if (cachedData != null && !forceRefresh)
        {
            if (completion != null)
            {
                completion.finished(cachedData);
            }

            return null;
        }

        // The second argument is 0 here and a child's id further down, so this request fetches the
        // root entries.
        BusinessFinderYellowBarServiceInput input = new BusinessFinderYellowBarServiceInput(countryCode, 0);
        BusinessFinderYellowBarService service = new BusinessFinderYellowBarService(input);
        service.executeAsync(new HttpServiceCompletion<SDHttpServiceOutput<BusinessFinderYellowBarServiceOutput>>()
        {
            @Override
            public void onCompletion(HttpServiceListener<SDHttpServiceOutput<BusinessFinderYellowBarServiceOutput>> request, final SDHttpServiceOutput<BusinessFinderYellowBarServiceOutput> output)
            {
                // execute() below returns its output directly, so each child request is made on
                // this task's background thread.
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... voids)
                    {
                        ArrayList<SdDirectory> directories = new ArrayList<SdDirectory>();

                        if (output != null)
                        {
                            // Children are fetched one root at a time, so 5 roots cost 6 requests
                            // in all. Only two levels are built; no grandchildren are requested. A
                            // failed child request still adds the root, with an empty childs list.
                            for (BusinessFinderYellowBarServiceOutput child : output.childs)
                            {
                                SdDirectory directory = new SdDirectory(child);

                                BusinessFinderYellowBarServiceInput input = new BusinessFinderYellowBarServiceInput(countryCode, child.id);
                                BusinessFinderYellowBarService service = new BusinessFinderYellowBarService(input);
                                SDHttpServiceOutput<BusinessFinderYellowBarServiceOutput> httpServiceOutput = service.execute();

                                if (httpServiceOutput != null)
                                {
                                    for (BusinessFinderYellowBarServiceOutput c : httpServiceOutput.childs)
                                    {
                                        SdDirectory cdir = new SdDirectory(c);
                                        directory.childs.add(cdir);
                                    }
                                }

                                directories.add(directory);
                            }

                            // The cache is written only when the root request produced output, so
                            // a failed load is tried again on the next call, while the completion
                            // still receives an empty list.
                            synchronized (DirectoryProvider.cached)
                            {
                                DirectoryProvider.cached.put(countryCode, directories);
                            }
                        }

                        if (completion != null)
                        {
                            completion.finished(directories);
                        }

                        return null;
                    }
                }.execute();
            }
        });

        return service;
    }
}
