package evvero.mobile.modules.direction.service;

import java.util.ArrayList;

import evvero.mobile.modules.direction.Carpark;
import evvero.mobile.modules.direction.JourneyERPInfo;
import evvero.mobile.modules.direction.JourneyFare;
import evvero.mobile.modules.direction.JourneyPointDetail;
import evvero.mobile.modules.direction.JourneySummary;
import evvero.mobile.modules.direction.JourneyTaxiSummary;
import evvero.mobile.service.SDOutput;

/**
 * The routes between a start and an end, as DirectionDetailXMLParserHandler reads them. The
 * per-route lists (summary, ERP gantries, steps, route titles) share one index per route. Taxi
 * answers also carry taxiSummary and the approximate, metered and flag-down fares, in that order.
 * Plain fields only, so the whole answer can travel as Gson JSON.
 */
public class DirectionDetailServiceOutput extends SDOutput {
    private static final long serialVersionUID = -2741693154822034431L;

    public JourneyPointDetail start;
    public JourneyPointDetail end;
    public ArrayList<JourneySummary> arrayOfSummary = new ArrayList<>();
    public ArrayList<ArrayList<JourneyERPInfo>> arrayOfArrayOfERPInfo = new ArrayList<>();
    public ArrayList<ArrayList<JourneyPointDetail>> arrayOfArrayOfPointDetail = new ArrayList<>();
    public ArrayList<String> arrayOfRoutes = new ArrayList<>();
    public JourneyTaxiSummary taxiSummary;
    public ArrayList<JourneyFare> arrayOfTaxiFare = new ArrayList<>();
    public ArrayList<Carpark> arrayOfCarpark = new ArrayList<>();
}
