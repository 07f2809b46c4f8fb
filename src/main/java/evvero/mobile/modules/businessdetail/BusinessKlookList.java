/*
 * Keeps two static lists, each read from a per-day cache file or downloaded from a service, and
 * answers lookups by business ID and branch ID against them. Each cache file name is a fixed
 * prefix plus today's date, so a file written on an earlier day is never found and a download
 * follows. PreList loads one list ahead of time; GetList and GetURLChope reread the cache and, on
 * a miss, start a download whose success rewrites the file and calls GetList again. Lookups return
 * right away, so a call made before the download finishes gets 0 or null.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import evvero.mobile.modules.businessdetail.service.BusinessChopeService;
import evvero.mobile.modules.businessdetail.service.BusinessChopeServiceOutput;
import evvero.mobile.modules.businessdetail.service.BusinessKlookService;
import evvero.mobile.modules.businessdetail.service.BusinessKlookServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class BusinessKlookList {
    public static String TAG = "chope";
    /**
     * Reading the cache file replaces this field with a new list object, so a reference taken
     * earlier still points at the old list.
     */
    public static List<BusinessKlookServiceOutput> KlookList = new ArrayList<BusinessKlookServiceOutput>();
    public static List<BusinessChopeServiceOutput> ChopeList = new ArrayList<BusinessChopeServiceOutput>();

    /**
     * One guard shared by WriteList and WriteListChope: while either download is running, a call
     * to either method returns early.
     */
    public static boolean updating = false;
    public static String getFilename() {
        // Formats the local date as eight digits, year then month then day, so the cache name
        // changes at local midnight.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        return dateFormat.format(date);
    }
    public static void PreList(Context context, int type) // type = 1 for klook, otherwise chope

    {


        if(type == 1)
        {
            // A cache hit has already loaded the list, so no download is needed.
            if (readList(context))
            {
                return;
            }else
            {
                Log.d(TAG, "klook list cache file not found for today, get latest list now!");
                // Emptied before downloading so that addAll in the callback does not add to
                // entries left over from earlier.
                KlookList.clear();

            }
        }else
        {
            if(readListChope(context))
                return;
            else
            {
                Log.d(TAG, "chope list cache file not found for today, get latest list now!");
                ChopeList.clear();
            }
        }

        //download

        if(type == 1)
        {
            BusinessKlookService klookService = new BusinessKlookService(){
                @Override
                public void onSuccess(SDHttpServiceOutput<BusinessKlookServiceOutput> output) {
                    super.onSuccess(output);
                    Log.d(TAG, "Got klook list from server: " + output.childs.size());

                    KlookList.addAll(output.childs);

                    // Saving under today's name lets later calls on the same day read the file
                    // instead of downloading.
                    writeList(context, KlookList);
                }

                @Override
                public void onFailed(Exception e) {
                    Log.d(TAG, "Failed getting klook list from server!");
                    super.onFailed(e);
                }
            };
            klookService.executeAsync();
        }
        else
        {
            BusinessChopeService chopeService = new BusinessChopeService(){
                @Override
                public void onSuccess(SDHttpServiceOutput<BusinessChopeServiceOutput> output) {
                    super.onSuccess(output);
                    Log.d(TAG, "Got chope list from server: " + output.childs.size());

                    ChopeList.addAll(output.childs);

                    writeListChope(context, ChopeList);
                }

                @Override
                public void onFailed(Exception e) {
                    Log.d(TAG, "Failed getting chope list from server!");
                    super.onFailed(e);
                }
            };
            chopeService.executeAsync();
        }

    }
    public static void WriteList(Context context, final int cid)
    {
        //delete the old one

        KlookList.clear();

        // The guard is checked after the list has been cleared, so an early return still leaves
        // KlookList empty.
        if (updating)
            return;

        // Reset by both the success callback and the failure callback.
        updating = true;

        BusinessKlookService klookService = new BusinessKlookService(){
            @Override
            public void onSuccess(SDHttpServiceOutput<BusinessKlookServiceOutput> output) {
                super.onSuccess(output);

                KlookList.addAll(output.childs);

                writeList(context, KlookList);

                updating = false;
                // By now today's klook file exists, so GetList moves on to the chope file and
                // starts the chope download if that file is missing; this fetches the two lists
                // one after the other. The return value is discarded.
                GetList(context, cid);
            }

            @Override
            public void onFailed(Exception e) {
                updating = false;
                super.onFailed(e);
            }
        };
        klookService.executeAsync();
    }

    public static void WriteListChope(Context context, final int cid)
    {
        //delete the old one

        ChopeList.clear();

        if (updating)
            return;

        updating = true;

        // Same pattern as WriteList, applied to the chope list and its cache file.
        BusinessChopeService chopeService = new BusinessChopeService(){
            @Override
            public void onSuccess(SDHttpServiceOutput<BusinessChopeServiceOutput> output) {
                super.onSuccess(output);
                Log.d(TAG, "Got chope list from server: " + output.childs.size());

                ChopeList.addAll(output.childs);

                writeListChope(context, ChopeList);

                updating = false;

                // Always calls the one-company overload, even when the download was started from
                // GetList(context, cID, bID) or GetURLChope.
                GetList(context, cid);
            }

            @Override
            public void onFailed(Exception e) {
                Log.d(TAG, "Failed getting chope list from server!");
                updating = false;
                super.onFailed(e);
            }
        };
        chopeService.executeAsync();
    }
    /**
     * Writes the whole list with Java object serialization, so the list and its elements must be
     * Serializable. IO errors are printed and otherwise ignored, and a later call with no readable
     * file for today downloads again.
     */
    private static void writeList(Context context, List<BusinessKlookServiceOutput> list) {
        try {
            FileOutputStream fos = context.openFileOutput("klooklist" + getFilename(), Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(list);
                os.close();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeListChope(Context context, List<BusinessChopeServiceOutput> list) {
        try {
            FileOutputStream fos = context.openFileOutput("chopelist" + getFilename(), Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(list);
                os.close();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the branch ID of a chope entry whose business ID and branch ID both match, otherwise
     * 0. A cache miss starts a download and returns 0 at once. For example, with an entry of
     * business 12 and branch 3, GetList(context, 12, 3) returns 3; a matching branch ID of 0 looks
     * the same as not found.
     */
    public static int GetList(Context context, int cID, int bID)
    {
        if(!readListChope(context)) //cannot read list from file
        {
            WriteListChope(context, cID); //write ChopeList
        }
        else
        {
            Log.d(TAG, "ChopeList: " + ChopeList.size());
            if(ChopeList != null)
            {
                for (BusinessChopeServiceOutput data: ChopeList) {
                    if(data.business_id == cID && data.branch_id == bID){
                        Log.d(TAG, "Found company ID (Chope): " + cID + ", branch ID: " + bID);
                        return data.branch_id;
                    }
                }
            }

        }
        return 0;
    }
    /**
     * Returns 2 when the company is in the chope list, 1 when it is only in the klook list, and 0
     * otherwise or when either cache file is missing. The chope list is checked first, so a
     * company in both lists gives 2.
     */
    public static int GetList(Context context, int cID)
    {
        if(!readList(context)) //cannot read list from file
        {
            WriteList(context, cID); //write KlookList
        }
        else
        {
            // Reached only after the klook cache loaded, so a non-zero answer needs both of
            // today's files.
            if(!readListChope(context)) //cannot read list from file
            {
                WriteListChope(context, cID); //write ChopeList

            }
            else
            {
                Log.d(TAG, "KlookList: " + KlookList.size() + ", ChopeList: " + ChopeList.size());
                if(KlookList != null && ChopeList != null)
                {
                    for (BusinessChopeServiceOutput data: ChopeList) {
                        if(data.business_id == cID){
                            Log.d(TAG, "Found company ID (Chope): " + cID);
                            return 2;
                        }
                    }
                    for (BusinessKlookServiceOutput data: KlookList) {
                        if(data.business_id == cID){
                            Log.d(TAG, "Found company ID (Klook): " + cID);
                            return 1;
                        }
                    }
                }



            }
        }
        return 0;
    }
    public static String GetURLChope(Context context, int cID, int bID)
    {
        if(!readListChope(context)) //cannot read list from file
        {
            WriteListChope(context, cID); //write ChopeList
        }
        // Unlike GetList, the search runs even after a cache miss; WriteListChope has then just
        // emptied ChopeList, so the result is null.
        if(ChopeList != null)
            for (BusinessChopeServiceOutput data: ChopeList) {
                if(data.business_id == cID && data.branch_id == bID){
                    Log.d(TAG, "Return Chope URL: " + data.chope_link);
                    return data.chope_link;
                }
            }

        return null;
    }
    /**
     * Returns true only when today's klook file exists and deserializes, leaving KlookList as the
     * list object read from the file. Any IO or class error returns false, which callers treat as
     * a missing file and answer by downloading.
     */
    private static boolean readList(Context context) {
        try {
            String filename = getFilename();
            File file = context.getFileStreamPath("klooklist" + filename);
            if(file == null || !file.exists()) {
                return false;
            }

            FileInputStream fis = context.openFileInput("klooklist" + filename);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                // The old list object is emptied before the field is reassigned, so any holder of
                // that object sees it empty.
                KlookList.clear();
                KlookList = (List<BusinessKlookServiceOutput>)is.readObject();
                is.close();
            } finally {
                fis.close();
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Chope counterpart of readList: it uses the chopelist prefix, replaces ChopeList, and logs on
     * success.
     */
    private static boolean readListChope(Context context) {
        try {
            String filename = getFilename();
            File file = context.getFileStreamPath("chopelist" + filename);
            if(file == null || !file.exists()) {
                return false;
            }

            FileInputStream fis = context.openFileInput("chopelist" + filename);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                ChopeList.clear();
                ChopeList = (List<BusinessChopeServiceOutput>)is.readObject();
                is.close();
            } finally {
                fis.close();
            }
            Log.d(TAG, "Read ChopeList from file successfully");
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
