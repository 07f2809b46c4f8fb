package evvero.mobile.modules.ai;
import android.content.Context;
import android.util.Log;
import java.util.List;

/**
 * Keeps the state of one request in fields. getCurrentLocation reads these fields, and the lookup
 * callback reads them again when its result arrives.
 */
public class Gemini {
    private String promptString, userSearchRestaurant, userInputLocationName, userInputCategoryName,
            getLocationOrigin, getLocationDestination, getLocationVehicle, getBusNumber,
            getLocationOriginVenue, getLocationDestinationVenue, getLocationOriginAddress, getLocationDestinationAddress;
    /**
     * Passed to busStop.setupCollection before each bus stop search.
     */
    private ChatHistory chatHistory;
    /**
     * Coordinates kept as strings and parsed only when used. Null means no fix is available and
     * takes the fallback branch.
     */
    public String latitude, longitude;

    /**
     * Defaults to 1, the category search near the current place. It must be set before
     * getCurrentLocation runs.
     */
    private int getLocationMode = 1;
    /**
     * Passed unchanged to every fetch and never read or changed in this method.
     */
    private int getLocationFuncRespMatch = 0;

    private Context context;
    private TrafficCamera trafficCamera;
    private BusStop busStop;
    private MainHTTPRequest mainHTTPRequest;

