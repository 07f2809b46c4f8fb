/*
 * Turns one place, or a pair of places, into shareable text and opens the Android share chooser.
 * The buildShareText overloads pick a share code and identifiers from the place's type, build a
 * ShareSmsLinkServiceInput and run ShareSmsLinkService asynchronously. On success they join a
 * title, the returned link and a fixed download line, and pass the result to a Callback. The share
 * method sends plain text through ACTION_SEND.
 */
package evvero.mobile.modules.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.share.service.ShareSmsLinkService;
import evvero.mobile.modules.share.service.ShareSmsLinkServiceInput;
import evvero.mobile.modules.share.service.ShareSmsLinkServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class ShareManager {
    public static void share(Context context, String shareTitle, String subject) {
        // A null context is ignored: nothing is shown and no exception is thrown.
        if (context != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Set the MIME type
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
            // The chooser title is fixed, while shareTitle goes only into EXTRA_SUBJECT.
            context.startActivity(Intent.createChooser(shareIntent, "Share this location."));
        }
    }

    /**
     * Works as a chain of type checks. Each branch sets the title and builds the input with its
     * own share code and identifiers, then one asynchronous request fetches the link. placeDetail
     * must be non-null.
     */
    public static void buildShareText(String countryCode, LocationBusinessServiceOutput placeDetail, Callback callback) {
        /** variables to build the share */
        String shareTitle;
        final ShareSmsLinkServiceInput serviceInput;
        /** acquire data and generate the parameters **/
        if (placeDetail.type == 20160825) {
            shareTitle = placeDetail.venue;
            serviceInput = new ShareSmsLinkServiceInput(countryCode,
                    placeDetail.type, "1.21", String.valueOf(placeDetail.companyID),
                    String.valueOf(placeDetail.locationID));
        } else if (placeDetail.type == 1 ||
                placeDetail.type == 2) {
            shareTitle = placeDetail.venue;
            if (placeDetail.type == 2) {
                serviceInput = new ShareSmsLinkServiceInput(countryCode,
                        placeDetail.type, "2.1", String.valueOf(placeDetail.companyID),
                        String.valueOf(placeDetail.locationID));
            } else {
                // Category 93 is the only case that appends the address to the title and sends
                // busStopId as a third identifier. For example, venue Central with address 5 Hill
                // Rd gives the title "Central, 5 Hill Rd" and the code 1.22.
                if (placeDetail.categoryID == 93) {
                    shareTitle = shareTitle + ", " + placeDetail.address;
                    serviceInput = new ShareSmsLinkServiceInput(countryCode,
                            placeDetail.type, "1.22", String.valueOf(placeDetail.placeID),
                            String.valueOf(placeDetail.addressID), String.valueOf(placeDetail.busStopId));
                } else {
                    String shareOutlet;
                    // Categories 1118, 29 and 28 each have their own code; any other type 1
                    // category falls back to 1.1.
                    if (placeDetail.categoryID == 1118) {
                        shareOutlet = "1.26";
                    }else if (placeDetail.categoryID == 29) {
                        shareOutlet = "1.25";
                    }else if (placeDetail.categoryID == 28) {
                        shareOutlet = "1.23";
                    } else {
                        shareOutlet = "1.1";
                    }
                    serviceInput = new ShareSmsLinkServiceInput(countryCode,
                            placeDetail.type, shareOutlet, String.valueOf(placeDetail.placeID),
                            String.valueOf(placeDetail.addressID));
                }
            }
        } else if (placeDetail.type == 18) {
            shareTitle = placeDetail.venue;
            serviceInput = new ShareSmsLinkServiceInput(countryCode, placeDetail.type, "9.3", String.valueOf(placeDetail.busNumbers));
        } else if (placeDetail.type == 20160824) {
            // Spaces in the address become hyphens in both the title and the request, and the
            // request copy is then URI-encoded. For example, Cafe at 12 Main St gives the title
            // "Cafe, 12-Main-St". A null address throws here.
            shareTitle = placeDetail.venue + ", " + placeDetail.address.replace(' ', '-');
            serviceInput = new ShareSmsLinkServiceInput(countryCode,
                    placeDetail.type, "0.0",
                    String.valueOf(placeDetail.longitude),
                    String.valueOf(placeDetail.latitude), placeDetail.venue,
                    Uri.encode(placeDetail.address.replace(' ', '-')));
        } else {
            shareTitle = placeDetail.venue;
            serviceInput = new ShareSmsLinkServiceInput(countryCode,
                    placeDetail.type, "2.5",
                    String.valueOf(placeDetail.categoryID));
            // This branch catches every type not matched above, and it is the only one that adds
            // coordinates and directoryType after construction.
            serviceInput.longitude = String.valueOf(placeDetail.longitude);
            serviceInput.latitude = String.valueOf(placeDetail.latitude);
            serviceInput.directoryType = placeDetail.directoryType;
        }
        // shareTitle is reassigned in the category 93 branch, so it is not effectively final; the
        // anonymous class can only capture this final copy.
        final String finalShareTitle = shareTitle;

        /** execute the service to build the url share */
        new ShareSmsLinkService(serviceInput) {
            @Override
            public void onSuccess(SDHttpServiceOutput<ShareSmsLinkServiceOutput> result) {
                super.onSuccess(result);

                // Only the first child's link is used; a result with no children makes get(0)
                // throw.
                String url = result.childs.get(0).url;
                String shareText = finalShareTitle + " : " + url + "\n\n" + "Download Evvero App : www.evvero.com/app";
                if (callback != null) {
                    callback.onShareTextGenerated(shareText);
                }
            }

            @Override
            public void onFailed(Exception ex) {
                // On failure the callback is never called, so the caller receives neither text nor
                // error.
                super.onFailed(ex);
            }
        }.executeAsync();
    }

    /**
     * Both endpoints go whole into the input with code 9.1. The title reads "Direction from X to
     * Y", and type 20160824 endpoints get their hyphenated address appended, so they need a
     * non-null address.
     */
    public static void buildShareText(String countryCode, LocationBusinessServiceOutput from, LocationBusinessServiceOutput to,
                                      Callback callback) {
        String shareTitle1 = from.venue;
        if (from.type == 20160824) {
            shareTitle1 += ", " + from.address.replace(' ', '-');
        }
        String shareTitle2 = to.venue;
        if (to.type == 20160824) {
            shareTitle2 += ", " + to.address.replace(' ', '-');
        }
        final String shareTitle = "Direction from " + shareTitle1 + " to " + shareTitle2;
        final ShareSmsLinkServiceInput serviceInput = new ShareSmsLinkServiceInput(countryCode, "9.1", from, to);

        /** execute the service to build the url share */
        new ShareSmsLinkService(serviceInput) {
            @Override
            public void onSuccess(SDHttpServiceOutput<ShareSmsLinkServiceOutput> result) {
                super.onSuccess(result);

                String url = result.childs.get(0).url;
                String shareText = shareTitle + " : " + url + "\n\n" + "Download Evvero App : www.evvero.com/app";
                if (callback != null) {
                    callback.onShareTextGenerated(shareText);
                }
            }

            @Override
            public void onFailed(Exception ex) {
                super.onFailed(ex);
            }
        }.executeAsync();
    }

    /**
     * Receives the share text only when the link request succeeds.
     */
    public interface Callback {
        void onShareTextGenerated(String text);
    }
}
