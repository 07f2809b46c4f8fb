/*
 * Parses a delimited text stream into a list of BusLayerServiceOutput records. The first line must
 * be a header naming eight columns in a fixed order. Each later line becomes one record whose
 * hashData map gets those eight keys before populateData is called on it. The stream is closed in
 * every case, whether reading succeeds or throws.
 */
package evvero.mobile.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import evvero.mobile.modules.map.layers.BusLayerServiceOutput;

public class CSVFile {
    InputStream inputStream;
    String delimiter;

    public CSVFile(InputStream inputStream, String delimiter){
        this.inputStream = inputStream;
        this.delimiter = delimiter;
    }

    public ArrayList<BusLayerServiceOutput> read(){
        ArrayList<BusLayerServiceOutput> resultList = new ArrayList<BusLayerServiceOutput>();

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            int lineNumber = 0;

            while ((line = reader.readLine()) != null) {
                // String.split treats delimiter as a regular expression, so "|" or "." must be
                // escaped by the caller; trailing empty fields are dropped, so a row yielding
                // fewer than eight fields throws ArrayIndexOutOfBoundsException at the first
                // missing index.
                String[] row = line.split(delimiter);

                if(lineNumber == 0){
                    // The header match ignores case and only checks the first eight columns, so
                    // extra columns pass; an empty stream skips this check and returns an empty
                    // list.
                    if(!(row[0].equalsIgnoreCase("v") &&
                            row[1].equalsIgnoreCase("a") &&
                            row[2].equalsIgnoreCase("bus_stop_id") &&
                            row[3].equalsIgnoreCase("x") &&
                            row[4].equalsIgnoreCase("y") &&
                            row[5].equalsIgnoreCase("pid") &&
                            row[6].equalsIgnoreCase("aid") &&
                            row[7].equalsIgnoreCase("lid"))){

                        throw new RuntimeException("Invalid CSV file!");
                    }
                }else if(lineNumber > 0){
                    // Each data row maps column position to its header name, e.g. row[2] becomes
                    // "bus_stop_id"; values stay raw strings until populateData runs.
                    BusLayerServiceOutput output = new BusLayerServiceOutput();
                    output.hashData = new HashMap<String, String>();

                    output.hashData.put("v",row[0]);
                    output.hashData.put("a",row[1]);
                    output.hashData.put("bus_stop_id",row[2]);
                    output.hashData.put("x",row[3]);
                    output.hashData.put("y",row[4]);
                    output.hashData.put("pid",row[5]);
                    output.hashData.put("aid",row[6]);
                    output.hashData.put("lid",row[7]);

                    output.populateData();

                    resultList.add(output);
                }

                lineNumber++;
            }
        } catch (IOException ex) {
            // Read failures are rethrown unchecked, so callers of read need no throws clause.
            throw new RuntimeException("Error in reading CSV file: "+ex);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: "+e);
            }
        }

        return resultList;
    }
}
