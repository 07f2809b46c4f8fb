/*
 * Builds the Android views for an AI chat transcript: date and progress labels, prompt bubbles,
 * reply text, result cards for bus stops, locations and points of interest, pickers for choosing
 * among candidates, direction buttons and a traffic camera image. Every builder creates fresh
 * views and wires click or selection handlers that either start another activity, finishing the
 * current one, or report back through Callback by sending a new prompt with onRepeat. Card
 * builders return a bare RelativeLayout, which callers wrap with buildLinearLayoutImmediateResult
 * or group with buildLinearLayoutPOIResult. State kept between calls covers the last date label,
 * the two direction endpoints polled by afterSearchForDirection, the location picker's spinners
 * and choices, the toSpecificCategory text read by showAlert, and the traffic camera ImageView
 * that setImageViewTrafficCamera fills.
 */
package evvero.mobile.modules.ai;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evvero.mobile.R;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.locationdetail.bus.BusArrivalActivityV2;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.service.URLFactory;

public class BuildLayout {

    /**
     * Hooks the host screen implements. onCall runs before a dial or browse intent from a POI
     * card. onRepeat receives a new prompt assembled from the user's choice.
     * onAskingFromMultiLocations is called just before onRepeat when a traffic camera or a
     * direction choice is confirmed.
     */
    public interface Callback {
        void onCall();
        void onRepeat(String prompt);
        void onAskingFromMultiLocations();
    }

    /**
     * Used for every view created here and for starting activities. Handlers in methods without
     * their own context parameter cast this to Activity and call finish(), so a non-Activity
     * context would throw ClassCastException on those taps. The bus, location and POI builders
     * take a context parameter that shadows this field inside them; showAlert still uses the
     * field.
     */
    Context context;
    Callback callback;
    /**
     * Holds the last label returned by buildTextViewDate. It starts empty, so the first call
     * always yields a label.
     */
    String historyStamp;

    public BuildLayout(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.historyStamp = "";
    }