    /**
     * Dispatches on getLocationMode. With both coordinates, modes 5, 6 and 7 are answered on the
     * device; every other value triggers a reverse lookup whose result is handled in the callback
     * below. Without coordinates, each known mode still calls its fetch with null where the
     * current location would go. A mode with no branch does nothing without coordinates, and with
     * coordinates it still sends a lookup that the callback then ignores.
     */
    private void getCurrentLocation() {
        Log.d("SingaporeMapAI", "Gemini, getCurrentLocation from " + latitude + "," + longitude);
        // Only null is checked. A non-numeric latitude or longitude makes Double.parseDouble throw
        // NumberFormatException.
        if (latitude != null && longitude != null) {
            if (getLocationMode == 7) {
                // The collection is set up from the current chatHistory before each nearest-stop
                // search.
                busStop.setupCollection(chatHistory);
                // Modes 7 and 6 make the same call and differ only in the last argument, 2 here
                // and 1 in mode 6.
                busStop.getNearestBusStop(Double.parseDouble(latitude), Double.parseDouble(longitude), -1.0, 5, 2);
            } else if (getLocationMode == 6) {
                busStop.setupCollection(chatHistory);
                busStop.getNearestBusStop(Double.parseDouble(latitude), Double.parseDouble(longitude), -1.0, 5, 1);
            } else if (getLocationMode == 5) {
                //search for the nearest traffic camera directly from the coordinates
                String nearestCamera = trafficCamera.getNearestTrafficCamera(Double.parseDouble(latitude), Double.parseDouble(longitude));
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, nearest traffic camera: " + nearestCamera);
                // Mode 5 skips the reverse lookup. The nearest camera found from the raw
                // coordinates goes straight to fetchTrafficCamera.
                fetchTrafficCamera(nearestCamera, getLocationFuncRespMatch);
            } else {
                // A new request object replaces the field on every call, so only the latest
                // request is kept here.
                mainHTTPRequest = new MainHTTPRequest(context, new MainHTTPRequest.Callback() {
                    @Override
                    public void onResult(boolean isSuccess, MainCollection mainCollection, ChatHistory nextChatHistory) {
                    }

                    @Override
                    public void onGetDataFromLocation(List<MainHTTPRequest.Collection> collectionList) {

                    }

                    @Override
                    public void onGetCurrentLocationResult(String venueName, String address) {
                        // The callback reads getLocationMode when the result arrives, not when the
                        // request was sent. If the field changes in between, the result is routed
                        // by the newer mode.
                        if (getLocationMode == 14) {
                            getLocationOriginVenue = venueName;
                            getLocationOriginAddress = address;

                            // In mode 14 the same place is stored as both origin and destination.
                            getLocationDestinationVenue = venueName;
                            getLocationDestinationAddress = address;

                            // Mode 14 calls fetchDirectionNoOriginDestination even when both
                            // venueName and address are null. Every other mode below calls nothing
                            // in that case, so its flow stops there.
                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);
                            }

                            fetchDirectionNoOriginDestination(getLocationVehicle, getLocationFuncRespMatch);
                        } else if (getLocationMode == 13) {
                            getLocationDestinationVenue = venueName;
                            getLocationDestinationAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchDirectionToFunctions(getLocationOrigin, venueName, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchDirectionToFunctions(getLocationOrigin, address, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 12) {
                            getLocationOriginVenue = venueName;
                            getLocationOriginAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchDirectionToFunctions(venueName, getLocationDestination, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchDirectionToFunctions(address, getLocationDestination, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 11) {
                            getLocationDestinationVenue = venueName;
                            getLocationDestinationAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchDirectionToLocations(getLocationOrigin, venueName, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchDirectionToLocations(getLocationOrigin, address, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 10) {
                            // The origin fields are overwritten even when both values are null,
                            // clearing any earlier origin.
                            getLocationOriginVenue = venueName;
                            getLocationOriginAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchDirectionToLocations(venueName, getLocationDestination, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchDirectionToLocations(address, getLocationDestination, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 91 || getLocationMode == 92 || getLocationMode == 93) {
                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);
                                if (getLocationMode == 91) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, venueName, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 92) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, userInputLocationName, venueName, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 93) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, userInputLocationName, getLocationOrigin, venueName, getLocationVehicle, getLocationFuncRespMatch);
                                }
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                if (getLocationMode == 91) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, address, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 92) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, userInputLocationName, address, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 93) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, userInputLocationName, getLocationOrigin, address, getLocationVehicle, getLocationFuncRespMatch);
                                }
                            }
                        } else if (getLocationMode == 81 || getLocationMode == 82 || getLocationMode == 83) {
                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);
                                if (getLocationMode == 81) {
                                    fetchLocationThenDirection(userInputCategoryName, venueName, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 82) {
                                    fetchLocationThenDirection(userInputCategoryName, userInputLocationName, venueName, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 83) {
                                    fetchLocationThenDirection(userInputCategoryName, userInputLocationName, getLocationOrigin, venueName, getLocationVehicle, getLocationFuncRespMatch);
                                }
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                if (getLocationMode == 81) {
                                    fetchLocationThenDirection(userInputCategoryName, address, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 82) {
                                    fetchLocationThenDirection(userInputCategoryName, userInputLocationName, address, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 83) {
                                    fetchLocationThenDirection(userInputCategoryName, userInputLocationName, getLocationOrigin, address, getLocationVehicle, getLocationFuncRespMatch);
                                }
                            }
                        } else if (getLocationMode == 1) {
                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchLocationFunctions(userInputCategoryName, venueName, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchLocationFunctions(userInputCategoryName, address, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 2) {
                            getLocationOriginVenue = venueName;
                            getLocationOriginAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, origin venue: " + venueName);

                                fetchDirection(venueName, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, origin address: " + address);

                                fetchDirection(address, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 3) {
                            getLocationDestinationVenue = venueName;
                            getLocationDestinationAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, destination: " + venueName);

                                fetchDirection(getLocationOrigin, venueName, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, destination: " + address);

                                fetchDirection(getLocationOrigin, address, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 4) {
                            // Throws if userSearchRestaurant is null. A one-character string
                            // counts as no restaurant: "a" gives false, "ab" gives true.
                            boolean hasRestaurant = userSearchRestaurant.length() > 1;
                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchFunctions(userInputCategoryName, venueName, hasRestaurant, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchFunctions(userInputCategoryName, address, hasRestaurant, getLocationFuncRespMatch);
                            }
                        }
                    }
                });
                // The request is sent only after its callback is attached, and the result arrives
                // through onGetCurrentLocationResult.
                mainHTTPRequest.getCurrentLocation(latitude, longitude);
            }
        } else {
            //failed to request for current location, but still perform default operation so app doesn't stall
            if (getLocationMode == 1) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchLocationFunctions(userInputCategoryName, null, getLocationFuncRespMatch);
            } else if (getLocationMode == 2) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirection(null, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 3) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirection(getLocationOrigin, null, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 4) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchFunctions(userInputCategoryName, null, userSearchRestaurant.length() > 1, getLocationFuncRespMatch);
            } else if (getLocationMode == 5) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchTrafficCamera(null, getLocationFuncRespMatch);
            } else if (getLocationMode == 6) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchBusStop(null, getLocationFuncRespMatch);
            } else if (getLocationMode == 7) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                // Without coordinates, mode 7 goes to bus timing with only the bus number, and
                // mode 6 goes to fetchBusStop with null.
                fetchBusTiming(getBusNumber, null, null, getLocationFuncRespMatch);
            } else if (getLocationMode == 81 || getLocationMode == 82 || getLocationMode == 83) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchLocationThenDirection(userInputCategoryName, null, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 91 || getLocationMode == 92 || getLocationMode == 93) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, null, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 10) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirectionToLocations(null, getLocationDestination, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 11) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirectionToLocations(getLocationOrigin, null, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 12) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirectionToFunctions(null, getLocationDestination, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 13) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirectionToFunctions(getLocationOrigin, null, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 14) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirectionNoOriginDestination(null, getLocationFuncRespMatch);
            }
        }

    }
}
