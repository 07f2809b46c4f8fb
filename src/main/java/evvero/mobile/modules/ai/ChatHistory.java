/*
 * Keeps an AI chat log in the app's internal storage. Each entry's business list, location list
 * and route go into side files named aib-, ail- and aid- plus a number, while the main file
 * SDAIChatHistory holds only entry records that carry those file names. Callers edit historyList
 * and call saveChatHistoryToMem, where beforeSaving builds historySaved and writes the side files,
 * the main file is written, and readChatHistoryFromMem reloads. Every load runs afterReading,
 * which drops entries older than 72 hours, rebuilds historyList with the side data read back, and
 * rewrites the main file. All disk work runs on the calling thread, and failures are only logged.
 */
package evvero.mobile.modules.ai;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ChatHistory {
    private static final String filename = "SDAIChatHistory";
    /**
     * afterReading resets both to empty lists on every load.
     */
    public List<business> businessesList = new ArrayList<>();
    public List<location> locationList = new ArrayList<>();
    /**
     * historyList is the in-memory form with lists and route attached. historySaved is the on-disk
     * form just read or about to be written. historyReSaved is the on-disk form of the entries
     * afterReading kept, with their positions and file names.
     */
    public List<history> historyList = new ArrayList<>(), historySaved = new ArrayList<>(), historyReSaved = new ArrayList<>();
    public Context context;

    /**
     * The whole load runs inside the constructor, including the 72-hour pruning and the possible
     * rewrite of the main file. With clearOld true, only the main file is deleted first, so
     * historyList starts empty while side files stay on disk.
     */
    public ChatHistory(Context context, boolean clearOld){
        this.context = context;
        readChatHistoryFromMem(clearOld);

        Log.d("SingaporeMapAI", "ChatHistory, initialize, readChatHistoryFromMem -> historyList size "+historyList.size());
    }

    private void readChatHistoryFromMem(boolean clearOld){
        // Resetting first means a missing file, clearOld or a failed read each leave an empty list
        // for afterReading instead of entries from an earlier load.
        historySaved = new ArrayList<>();
        try{
            File file = context.getFileStreamPath("SDAIChatHistory");
            if(file!=null && file.exists()){
                if(clearOld){
                    file.delete();
                }else {
                    Log.d("SingaporeMapAI", "ChatHistory, readChatHistoryFromMem, file size " + file.length());
                    FileInputStream fis = context.openFileInput("SDAIChatHistory");
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        // The cast checks only that the object is a List; each element's type is
                        // checked when afterReading's loop reads it.
                        historySaved = (List<history>) ois.readObject();
                        ois.close();
                    } finally {
                        fis.close();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d("SingaporeMapAI", "ChatHistory, readChatHistoryFromMem, error: " + e.getMessage());
        }
        Log.d("SingaporeMapAI", "ChatHistory, readChatHistoryFromMem, historySaved size "+historySaved.size());
        // afterReading runs even when nothing was read, so historyList is replaced by a fresh list
        // on every load.
        afterReading();
    }

    /**
     * Empties both memory and disk, including every aib-, ail- and aid- side file. The
     * final save writes an empty list and then reloads through readChatHistoryFromMem.
     */
    public void clearAllHistory(){
        try{
            File file = context.getFileStreamPath("SDAIChatHistory");
            if(file!=null && file.exists()){
                file.delete();
                historyList = new ArrayList<>();
            }else{
                historyList = new ArrayList<>();
            }
        }catch (Exception e){
            e.printStackTrace();
            historyList = new ArrayList<>();
        }

        for(String name : context.fileList()){
            // The pattern matches side-file names such as aid-12 and does not match the main
            // file's name.
            if(name.matches("ai[bld]-\\d+")){
                deleteFile(name);
            }
        }
        saveChatHistoryToMem();
    }

    /**
     * Removes one file from the app's files directory if it is present. Errors are printed and
     * then ignored, so callers carry on regardless.
     */
    private void deleteFile(String filename){
        try{
            File file = context.getFileStreamPath(filename);
            if(file!=null && file.exists()){
                file.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. beforeSaving first turns historyList into historySaved and writes the
     * side files. Then the main file is written, and if that succeeds the reload rebuilds
     * historyList from disk.
     * After a save, historyList holds only entries within 72 hours, as new objects rather than the
     * ones the caller added.
     */
    public void saveChatHistoryToMem(){
        beforeSaving();

        Log.d("SingaporeMapAI", "ChatHistory, saveChatHistoryToMem, historySaved size "+historySaved.size());
        try{
            // MODE_PRIVATE replaces any earlier content, so the file holds only this one
            // serialized list; closing the object stream also closes fos.
            FileOutputStream fos = context.openFileOutput("SDAIChatHistory", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(historySaved);
            os.close();

            File file = context.getFileStreamPath("SDAIChatHistory");
            if(file.exists()){
                Log.d("SingaporeMapAI", "ChatHistory, saveChatHistoryToMem, file size "+file.length());
            }else{
                Log.d("SingaporeMapAI", "ChatHistory, saveChatHistoryToMem, file not saved! ");
            }
        }catch (Exception e){
            Log.d("SingaporeMapAI", "ChatHistory, saveChatHistoryToMem, error: " + e.getMessage());
            e.printStackTrace();
            // On failure the reload is skipped, so historyList stays the caller's list, and the
            // side files already written by beforeSaving remain.
            return;
        }
        readChatHistoryFromMem(false);
    }


    /**
     * Serializes one entry's business list to the named file and returns that name, or null on any
     * error. beforeSaving stores the result as businessSaveId, so a null sends afterReading to the
     * aib-<position> fallback.
     */
    private String saveBussinessListToMem(String filename, List<business> businessesList2){
        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(businessesList2);
            os.close();

            Log.d("SingaporeMapAI", "ChatHistory, saveBussinessListToMem, success with filename: "+filename);
            return filename;
        }catch (Exception e){
            Log.d("SingaporeMapAI", "ChatHistory, saveBussinessListToMem, error: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Falls back to an empty list when the file is missing or unreadable. afterReading uses its
     * size to decide whether a fallback name is recorded.
     */
    private List<business> readBusinessListFromMem(String filename){
        List<business> businessesList1 = new ArrayList<>();
        try{
            Log.d("SingaporeMapAI", "ChatHistory, readBusinessListFromMem, filename:"+filename);
            FileInputStream fis = context.openFileInput(filename);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                businessesList1 = (List<business>) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }

            Log.d("SingaporeMapAI", "ChatHistory, readBusinessListFromMem, businessesList1 size "+businessesList1.size());

            return businessesList1;
        }catch (Exception e){
            e.printStackTrace();
            Log.d("SingaporeMapAI", "ChatHistory, readBusinessListFromMem, error: " + e.getMessage());
        }
        return businessesList1;
    }


    /**
     * Same contract as saveBussinessListToMem, but for location lists: the file name on success,
     * null on error.
     */
    private String saveLocationListToMem(String filename, List<location> locationList2){
        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(locationList2);
            os.close();

            Log.d("SingaporeMapAI", "ChatHistory, saveLocationListToMem, success with filename: "+filename);
            return filename;
        }catch (Exception e){
            Log.d("SingaporeMapAI", "ChatHistory, saveLocationListToMem, error: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like readBusinessListFromMem, yields an empty list when the file is missing or cannot be
     * read.
     */
    private List<location> readLocationListFromMem(String filename){
        List<location> locationList1 = new ArrayList<>();
        try{
            Log.d("SingaporeMapAI", "ChatHistory, readLocationListFromMem, filename:"+filename);
            FileInputStream fis = context.openFileInput(filename);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                locationList1 = (List<location>) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }

            Log.d("SingaporeMapAI", "ChatHistory, readLocationListFromMem, locationList1 size "+locationList1.size());

            return locationList1;
        }catch (Exception e){
            e.printStackTrace();
            Log.d("SingaporeMapAI", "ChatHistory, readLocationListFromMem, error: " + e.getMessage());
        }
        return locationList1;
    }

    /**
     * The serialized route includes origin and destination, so their Directions.Location type must
     * be serializable or this returns null. The finally block closes the file stream even when
     * writing throws.
     */
    private String saveDirectionToMem(String filename, direction direction1){
        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(direction1);
                os.close();
            } finally {
                fos.close();
            }

            Log.d("SingaporeMapAI", "ChatHistory, saveDirectionToMem, success with filename: "+filename);
            return filename;
        }catch (Exception e){
            Log.d("SingaporeMapAI", "ChatHistory, saveDirectionToMem, error: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    private direction readDirectionFromMem(String filename){
        // Starting from a blank direction means a missing or unreadable file still returns an
        // object whose fields are null. afterReading checks the destination to tell this apart
        // from a real route.
        direction direction1 = new direction();
        try{
            Log.d("SingaporeMapAI", "ChatHistory, readDirectionFromMem, filename:"+filename);
            FileInputStream fis = context.openFileInput(filename);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                direction1 = (direction) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }

            Log.d("SingaporeMapAI", "ChatHistory, readDirectionFromMem, direction1 vehicle: "+(direction1.vehicle==null?"null":direction1.vehicle));

            return direction1;
        }catch (Exception e){
            e.printStackTrace();
            Log.d("SingaporeMapAI", "ChatHistory, readDirectionFromMem, error: " + e.getMessage());
        }
        return direction1;
    }

    /**
     * Formats the current time in the default time zone and locale as a 14-digit string running
     * from year to second.
     */
    private String getTimeNow(){
        SimpleDateFormat sdf_with_date_and_time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String currentDateandTime = sdf_with_date_and_time.format(new Date());
        return currentDateandTime;
    }

    private void beforeSaving(){
        historySaved = new ArrayList<>();
        if(historyList.size()>0){
            // New positions continue from the last entry's position plus one. Entries rebuilt by
            // afterReading keep the default position 0, so after a reload three entries are
            // numbered 1, 2 and 3, and their files run from aib-1, ail-1, aid-1 to aib-3, ail-3,
            // aid-3, overwriting earlier files with those names.
            int position = historyList.get(historyList.size()-1).position;
            position++;
            for(history hist:historyList){
                String idBusinessSave = null, idLocationSave = null, idDirectionSave = null;
                if(hist.businessesList!=null && hist.businessesList.size()>0){
                    idBusinessSave = "aib-"+position;
                    idBusinessSave = saveBussinessListToMem(idBusinessSave, hist.businessesList);
                }else{
                    // Deleting the file for this number stops afterReading's name fallback from
                    // picking up data left by an earlier save under the same number.
                    deleteFile("aib-"+position);
                }
                if(hist.locationList!=null && hist.locationList.size()>0){
                    idLocationSave = "ail-"+position;
                    idLocationSave = saveLocationListToMem(idLocationSave, hist.locationList);
                }else{
                    deleteFile("ail-"+position);
                }
                if(hist.direction!=null){
                    idDirectionSave = "aid-"+position;
                    idDirectionSave = saveDirectionToMem(idDirectionSave, hist.direction);
                }else{
                    deleteFile("aid-"+position);
                }
                // The disk record holds file names in place of the data, so the main file carries
                // only names and scalar fields, and each list or route is read back from its own
                // side file.
                historySaved.add(new history(position, hist.timestamp, hist.userPrompt, hist.functionString, hist.isImmediatePrompt,
                        idBusinessSave, idLocationSave, idDirectionSave, hist.trafficCameraID, hist.busStopBusTiming,
                        hist.userAskDirection, hist.userAskDirectionToEachlocation, hist.getLocationOrigin));
                position++;
            }
        }
    }

    private void afterReading(){
        Date now = new Date();
        historyList = new ArrayList<>();
        historyReSaved = new ArrayList<>();
        if(historySaved!=null && historySaved.size()>0){
            for(history hist:historySaved){
                long diffInMillies = now.getTime() - hist.timestamp.getTime();
                long diffHours = TimeUnit.MILLISECONDS.toHours(diffInMillies);
                String idBusinessSave = null, idLocationSave = null, idDirectionSave = null;

                // Age is truncated to whole hours. An entry 72 h 59 min old gives 72 and is kept,
                // while one 73 h old is dropped; a timestamp in the future gives a negative age
                // and is kept.
                if(diffHours<=72) {

                    List<business> businessesList = null;
                    List<location> locationList = null;
                    direction direction = null;

                    // A stored name is kept even if reading it yields an empty list. Without one,
                    // the numbered name is tried and kept only if it holds data.
                    if(hist.businessSaveId!=null){
                        businessesList = readBusinessListFromMem(hist.businessSaveId);
                        idBusinessSave = hist.businessSaveId;
                    }else{
                        businessesList = readBusinessListFromMem("aib-"+hist.position);
                        if(businessesList.size()>0) {
                            idBusinessSave = "aib-" + hist.position;
                        }
                    }

                    if(hist.locationSaveId!=null){
                        locationList = readLocationListFromMem(hist.locationSaveId);
                        idLocationSave = hist.locationSaveId;
                    }else{
                        locationList = readLocationListFromMem("ail-"+hist.position);
                        if(locationList.size()>0){
                            idLocationSave = "ail-"+hist.position;
                        }
                    }

                    if(hist.directionSaveId!=null){
                        direction = readDirectionFromMem(hist.directionSaveId);
                        idDirectionSave = hist.directionSaveId;
                    }else{
                        direction = readDirectionFromMem("aid-"+hist.position);
                        // readDirectionFromMem returns a blank object rather than null for a
                        // missing file, so the fallback name is kept only when a destination with
                        // a non-empty venue was read.
                        if(direction!=null && direction.destination!=null && !direction.destination.venue.isEmpty()){
                            idDirectionSave = "aid-"+hist.position;
                        }
                    }

                    // The in-memory entry is built without a position, so it has position 0, and
                    // the next beforeSaving therefore renumbers from 1.
                    historyList.add(new history(hist.timestamp, hist.userPrompt, hist.functionString, hist.isImmediatePrompt,
                            businessesList, locationList, direction, hist.trafficCameraID, hist.busStopBusTiming, hist.userAskDirection, hist.userAskDirectionToEachlocation, hist.getLocationOrigin));
                    // The disk entry keeps the old position and file names, so the pruned list is
                    // written back unchanged apart from the dropped entries.
                    historyReSaved.add(new history(hist.position, hist.timestamp, hist.userPrompt, hist.functionString, hist.isImmediatePrompt,
                            idBusinessSave, idLocationSave, idDirectionSave, hist.trafficCameraID, hist.busStopBusTiming, hist.userAskDirection, hist.userAskDirectionToEachlocation, hist.getLocationOrigin));
                }
            }
        }
        businessesList = new ArrayList<>();
        locationList = new ArrayList<>();
        // The main file is rewritten only when at least one entry survived. If every entry is
        // older than 72 hours, the file is left as it is while historyList is empty.
        if(historyReSaved.size()>0) {
            try {
                File file = context.getFileStreamPath("SDAIChatHistory");
                if(file.exists()){
                    file.delete();
                }

                FileOutputStream fos = context.openFileOutput("SDAIChatHistory", Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(historyReSaved);
                os.close();

                file = context.getFileStreamPath("SDAIChatHistory");
                if(file.exists()) {
                    Log.d("SingaporeMapAI", "ChatHistory, afterReading, historyReSaved, file size " + file.length());
                }else{
                    Log.d("SingaporeMapAI", "ChatHistory, afterReading, historyReSaved, file not saved! ");
                }
            }catch (Exception e){
                Log.d("SingaporeMapAI", "ChatHistory, afterReading, historyReSaved, error: " + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * One chat turn in one of two forms. In memory it carries businessesList, locationList and
     * direction; the form written to disk carries position and the three SaveId file names
     * instead. Fields the chosen constructor does not set keep their initial values.
     */
    public static class history implements Serializable{
        public Date timestamp;
        public String userPrompt, functionString;
        public List<business> businessesList;
        public List<location> locationList;
        public direction direction;
        public int busStopBusTiming = 0;
        public String trafficCameraID;
        public boolean isImmediatePrompt = false;
        public int position = 0;
        public String businessSaveId, locationSaveId, directionSaveId;
        public boolean userAskDirectionToEachlocation = false, userAskDirection = false;
        public String getLocationOrigin;

        public history(){

        }

        /**
         * Short form: both direction flags become false and getLocationOrigin becomes an empty
         * string.
         */
        public history(Date timestamp, String userPrompt, String functionString, boolean isImmediatePrompt, List<business> businessesList, List<location> locationList, direction direction, String trafficCameraID, int busStopBusTiming) {
            this.timestamp = timestamp;
            this.userPrompt = userPrompt;
            this.functionString = functionString;
            this.isImmediatePrompt = isImmediatePrompt;
            this.businessesList = businessesList;
            this.locationList = locationList;
            this.direction = direction;
            this.trafficCameraID = trafficCameraID;
            this.busStopBusTiming = busStopBusTiming;
            this.userAskDirection = false;
            this.userAskDirectionToEachlocation = false;
            this.getLocationOrigin = "";
        }

        public history(Date timestamp, String userPrompt, String functionString, boolean isImmediatePrompt, List<business> businessesList, List<location> locationList, direction direction, String trafficCameraID, int busStopBusTiming, boolean userAskDirection, boolean userAskDirectionToEachlocation, String getLocationOrigin) {
            this.timestamp = timestamp;
            this.userPrompt = userPrompt;
            this.functionString = functionString;
            this.isImmediatePrompt = isImmediatePrompt;
            this.businessesList = businessesList;
            this.locationList = locationList;
            this.direction = direction;
            this.trafficCameraID = trafficCameraID;
            this.busStopBusTiming = busStopBusTiming;
            this.userAskDirection = userAskDirection;
            this.userAskDirectionToEachlocation = userAskDirectionToEachlocation;
            this.getLocationOrigin = getLocationOrigin;
        }

        /**
         * Disk form built by beforeSaving and afterReading. The list and route fields stay null,
         * so only scalar fields and file names are serialized.
         */
        public history(int position, Date timestamp, String userPrompt, String functionString, boolean isImmediatePrompt, String businessSaveId, String locationSaveId, String directionSaveId, String trafficCameraID, int busStopBusTiming, boolean userAskDirection, boolean userAskDirectionToEachlocation, String getLocationOrigin) {
            this.position = position;
            this.timestamp = timestamp;
            this.userPrompt = userPrompt;
            this.functionString = functionString;
            this.isImmediatePrompt = isImmediatePrompt;
            this.businessSaveId = businessSaveId;
            this.locationSaveId = locationSaveId;
            this.directionSaveId = directionSaveId;
            this.trafficCameraID = trafficCameraID;
            this.busStopBusTiming = busStopBusTiming;
            this.userAskDirection = userAskDirection;
            this.userAskDirectionToEachlocation = userAskDirectionToEachlocation;
            this.getLocationOrigin = getLocationOrigin;
        }
    }

    /**
     * Every field is a string, latitude and longitude included, and each object is serialized with
     * its list into an aib- file.
     */
    public static class business implements Serializable{
        public String rating, reviews_original, price, website, title, type, phone, address, thumbnail, latitude, longitude;

        public business(){

        }

        public business(String rating, String reviews_original, String price, String website, String title, String type, String phone, String address, String thumbnail, String latitude, String longitude) {
            this.rating = rating;
            this.reviews_original = reviews_original;
            this.price = price;
            this.website = website;
            this.title = title;
            this.type = type;
            this.phone = phone;
            this.address = address;
            this.thumbnail = thumbnail;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Serialized with its list into an ail- file.
     */
    public static class location implements Serializable{
        public String name, address, distance;

        public location(){

        }

        public location(String name, String address, String distance) {
            this.name = name;
            this.address = address;
            this.distance = distance;
        }
    }

    /**
     * When an entry has no stored file name, afterReading treats a read route as present only if
     * destination has a non-empty venue.
     */
    public static class direction implements Serializable {
        public Directions.Location origin, destination;
        public String vehicle;

        public direction() {

        }

        public direction(Directions.Location origin, Directions.Location destination, String vehicle) {
            this.origin = origin;
            this.destination = destination;
            this.vehicle = vehicle;
        }
    }
}