    /**
     * Centered gray pill for transient status text. The margins and padding are raw pixel values,
     * because LayoutParams.setMargins and setPadding take pixels.
     */
    public TextView buildTextViewSearchingProgress(String msg) {
        TextView textview = new TextView(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 0, 10);
        lp.gravity = Gravity.CENTER;
        textview.setLayoutParams(lp);
        textview.setText(msg);
        textview.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape_gray_fill));
        textview.setTextColor(Color.parseColor("#808080"));
        textview.setPadding(20, 10, 20, 10);
        return textview;
    }

    /**
     * Returns a centered date pill, or null when the label would repeat the previous one, so
     * callers must check for null before adding it. The label is the day, the full month name and
     * a four-digit year in the default locale, or "Today" when the date falls on the current day.
     */
    public TextView buildTextViewDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        String formattedDate = dateFormat.format(date);
        // Today is detected by comparing two yyyy-MM-dd strings rather than the display label, so
        // the result does not depend on how month names are spelled in the locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String strDate = sdf.format(date);
        SimpleDateFormat comparisonFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = comparisonFormat.format(new Date());

        if(today.equals(strDate)){
            formattedDate = "Today";
        }

        // Duplicates are judged only against the immediately previous label. A sequence of Today,
        // an older day, then Today again shows three labels, while two Today calls in a row show
        // one.
        if (!historyStamp.isEmpty() && historyStamp.equals(formattedDate)) {
            return null;
        }

        // Recorded before the view is built, so the next call compares against this label even if
        // the caller discards the view.
        historyStamp = formattedDate;

        TextView textview = new TextView(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 0, 10);
        lp.gravity = Gravity.CENTER;
        textview.setLayoutParams(lp);
        textview.setText(formattedDate);
        textview.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape_gray_fill));
        textview.setTextColor(Color.parseColor("#808080"));
        textview.setPadding(20, 10, 20, 10);

        return textview;
    }

    /**
     * The user's own message. It is pinned to the end edge with white text on the filled rounded
     * shape. The 50 px start margin stops a long prompt from spanning the full width. The text
     * inside stays start-aligned.
     */
    public TextView buildTextViewPrompt(String word) {
        TextView textview = new TextView(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(50, 5, 0, 10);
        lp.gravity = Gravity.END;
        textview.setLayoutParams(lp);
        textview.setText(word);
        textview.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape_fill));
        textview.setTextColor(Color.parseColor("#FFFFFF"));
        textview.setGravity(Gravity.START);
        textview.setPadding(20, 20, 20, 20);

        return textview;
    }

    /**
     * Full-width row holding a centered Reload button. A tap restarts AIChatActivity in "type"
     * mode with the entry longitude, latitude and country code kept in AIChatActivity's static
     * fields. The current activity is finished, so the new chat replaces it instead of stacking on
     * top.
     */
    public RelativeLayout buildRelativeLayoutReloadButton() {
        RelativeLayout relativeLayout = new RelativeLayout(context);

        RelativeLayout.LayoutParams lpFN = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lpFN);

        Button button = new Button(context);
        button.setText("Reload");
        button.setTextSize(12);
        button.setAllCaps(false);

        RelativeLayout.LayoutParams layoutParamsHyper = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsHyper.setMargins(0, 5, 0, 10);
        layoutParamsHyper.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        button.setLayoutParams(layoutParamsHyper);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AIChatActivity.class);
                intent.putExtra("longitude", AIChatActivity.longitudeEntry);
                intent.putExtra("latitude", AIChatActivity.latitudeEntry);
                intent.putExtra("countryCode", AIChatActivity.countryCodeEntry);
                intent.putExtra("mode", "type");
                ((Activity) context).finish();
                context.startActivity(intent);
            }
        });

        relativeLayout.addView(button);
        return relativeLayout;

    }

    /**
     * Renders one reply from the assistant as HTML-styled black text and returns it inside a
     * full-width RelativeLayout. marginBottom is the pixel gap left under the text. Replies
     * containing a reload phrase or a continue phrase become tappable; any other reply gets light
     * markdown-like conversion instead.
     */
    public RelativeLayout buildRelativeLayoutFunctionResult(String msg, int marginBottom) {
        RelativeLayout relativeLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams lpFN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lpFN);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams layoutParamsHyper = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsHyper.setMargins(0, 0, 0, marginBottom);
        textView.setLayoutParams(layoutParamsHyper);
        relativeLayout.addView(textView);

        boolean isReload = false;
        boolean isGoToSplash = false;
        // The phrase is found case-insensitively, but replaceAll matches case-sensitively. The
        // underline is added only where the exact lowercase phrase appears, while the tap handler
        // is attached either way.
        if (msg.toLowerCase().contains("tap here to reload")) {
            isReload = true;
            msg = msg.replaceAll("tap here to reload", "<u>tap here to reload</u>");
        }else if (msg.toLowerCase().contains("tap here to continue")) {
            msg = msg.replaceAll("Tap here to continue", "<b><u>Tap here to continue</u></b>");
            isGoToSplash = true;
        } else {
            // Newlines are converted before bold markers are matched, because '.' in the bold
            // pattern does not match line terminators. For example, "Hi\n**Bus** 12\n\n" becomes
            // "Hi<br><b>Bus</b> 12<br><br>", and the trailing breaks are then removed, leaving
            // "Hi<br><b>Bus</b> 12".
            msg = msg.replaceAll("\\r?\\n", "<br>"); //Convert new lines to <br>
            // The reluctant (.*?) pairs each opening ** with the nearest closing one. "**a** and
            // **b**" gives two bold runs, not one run spanning " and ".
            msg = msg.replaceAll("\\*\\*(.*?)\\*\\*", "<b>$1</b>");  // Replace text between ** with <b></b> for bold
            // Only trailing breaks are removed, so a reply that ended with newlines does not leave
            // blank space under the bubble. Breaks at the start or in the middle stay.
            msg = msg.replaceAll("(<br>)+$", ""); //Remove trailing <br> tags:

        }
        // In the reload and continue branches, newlines are not converted to <br>. HTML rendering
        // then treats them as ordinary whitespace.
        textView.setText(Html.fromHtml(msg));
        textView.setTextColor(Color.parseColor("#000000"));

        // Reload taps restart the chat exactly as the Reload button does. Continue taps open
        // MapActivity with from_splash_screen set. Both finish the current activity first.
        if (isReload) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AIChatActivity.class);
                    intent.putExtra("longitude", AIChatActivity.longitudeEntry);
                    intent.putExtra("latitude", AIChatActivity.latitudeEntry);
                    intent.putExtra("countryCode", AIChatActivity.countryCodeEntry);
                    intent.putExtra("mode", "type");
                    ((Activity) context).finish();
                    context.startActivity(intent);
                }
            });
        }else if(isGoToSplash){
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra("from_splash_screen", true);
                    ((Activity) context).finish();
                    context.startActivity(intent);
                }
            });
        }
        return relativeLayout;
    }

    /**
     * Bus stop card with a "View Bus Timing" button. The bold short code comes first; the distance
     * line, prefixed "Distance ", and the address line appear only when those strings are non-null
     * and non-empty. The card holds no state, and the button resolves the stop on demand.
     */
    public RelativeLayout buildRelativeLayoutBusTimingResult(Context context, String countryCode, String busStopShortCode, String address, String distance) {
        RelativeLayout relativeLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams lpFN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lpFN);

        LinearLayout linearLayout = new LinearLayout(context);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linearLayout.setLayoutParams(layoutParams1);
        linearLayout.setOrientation(LinearLayout.VERTICAL);


        TextView textView = new TextView(context);
        textView.setText(busStopShortCode);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(14);
        textView.setTypeface(null, Typeface.BOLD);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);

        linearLayout.addView(textView);


        if (distance != null && !distance.isEmpty()) {
            String distanceText = "Distance " + distance;

            TextView textViewDistanceText = new TextView(context);
            textViewDistanceText.setText(distanceText);
            textViewDistanceText.setTextColor(Color.parseColor("#000000"));
            textViewDistanceText.setTextSize(11);

            LinearLayout.LayoutParams layoutParamsDistanceText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsDistanceText.setMargins(0, 3, 0, 0);
            textViewDistanceText.setLayoutParams(layoutParamsDistanceText);

            linearLayout.addView(textViewDistanceText);
        }


        if(address != null && !address.isEmpty()){
            TextView addressText = new TextView(context);
            addressText.setText(address);
            addressText.setTextColor(Color.parseColor("#000000"));
            addressText.setTextSize(13);

            LinearLayout.LayoutParams llTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addressText.setLayoutParams(llTextLayoutParams);

            linearLayout.addView(addressText);
        }


        Button button = new Button(context);
        button.setText("View Bus Timing");
        button.setTextSize(12);
        button.setAllCaps(false);

        LinearLayout.LayoutParams layoutParamsHyper = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(layoutParamsHyper);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = "";
                // The search keyword is "Bus Stop " followed by whatever
                // StringHelper.getValueInsideParentheses returns, when that is non-empty.
                // Otherwise the raw short code is used as the keyword.
                String streetName = StringHelper.getValueInsideParentheses(busStopShortCode);
                if (streetName != null && !streetName.isEmpty()) {
                    keyword = "Bus Stop " + streetName;
                }else{
                    keyword = busStopShortCode;
                }

                // ViewOnMap reports asynchronously. Only onSuccess acts, opening
                // BusArrivalActivityV2 with the found stop as "data" and from_sd_ai set. onFailed
                // and onDirectionsReady are empty, so a failed lookup leaves the chat unchanged.
                // The (Parcelable) cast relies on the result being Parcelable at run time.
                ViewOnMap viewOnMap = new ViewOnMap(context, countryCode, keyword, new ViewOnMap.Callback() {
                    @Override
                    public void onSuccess(LocationBusinessServiceOutput finalData) {
                        Intent intent = new Intent(context, BusArrivalActivityV2.class);
                        intent.putExtra("data", (Parcelable) finalData);
                        intent.putExtra("from_sd_ai", true);
                        ((Activity) context).finish();
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDirectionsReady(LocationBusinessServiceOutput startItem, LocationBusinessServiceOutput endItem) {

                    }

                    @Override
                    public void onFailed() {

                    }
                });
                viewOnMap.searchBusStop();

            }
        });

        linearLayout.addView(button);

        relativeLayout.addView(linearLayout);

        return relativeLayout;
    }

    /**
     * Same layout and keyword rule as buildRelativeLayoutBusTimingResult. The button reads "View
     * on Map", and a successful bus stop search opens MapActivity with the stop as "data" and no
     * from_sd_ai flag.
     */
    public RelativeLayout buildRelativeLayoutBusStopResult(Context context, String countryCode, String busStopShortCode, String address, String distance) {
        RelativeLayout relativeLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams lpFN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lpFN);

        LinearLayout linearLayout = new LinearLayout(context);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linearLayout.setLayoutParams(layoutParams1);
        linearLayout.setOrientation(LinearLayout.VERTICAL);


        TextView textView = new TextView(context);
        textView.setText(busStopShortCode);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(14);
        textView.setTypeface(null, Typeface.BOLD);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);

        linearLayout.addView(textView);


        if (distance != null && !distance.isEmpty()) {
            String distanceText = "Distance " + distance;

            TextView textViewDistanceText = new TextView(context);
            textViewDistanceText.setText(distanceText);
            textViewDistanceText.setTextColor(Color.parseColor("#000000"));
            textViewDistanceText.setTextSize(11);

            LinearLayout.LayoutParams layoutParamsDistanceText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsDistanceText.setMargins(0, 3, 0, 0);
            textViewDistanceText.setLayoutParams(layoutParamsDistanceText);

            linearLayout.addView(textViewDistanceText);
        }


        if(address != null && !address.isEmpty()){
            TextView addressText = new TextView(context);
            addressText.setText(address);
            addressText.setTextColor(Color.parseColor("#000000"));
            addressText.setTextSize(13);

            LinearLayout.LayoutParams llTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addressText.setLayoutParams(llTextLayoutParams);

            linearLayout.addView(addressText);
        }


        Button button = new Button(context);
        button.setText("View on Map");
        button.setTextSize(12);
        button.setAllCaps(false);

        LinearLayout.LayoutParams layoutParamsHyper = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(layoutParamsHyper);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = "";
                String streetName = StringHelper.getValueInsideParentheses(busStopShortCode);
                if (streetName != null && !streetName.isEmpty()) {
                    keyword = "Bus Stop " + streetName;
                }else{
                    keyword = busStopShortCode;
                }

                ViewOnMap viewOnMap = new ViewOnMap(context, countryCode, keyword, new ViewOnMap.Callback() {
                    @Override
                    public void onSuccess(LocationBusinessServiceOutput finalData) {
                        Intent intent = new Intent(context, MapActivity.class);
                        intent.putExtra("data", (Parcelable) finalData);
                        ((Activity) context).finish();
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDirectionsReady(LocationBusinessServiceOutput startItem, LocationBusinessServiceOutput endItem) {

                    }

                    @Override
                    public void onFailed() {

                    }
                });
                viewOnMap.searchBusStop();

            }
        });

        linearLayout.addView(button);

        relativeLayout.addView(linearLayout);

        return relativeLayout;
    }

    /**
     * Location card whose button either shows the place on a map or starts a direction lookup from
     * getLocationOrigin to this place. businessName must be non-null, and so must
     * getLocationOrigin whenever either direction flag is set, because startsWith is called on
     * them. locationName is both the bold title and a second search term for non-bus-stop places.
     */
    public RelativeLayout buildRelativeLayoutLocationResult(Context context, String countryCode, String businessName, String locationName, String address, String distance, boolean userAskDirection, boolean userAskDirectionToEachlocation, String getLocationOrigin) {
        RelativeLayout relativeLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams lpFN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lpFN);

        LinearLayout linearLayout = new LinearLayout(context);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linearLayout.setLayoutParams(layoutParams1);
        linearLayout.setOrientation(LinearLayout.VERTICAL);


        TextView textView = new TextView(context);
        textView.setText(locationName);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(14);
        textView.setTypeface(null, Typeface.BOLD);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);

        linearLayout.addView(textView);


        if (distance != null && !distance.isEmpty()) {
            String distanceText = "Distance " + distance;

            TextView textViewDistanceText = new TextView(context);
            textViewDistanceText.setText(distanceText);
            textViewDistanceText.setTextColor(Color.parseColor("#000000"));
            textViewDistanceText.setTextSize(11);

            LinearLayout.LayoutParams layoutParamsDistanceText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsDistanceText.setMargins(0, 3, 0, 0);
            textViewDistanceText.setLayoutParams(layoutParamsDistanceText);

            linearLayout.addView(textViewDistanceText);
        }


        if (address != null && !address.isEmpty()) {
            TextView addressText = new TextView(context);
            addressText.setText(address);
            addressText.setTextColor(Color.parseColor("#000000"));
            addressText.setTextSize(13);

            LinearLayout.LayoutParams llTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addressText.setLayoutParams(llTextLayoutParams);

            linearLayout.addView(addressText);
        }


        Button button = new Button(context);
        // Caption precedence: userAskDirectionToEachlocation wins over userAskDirection, which
        // wins over the plain map view. The same order decides what a tap does.
        if(userAskDirectionToEachlocation){
            button.setText("View Directions");
        }else if(userAskDirection){
            button.setText("Find Directions");
        }else{
            button.setText("View on Map");
        }

        button.setTextSize(12);
        button.setAllCaps(false);

        LinearLayout.LayoutParams layoutParamsHyper = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(layoutParamsHyper);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plain map mode. Names starting with "Bus Stop" go through the bus stop search
                // with the usual parenthesis keyword rule. Other places are searched by business
                // and location name through searchLocation. Either success opens MapActivity with
                // the result, and failure does nothing.
                if (!userAskDirectionToEachlocation && !userAskDirection) {
                    if (businessName.startsWith("Bus Stop")) {
                        String keyword = "";
                        String streetName = StringHelper.getValueInsideParentheses(businessName);
                        if (streetName != null && !streetName.isEmpty()) {
                            keyword = "Bus Stop " + streetName;
                        } else {
                            keyword = businessName;
                        }

                        ViewOnMap viewOnMap = new ViewOnMap(context, countryCode, keyword, new ViewOnMap.Callback() {
                            @Override
                            public void onSuccess(LocationBusinessServiceOutput finalData) {
                                Intent intent = new Intent(context, MapActivity.class);
                                intent.putExtra("data", (Parcelable) finalData);
                                ((Activity) context).finish();
                                context.startActivity(intent);
                            }

                            @Override
                            public void onDirectionsReady(LocationBusinessServiceOutput startItem, LocationBusinessServiceOutput endItem) {

                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                        viewOnMap.searchBusStop();

                    } else {
                        ViewOnMap viewOnMap = new ViewOnMap(context, countryCode, businessName, locationName, new ViewOnMap.Callback() {
                            @Override
                            public void onSuccess(LocationBusinessServiceOutput finalData) {
                                Intent intent = new Intent(context, MapActivity.class);
                                intent.putExtra("data", (Parcelable) finalData);
                                ((Activity) context).finish();
                                context.startActivity(intent);
                            }

                            @Override
                            public void onDirectionsReady(LocationBusinessServiceOutput startItem, LocationBusinessServiceOutput endItem) {

                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                        viewOnMap.searchLocation(1);
                    }

                } else {
                    // The origin is normalized like a bus stop name only when it starts with "Bus
                    // Stop" and a non-empty value comes back from getValueInsideParentheses.
                    // Unlike the destination, it otherwise keeps its original text.
                    String keywordOrigin = getLocationOrigin;
                    if (keywordOrigin.startsWith("Bus Stop")) {
                        String streetName = StringHelper.getValueInsideParentheses(getLocationOrigin);
                        if (streetName != null && !streetName.isEmpty()) {
                            keywordOrigin = "Bus Stop " + streetName;
                        }
                    }

                    if (businessName.startsWith("Bus Stop")) {
                        String keyword = "";
                        String streetName = StringHelper.getValueInsideParentheses(businessName);
                        if (streetName != null && !streetName.isEmpty()) {
                            keyword = "Bus Stop " + streetName;
                        } else {
                            keyword = businessName;
                        }


                        // In direction mode, ViewOnMap resolves both ends and calls
                        // onDirectionsReady. The startItem and endItem parameters there shadow
                        // this class's fields of the same names, so these branches use the items
                        // handed back, not the ones polled by afterSearchForDirection.
                        ViewOnMap viewOnMap = new ViewOnMap(context, countryCode, keyword, new ViewOnMap.Callback() {
                            @Override
                            public void onSuccess(LocationBusinessServiceOutput finalData) {

                            }

                            @Override
                            public void onDirectionsReady(LocationBusinessServiceOutput startItem, LocationBusinessServiceOutput endItem) {
                                // Per-location directions go straight to DirectionActivity with
                                // country code "sg", both endpoints and an empty vehicle. A plain
                                // direction request instead asks for confirmation through
                                // showAlert, which sends a new "Find directions from … to …"
                                // prompt on OK.
                                if(userAskDirectionToEachlocation) {
                                    Intent intent = new Intent(context, DirectionActivity.class);

                                    intent.putExtra("countryCode", "sg");
                                    intent.putExtra("startData", (Parcelable) startItem);
                                    intent.putExtra("endData", (Parcelable) endItem);
                                    intent.putExtra("vehicle", "");

                                    ((Activity) context).finish();
                                    context.startActivity(intent);
                                }else if(userAskDirection) {
                                    showAlert(startItem.venue, endItem.venue,"",null, null);
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                        viewOnMap.searchBusStopForDirection(keywordOrigin);

                    } else {
                        // Same two outcomes as the bus stop branch above. This time the
                        // destination is searched by business and location name, and the origin
                        // keyword is passed to searchLocationForDirection.
                        ViewOnMap viewOnMap = new ViewOnMap(context, countryCode, businessName, locationName,new ViewOnMap.Callback() {
                            @Override
                            public void onSuccess(LocationBusinessServiceOutput finalData) {

                            }

                            @Override
                            public void onDirectionsReady(LocationBusinessServiceOutput startItem, LocationBusinessServiceOutput endItem) {
                                if(userAskDirectionToEachlocation) {
                                    Intent intent = new Intent(context, DirectionActivity.class);

                                    intent.putExtra("countryCode", "sg");
                                    intent.putExtra("startData", (Parcelable) startItem);
                                    intent.putExtra("endData", (Parcelable) endItem);
                                    intent.putExtra("vehicle", "");

                                    ((Activity) context).finish();
                                    context.startActivity(intent);
                                }else if(userAskDirection) {
                                    showAlert(startItem.venue, endItem.venue,"",null, null);
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                        viewOnMap.searchLocationForDirection(keywordOrigin, 1);
                    }
                }

            }
        });

        linearLayout.addView(button);

        relativeLayout.addView(linearLayout);

        return relativeLayout;
    }

    /**
     * Direction endpoints for the POI card flow. The POI button resets both to null, then its two
     * asynchronous searches fill them, and afterSearchForDirection polls them. One lookup at a
     * time uses them, and every new direction tap on any POI card clears both.
     */
    private LocationBusinessServiceOutput startItem;
    private LocationBusinessServiceOutput endItem;


    // Polls every second until both the start and end searches have delivered their items
    private void afterSearchForDirection(boolean userAskDirectionFromParent) {
        boolean userAskDirection = userAskDirectionFromParent;

        // A Handler on the main looper runs the check, and any showAlert or startActivity call, on
        // the UI thread. When either endpoint is still null, run() calls afterSearchForDirection
        // again, scheduling another check 1000 ms later. It keeps rescheduling for as long as
        // either item stays null.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (startItem != null && endItem != null) {
                    Log.d("SingaporeMapAI", "Gemini, afterSearchForDirection, search startItem and endItem done!");
                    // Both venues must be non-null and non-empty. A failed origin search stores an
                    // empty placeholder, so the poll ends here without showing anything.
                    if ((startItem.venue != null && !startItem.venue.isEmpty()) &&
                            (endItem.venue != null && !endItem.venue.isEmpty())) {

                        // For a plain direction request, endpoints that both carry a non-empty
                        // address get the confirmation dialog. Otherwise DirectionActivity opens
                        // directly. The per-location mode, where userAskDirection is false, always
                        // opens DirectionActivity directly with vehicle "".
                        if(userAskDirection) {
                            if ((startItem.address != null && !startItem.address.isEmpty()) &&
                                    (endItem.address != null && !endItem.address.isEmpty())) {
                                showAlert(startItem.venue, endItem.venue,"",null, null);
                            }else{
                                Intent intent = new Intent(context, DirectionActivity.class);

                                intent.putExtra("countryCode", "sg");
                                intent.putExtra("startData", (Parcelable) startItem);
                                intent.putExtra("endData", (Parcelable) endItem);
                                intent.putExtra("vehicle", "");

                                ((Activity) context).finish();
                                context.startActivity(intent);
                            }
                        }else{
                            Intent intent = new Intent(context, DirectionActivity.class);

                            intent.putExtra("countryCode", "sg");
                            intent.putExtra("startData", (Parcelable) startItem);
                            intent.putExtra("endData", (Parcelable) endItem);
                            intent.putExtra("vehicle", "");

                            ((Activity) context).finish();
                            context.startActivity(intent);
                        }


                    }

                } else {
                    afterSearchForDirection(userAskDirection);
                }
            }
        }, 1000);
    }

    /**
     * POI card with up to four detail lines and an optional end-aligned thumbnail.
     * address is also passed to the venue search.
     */
    public RelativeLayout buildRelativeLayoutPOIResult(Context context, String countryCode, String businessName, String description, String address, String phoneNumber, String website, String thumbnailImage, double latitude, double longitude, boolean userAskDirection, boolean userAskDirectionToEachlocation, String getLocationOrigin) {
        RelativeLayout relativeLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams lpFN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lpFN);

        LinearLayout linearLayout = new LinearLayout(context);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // thumbnailImage, phoneNumber and website must not be null, since isEmpty is
        // called on each.
        if(!thumbnailImage.isEmpty()) {
            // With a thumbnail, the text column keeps 110 units clear at its end edge. The 90-unit
            // image pinned to the card's end edge below then does not overlap the text, and 20
            // units are left between them.
            int setRightMargin = (int) UIHelper.toPixel(110);
            layoutParams1.setMargins(0, 0, setRightMargin, 0);
        }

        linearLayout.setLayoutParams(layoutParams1);
        linearLayout.setOrientation(LinearLayout.VERTICAL);


        TextView textView = new TextView(context);
        textView.setText(businessName);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(14);
        textView.setTypeface(null, Typeface.BOLD);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);

        linearLayout.addView(textView);

        // The description and address lines are added even when empty. Only the phone and website
        // lines depend on their strings being non-empty.
        TextView textView1 = new TextView(context);
        textView1.setText(description);
        textView1.setTextColor(Color.parseColor("#000000"));
        textView1.setTextSize(11);

        LinearLayout.LayoutParams layoutParams1234 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1234.setMargins(0, 3, 0, 0);
        textView1.setLayoutParams(layoutParams1234);

        linearLayout.addView(textView1);


        TextView textView2 = new TextView(context);
        textView2.setText(address);
        textView2.setTextColor(Color.parseColor("#000000"));
        textView2.setTextSize(13);
        textView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(textView2);

        if (!phoneNumber.isEmpty()) {
            TextView textView3 = new TextView(context);

            // The number is shown as an underlined span styled as a link. The whole line is the
            // tap target.
            textView3.setText(Html.fromHtml("Phone: <span style=\"color:blue\"><u>" + phoneNumber + "</u></span>"));

            textView3.setTextColor(Color.parseColor("#000000"));
            textView3.setTextSize(13);
            textView3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(textView3);

            textView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onCall runs before the dialer opens. The number has all whitespace removed
                    // and the fixed "+65" prefix added, so "6123 4567" becomes "tel:+6561234567".
                    // ACTION_DIAL only fills in the dialer and does not place the call.
                    callback.onCall();

                    String phoneDigits = phoneNumber.replaceAll("\\s+", "");
                    String phone = "tel:+65" + phoneDigits;
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse(phone));
                    context.startActivity(dialIntent);
                }
            });

        }

        if (!website.isEmpty()) {


            TextView textView4 = new TextView(context);
            textView4.setText(Html.fromHtml("Website: <span style=\"color:blue\"><u>" + website + "</u></span>"));

            textView4.setTextColor(Color.parseColor("#000000"));
            textView4.setTextSize(11);

            LinearLayout.LayoutParams layoutParamsWebsite = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!phoneNumber.isEmpty()) {
                // The 10 px gap above the website line is added only when a phone line sits above
                // it.
                layoutParamsWebsite.setMargins(0, 10, 0, 0);
            }
            textView4.setLayoutParams(layoutParamsWebsite);

            linearLayout.addView(textView4);

            textView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onCall is also invoked for website taps before the URL is opened. The
                    // website string is parsed as a URI exactly as given, with no scheme added.
                    callback.onCall();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(website));
                    context.startActivity(intent);
                }
            });
        }


        Button button = new Button(context);
        // Same caption precedence as the location card: per-location directions, then plain
        // directions, then the map view.
        if(userAskDirectionToEachlocation){
            button.setText("View Directions");
        }else if(userAskDirection){
            button.setText("Find Directions");
        }else{
            button.setText("View on Map");
        }
        button.setTextSize(12);
        button.setAllCaps(false);

        LinearLayout.LayoutParams layoutParamsHyper = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(layoutParamsHyper);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Map view mode searches for the venue by name, address and coordinates. A match
                // opens MapActivity with the found venue. On failure, MapActivity still opens with
                // a pin at the given latitude and longitude titled with the business name, and
                // with AIChatActivity passed as pinActivityClass.
                if(!userAskDirection && !userAskDirectionToEachlocation) {
                    ViewOnMap viewOnMap = new ViewOnMap(context, countryCode, businessName, address, latitude, longitude, new ViewOnMap.Callback() {
                        @Override
                        public void onSuccess(LocationBusinessServiceOutput finalData) {
                            Intent intent = new Intent(context, MapActivity.class);
                            intent.putExtra("data", (Parcelable) finalData);
                            ((Activity) context).finish();
                            context.startActivity(intent);
                        }

                        @Override
                        public void onDirectionsReady(LocationBusinessServiceOutput startItem, LocationBusinessServiceOutput endItem) {

                        }

                        @Override
                        public void onFailed() {
                            Intent intent = new Intent(context, MapActivity.class);
                            intent.putExtra("pinLongitude", longitude);
                            intent.putExtra("pinLatitude", latitude);
                            intent.putExtra("pinTitle", businessName);
                            intent.putExtra("pinActivityClass", AIChatActivity.class);
                            ((Activity) context).finish();
                            context.startActivity(intent);
                        }
                    });
                    viewOnMap.searchVenue();
                }else {
                    // The endpoints are cleared before either search starts. A value left over
                    // from an earlier tap would otherwise satisfy the poll at once and pair the
                    // wrong origin with this destination.
                    startItem = null;
                    endItem = null;


                    // Same origin normalization as the location card. A "Bus Stop" origin becomes
                    // "Bus Stop <value>" only when a non-empty value is found inside parentheses.
                    String keywordOrigin = getLocationOrigin;


                    if (keywordOrigin.startsWith("Bus Stop")) {
                        String streetName = StringHelper.getValueInsideParentheses(getLocationOrigin);
                        if (streetName != null && !streetName.isEmpty()) {
                            keywordOrigin = "Bus Stop " + streetName;
                        }
                    }

                    ViewOnMap viewOnMapWithKeyword = new ViewOnMap(context, countryCode, keywordOrigin, new ViewOnMap.Callback() {
                        @Override
                        public void onSuccess(LocationBusinessServiceOutput finalData) {
                            startItem = finalData;
                        }

                        @Override
                        public void onDirectionsReady(LocationBusinessServiceOutput startItem, LocationBusinessServiceOutput endItem) {

                        }

                        @Override
                        public void onFailed() {
                            // An origin with no venue lets the poll finish without opening anything.
                            startItem = new LocationBusinessServiceOutput();
                        }
                    });
                    viewOnMapWithKeyword.searchOrigin();

                    // Destination search. On failure, a minimal end item is built from the card's
                    // own data: the business name, latitude and longitude go into hashData under
                    // the keys shown, with country code "sg", and populateData is then called to
                    // fill its fields. The poll can still proceed to directions without a venue
                    // match.
                    ViewOnMap viewOnMap = new ViewOnMap(context, countryCode, businessName, address, latitude, longitude, new ViewOnMap.Callback() {
                        @Override
                        public void onSuccess(LocationBusinessServiceOutput finalData) {
                            endItem = finalData;
                        }

                        @Override
                        public void onFailed() {
                            endItem = new LocationBusinessServiceOutput();
                            endItem.hashData = new HashMap<>();
                            endItem.hashData.put("v", businessName);
                            endItem.hashData.put("y", String.valueOf(latitude));
                            endItem.hashData.put("x", String.valueOf(longitude));
                            endItem.countryCode = "sg";
                            endItem.populateData(); //populate data basic

                        }

                        @Override
                        public void onDirectionsReady(LocationBusinessServiceOutput startItem, LocationBusinessServiceOutput endItem) {

                        }
                    });
                    viewOnMap.searchVenue();

                    // Started right after both searches are launched. Their callbacks may arrive
                    // at any later time, so the poll waits, checking every second, until both
                    // fields are set.
                    afterSearchForDirection(userAskDirection);
                }

            }
        });

        linearLayout.addView(button);

        relativeLayout.addView(linearLayout);

        // An empty thumbnail string adds no image at all. A string of one to five characters still
        // reserves a 90×90 view at the end edge, but Glide is asked to load only strings longer
        // than five characters.
        if (!thumbnailImage.isEmpty()) {
            ImageView imageView = new ImageView(context);
            if (thumbnailImage.length() > 5) {
                Glide.with(context)
                        .load(thumbnailImage)
                        .into(imageView);
            }

            int setWidth = (int) UIHelper.toPixel(90);
            int setHeight = (int) UIHelper.toPixel(90);
            RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(setWidth, setHeight);
            layoutParamsImage.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            imageView.setLayoutParams(layoutParamsImage);

            relativeLayout.addView(imageView);
        }

        return relativeLayout;
    }

    /**
     * Wraps a single card in a start-aligned rounded bubble with 20 px inner padding, so a card
     * from the builders above can be added directly to the chat column.
     */
    public LinearLayout buildLinearLayoutImmediateResult(RelativeLayout relativeLayout) {

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0, 5, 0, 10);
        lp2.gravity = Gravity.START;
        linearLayout.setLayoutParams(lp2);
        linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20); // Optional padding within the LinearLayout

        linearLayout.addView(relativeLayout);

        return linearLayout;
    }

    /**
     * Lets the user pick one traffic camera location from a spinner below the progress ticker.
     * inputText must be mutable, because the placeholder is inserted at index 0 of the caller's
     * list. progressTicker must not already have a parent, since addView would then throw
     * IllegalStateException.
     */
    public LinearLayout buildLinearLayoutChooseSpecificTrafficCameraLocation(List<String> inputText, String fullText, String searchWord, RelativeLayout progressTicker) {

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0, 5, 0, 10);
        lp2.gravity = Gravity.START;
        linearLayout.setLayoutParams(lp2);
        linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20); // Optional padding within the LinearLayout
        linearLayout.addView(progressTicker);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams lpFN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lpFN);

        LinearLayout linearLayout1 = new LinearLayout(context);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout1.setLayoutParams(layoutParams1);
        linearLayout1.setGravity(Gravity.CENTER);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        // The placeholder sits at position 0, so the spinner's initial selection, which Android
        // reports through onItemSelected once the spinner is laid out, is ignored rather than
        // sending a prompt.
        String firstSelect = "Tap to choose";
        inputText.add(0, firstSelect);

        Spinner traffic_category = new Spinner(context);

        LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsButton.setMargins(0, 0, 0, 20);

        traffic_category.setLayoutParams(layoutParamsButton);
        traffic_category.setPadding(20, 5, 20, 5);

        traffic_category.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape_gray));

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, inputText);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        traffic_category.setAdapter(adapter);

        // Set the listener to handle item selection
        traffic_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String newFullText = parent.getItemAtPosition(position).toString();
                if (!newFullText.equalsIgnoreCase(firstSelect)) {

                    // A real choice becomes the prompt "Traffic camera at <choice>". The spinner
                    // is disabled first, so only one prompt is sent per card. The host is then
                    // told it is answering from multiple locations before the prompt is repeated.
                    String humanParsePrompt = "Traffic camera at " + newFullText;


                    // Handle the selected item
                    traffic_category.setEnabled(false);

                    callback.onAskingFromMultiLocations();
                    callback.onRepeat(humanParsePrompt);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Binding view
        linearLayout1.addView(traffic_category);
        relativeLayout.addView(linearLayout1);
        linearLayout.addView(relativeLayout);
        return linearLayout;


    }

    /**
     * Venue picker. The chosen entry replaces searchWord inside fullText, and the rewritten
     * sentence is sent as the next prompt. As with the traffic camera picker, inputText gains a
     * placeholder at index 0 and must be mutable. Unlike that picker, onAskingFromMultiLocations
     * is not called here.
     */
    public LinearLayout buildLinearLayoutChooseSpecificVenue(List<String> inputText, String fullText, String searchWord, RelativeLayout progressTicker) {

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0, 5, 0, 10);
        lp2.gravity = Gravity.START;
        linearLayout.setLayoutParams(lp2);
        linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20); // Optional padding within the LinearLayout
        linearLayout.addView(progressTicker);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams lpFN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lpFN);

        LinearLayout linearLayout1 = new LinearLayout(context);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout1.setLayoutParams(layoutParams1);
        linearLayout1.setGravity(Gravity.CENTER);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        String firstSelect = "Tap to choose";
        inputText.add(0, firstSelect);

        Spinner venueSpinner = new Spinner(context);

        LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsButton.setMargins(0, 0, 0, 20);

        venueSpinner.setLayoutParams(layoutParamsButton);
        venueSpinner.setPadding(20, 5, 20, 5);

        venueSpinner.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape_gray));

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, inputText);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        venueSpinner.setAdapter(adapter);

        // Set the listener to handle item selection
        venueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String newFullText = parent.getItemAtPosition(position).toString();
                if (!newFullText.equalsIgnoreCase(firstSelect)) {

                    // Replace the searchWord in fullText with newFullText using case-insensitive regex
                    String regex = "(?i)" + Pattern.quote(searchWord);// Create a regex pattern that matches searchWord regardless of case
                    // quoteReplacement stops a '$' or '\' in the chosen name from being read as a
                    // group reference or escape in the replacement.
                    String replacedText = fullText.replaceAll(regex, Matcher.quoteReplacement(newFullText));

                    String humanParsePrompt = replacedText;


                    // Handle the selected item
                    venueSpinner.setEnabled(false);

                    callback.onRepeat(humanParsePrompt);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Binding view
        linearLayout1.addView(venueSpinner);
        relativeLayout.addView(linearLayout1);
        linearLayout.addView(relativeLayout);
        return linearLayout;


    }


    /**
     * The spinners and choices of the most recently built location picker. Each card's listeners
     * use their own captured spinners and cardSelected array, so building a later card does not
     * change which spinners an older card disables.
     */
    public Spinner spinner1;
    public Spinner spinner2;
    public String originSelected;
    public String destinationSelected;
    /**
     * Optional category set from outside this class. When non-empty, showAlert words the prompt as
     * "to <category> at <end point>".
     */
    public String toSpecificCategory;

    /**
     * Origin and destination picker. A list with exactly one entry fixes that end without showing
     * a spinner; a longer list gets a spinner headed by a placeholder. inputText1 must hold at
     * least one entry, or get(0) throws. An empty inputText2 leaves the destination blank, so the
     * confirmation never appears. Lists with more than one entry must be mutable.
     */
    public LinearLayout buildLinearLayoutChooseSpecificLocation(List<String> inputText1, List<String> inputText2, String vehicle, RelativeLayout progressTicker) {

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0, 5, 0, 10);
        lp2.gravity = Gravity.START;
        linearLayout.setLayoutParams(lp2);
        linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20); // Optional padding within the LinearLayout
        linearLayout.addView(progressTicker);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams lpFN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lpFN);

        LinearLayout linearLayout1 = new LinearLayout(context);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout1.setLayoutParams(layoutParams1);
        linearLayout1.setGravity(Gravity.CENTER);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        // The shared mirrors are reset for each new card. Fixed single-entry ends are written
        // straight into them and into cardSelected.
        originSelected = "";
        destinationSelected = "";
        // This card's own origin and destination choices. The public fields mirror the latest.
        final String[] cardSelected = {"", ""};

        if(inputText2.size() == 1){
            destinationSelected = cardSelected[1] = inputText2.get(0);
        }else if(inputText2.size() > 1) {
            // spinner2 is created here, before spinner1's listener is set up. Both listeners use
            // this card's own spinners, captured below, rather than the shared fields.
            spinner2 = new Spinner(context);
        }
        // Both captured spinners are null for an end with a single entry. showAlert then has
        // nothing to disable for that end.
        final Spinner cardSpinner1 = inputText1.size() > 1 ? new Spinner(context) : null;
        final Spinner cardSpinner2 = inputText2.size() > 1 ? spinner2 : null;

        if(inputText1.size() > 1){
            String firstSelect1 = "Starting Point: (tap to choose)";
            inputText1.add(0, firstSelect1);
            spinner1 = cardSpinner1;

            LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsButton.setMargins(0, 0, 0, 20);

            spinner1.setLayoutParams(layoutParamsButton);
            spinner1.setPadding(20, 5, 20, 5);

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.rounded_shape_gray);
            spinner1.setBackground(drawable);

            // Create an ArrayAdapter using the string array and a default spinner layout
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, inputText1);
            // Specify the layout to use when the list of choices appears
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            spinner1.setAdapter(adapter1);

            // Set the listener to handle item selection
            spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String newFullText = parent.getItemAtPosition(position).toString();
                    if (!newFullText.equalsIgnoreCase(firstSelect1)) {
                        // Picking the placeholder clears this end back to "", so changing back to
                        // "tap to choose" withdraws a pending choice.
                        originSelected = cardSelected[0] = newFullText;
                    }else{
                        originSelected = cardSelected[0] = "";
                    }

                    // The dialog appears once both ends hold more than one character, with a
                    // one-character value counting as unchosen. For a fixed origin "Home" and a
                    // picked destination "Library", this selection opens the confirmation at once.
                    // Each later change that still leaves both ends set opens it again.
                    if( (cardSelected[0].length() > 1) && (cardSelected[1].length() > 1)){
                            showAlert(cardSelected[0], cardSelected[1], vehicle, cardSpinner1, cardSpinner2);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Binding view
            linearLayout1.addView(spinner1);

        }else{
            originSelected = cardSelected[0] = inputText1.get(0);
        }

        if(inputText2.size() > 1){
            // The destination spinner gets no bottom margin, unlike the origin spinner, which
            // keeps 20 px below it.
            String firstSelect2 = "End Point: (tap to choose)";
            inputText2.add(0, firstSelect2);
            if(spinner2 == null) {
                spinner2 = new Spinner(context);
            }

            LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            spinner2.setLayoutParams(layoutParamsButton);
            spinner2.setPadding(20, 5, 20, 5);

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.rounded_shape_gray);
            spinner2.setBackground(drawable);

            // Create an ArrayAdapter using the string array and a default spinner layout
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, inputText2);
            // Specify the layout to use when the list of choices appears
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            spinner2.setAdapter(adapter2);

            // Set the listener to handle item selection
            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String newFullText = parent.getItemAtPosition(position).toString();
                    if (!newFullText.equalsIgnoreCase(firstSelect2)) {
                        destinationSelected = cardSelected[1] = newFullText;
                    }else{
                        destinationSelected = cardSelected[1] = "";
                    }

                    if( (cardSelected[0].length() > 1) && (cardSelected[1].length() > 1)){
                        showAlert(cardSelected[0], cardSelected[1], vehicle, cardSpinner1, cardSpinner2);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Binding view
            linearLayout1.addView(spinner2);

        }

        relativeLayout.addView(linearLayout1);
        linearLayout.addView(relativeLayout);
        return linearLayout;


    }

    /**
     * Confirmation dialog for a direction request. OK disables the given spinners, skipping nulls,
     * calls onAskingFromMultiLocations and sends a "Find directions from <start> to <end>" prompt
     * through onRepeat. Cancel only dismisses, leaving the spinners enabled so the user can pick
     * again. vehicle must be non-null.
     */
    private void showAlert(String initDirectionMessageStartingPoint, String initDirectionMessageEndPoint, String vehicle, Spinner spinner1, Spinner spinner2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Please Confirm");
        builder.setMessage("Tap OK to find directions from " + initDirectionMessageStartingPoint + " to " + initDirectionMessageEndPoint);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(spinner1 != null) {
                    spinner1.setEnabled(false);
                }
                if(spinner2 != null) {
                    spinner2.setEnabled(false);
                }


                // A "driving" vehicle is never appended to the prompt. With category "cafe", start
                // "A" and end "B", the prompt reads "Find directions from A to cafe at B".
                if(vehicle.equalsIgnoreCase("driving")){
                    callback.onAskingFromMultiLocations();
                    if(toSpecificCategory != null && !toSpecificCategory.isEmpty()) {
                        callback.onRepeat("Find directions from " + initDirectionMessageStartingPoint + " to " + toSpecificCategory + " at " + initDirectionMessageEndPoint);
                    }else{
                        callback.onRepeat("Find directions from " + initDirectionMessageStartingPoint + " to " + initDirectionMessageEndPoint);
                    }

                }else{
                    callback.onAskingFromMultiLocations();
                    if(toSpecificCategory != null && !toSpecificCategory.isEmpty()) {
                        // Multi-option vehicle text such as "bus or mrt" is reworded by
                        // StringHelper.replaceOrWithCommaExceptLast before " by " is appended. A
                        // single vehicle "bus" gives "Find directions from A to cafe at B by bus".
                        if (vehicle.contains(" or ")) {
                            callback.onRepeat("Find directions from " + initDirectionMessageStartingPoint + " to " + toSpecificCategory + " at " + initDirectionMessageEndPoint + " by " + StringHelper.replaceOrWithCommaExceptLast(vehicle));
                        } else if (!vehicle.isEmpty()) {
                            callback.onRepeat("Find directions from " + initDirectionMessageStartingPoint + " to " + toSpecificCategory + " at " + initDirectionMessageEndPoint + " by " + vehicle);
                        } else {
                            // With an empty vehicle, the category is left out even when set,
                            // giving just "Find directions from A to B".
                            callback.onRepeat("Find directions from " + initDirectionMessageStartingPoint + " to " + initDirectionMessageEndPoint);
                        }
                    }else{
                        if (vehicle.contains(" or ")) {
                            callback.onRepeat("Find directions from " + initDirectionMessageStartingPoint + " to " + initDirectionMessageEndPoint + " by " + StringHelper.replaceOrWithCommaExceptLast(vehicle));
                        } else if (!vehicle.isEmpty()) {
                            callback.onRepeat("Find directions from " + initDirectionMessageStartingPoint + " to " + initDirectionMessageEndPoint + " by " + vehicle);
                        } else {
                            callback.onRepeat("Find directions from " + initDirectionMessageStartingPoint + " to " + initDirectionMessageEndPoint);
                        }
                    }
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * One "View Direction" button per entry in vehicleList, under the progress ticker. Every
     * button opens DirectionActivity for item1 to item2 with country code "sg" and its own vehicle
     * string as given, untrimmed. An empty array yields only the ticker.
     */
    public LinearLayout buildLinearLayoutDirectionResult(LocationBusinessServiceOutput item1, LocationBusinessServiceOutput item2, String[] vehicleList, RelativeLayout progressTicker) {

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0, 5, 0, 10);
        lp2.gravity = Gravity.START;
        linearLayout.setLayoutParams(lp2);
        linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20); // Optional padding within the LinearLayout
        linearLayout.addView(progressTicker);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams lpFN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lpFN);

        LinearLayout linearLayout1 = new LinearLayout(context);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout1.setLayoutParams(layoutParams1);
        linearLayout1.setGravity(Gravity.CENTER);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        for (String vehicle : vehicleList) {
            String buttonCaption = "View Direction";
            // Checks run in order, and the first match wins. "driving" earns the car caption only
            // when more than one vehicle is offered, while "car" always does. ["driving", "bus"]
            // gives "View Direction by Car" and "View Direction by Bus", but ["driving"] alone
            // gives plain "View Direction".
            if ((vehicle.trim().toLowerCase().contains("driving") && (vehicleList.length > 1)) || (vehicle.trim().toLowerCase().contains("car"))) {
                buttonCaption = "View Direction by Car";
            } else if (vehicle.trim().toLowerCase().contains("taxi")) {
                // If the vehicle list contains "taxi", set the button caption accordingly
                buttonCaption = "View Direction by Taxi";
            } else if (vehicle.trim().toLowerCase().contains("bus")) {
                // If the vehicle list contains "bus", set the button caption accordingly
                buttonCaption = "View Direction by Bus";
            } else if (vehicle.trim().toLowerCase().contains("mrt")) {
                // If the vehicle list contains "mrt", set the button caption accordingly
                buttonCaption = "View Direction by MRT";
            }
            Button button = new Button(context);
            button.setText(buttonCaption);
            button.setTextSize(12);
            button.setAllCaps(false);

            LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsButton.setMargins(0, 0, 0, 20);
            button.setLayoutParams(layoutParamsButton);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DirectionActivity.class);

                    intent.putExtra("countryCode", "sg");
                    intent.putExtra("startData", (Parcelable) item1);
                    intent.putExtra("endData", (Parcelable) item2);
                    intent.putExtra("vehicle", vehicle);

                    ((Activity) context).finish();
                    context.startActivity(intent);
                }
            });

            linearLayout1.addView(button);
        }

        relativeLayout.addView(linearLayout1);
        linearLayout.addView(relativeLayout);
        return linearLayout;


    }

    /**
     * Groups POI cards into one bubble. The optional ticker goes before the first card, and a 1 px
     * gray divider separates consecutive cards. Three cards give ticker, card, line, card, line,
     * card. The ticker is added inside the loop, so an empty list produces an empty bubble without
     * it.
     */
    public LinearLayout buildLinearLayoutPOIResult(List<RelativeLayout> listOfPOI, RelativeLayout progressTicker) {

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0, 5, 0, 10);
        lp2.gravity = Gravity.START;
        linearLayout.setLayoutParams(lp2);
        linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20); // Optional padding within the LinearLayout

        int count = 1;
        for (RelativeLayout item : listOfPOI) {
            if (count < 2) {
                if(progressTicker != null) {
                    linearLayout.addView(progressTicker);
                }
            }
            if (count > 1) {
                RelativeLayout relativeLayoutLine = new RelativeLayout(context);
                LinearLayout.LayoutParams layoutParamsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParamsLine.setMargins(0, 10, 0, 10);
                relativeLayoutLine.setLayoutParams(layoutParamsLine);
                // Set background color for RelativeLayout
                relativeLayoutLine.setBackgroundColor(Color.parseColor("#d5d5d5"));
                linearLayout.addView(relativeLayoutLine);
            }
            linearLayout.addView(item);
            count++;
        }

        return linearLayout;
    }

    /**
     * The image view created by the most recent buildLinearLayoutTrafficCameraResult call. Callers
     * pass it to setImageViewTrafficCamera to show a frame.
     */
    public ImageView ImageViewTrafficCamera;

    public void setImageViewTrafficCamera(ImageView image, String cameraId, int width, int height) {
        // The request asks the server for the camera image resized to width × height, in
        // landscape. The uuid parameter is the current time in whole seconds, so the URL, and with
        // it Glide's cache key, changes each second and a fresh image is fetched. Two loads within
        // the same second share one URL.
        String apiUrl = URLFactory.getServer() + "/stock_images/travel/show_resize_image_traffic.php?imageId=" + cameraId + "&pos=landscape&width=" + width + "&height=" + height + "&uuid=" + System.currentTimeMillis() / 1000L;
        Glide.with(context)
                .load(apiUrl)
                .into(image);
    }

    /**
     * Traffic camera bubble holding an empty full-width image view under the progress ticker. No
     * image is loaded here. The view is published through ImageViewTrafficCamera, replacing any
     * earlier one, for a later setImageViewTrafficCamera call.
     */
    public LinearLayout buildLinearLayoutTrafficCameraResult(RelativeLayout progressTicker) {

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0, 5, 0, 10);
        lp2.gravity = Gravity.START;
        linearLayout.setLayoutParams(lp2);
        linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_shape));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20); // Optional padding within the LinearLayout
        linearLayout.addView(progressTicker);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams lpFN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lpFN);

        LinearLayout linearLayout1 = new LinearLayout(context);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(10, 20, 10, 10);
        linearLayout1.setLayoutParams(layoutParams1);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);


        ImageViewTrafficCamera = new ImageView(context);
        LinearLayout.LayoutParams layoutParams123 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageViewTrafficCamera.setLayoutParams(layoutParams123);
        linearLayout1.addView(ImageViewTrafficCamera);


        relativeLayout.addView(linearLayout1);
        linearLayout.addView(relativeLayout);
        return linearLayout;


    }

}
