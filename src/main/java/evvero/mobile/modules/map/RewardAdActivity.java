/*
 * Shows the user's reward point total and lets them watch rewarded video ads to add points.
 * SDPreferences supplies the points needed per ad-free startup and a daily video cap, and it
 * stores the point total and a JSON record of today's date and watch count. A button tap goes
 * through reCheckMaxWatchVideoAds, which either blocks with a limit dialog or calls
 * loadRewardedAds. A successful load calls showRewardedAds, whose reward callback updates the
 * counters, the views and storage. The execAds flag and the rewardedAdRequest counter are shared
 * by all these callbacks to stop double loads and to drop stale ones.
 */
package evvero.mobile.modules.map;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

import evvero.mobile.R;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.SDStory;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.sdmob.SdMobHelper;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.URLFactory;

public class RewardAdActivity extends SDActivity
{
    /**
     * Points needed per ad-free startup. onCreate replaces it from preferences and clamps it to at
     * least 1 before setRewardCollectionText divides by it.
     */
    private Long min_reward_req = 2L;
    /**
     * Daily cap on rewarded videos. A value of 0 or less turns off both the cap check and saving
     * the daily JSON record.
     */
    private Long max_daily_watch_video_ads = 100L;
    /**
     * Plural-sensitive suffixes. onCreate and setRewardCollectionText rewrite Reward, and only
     * setRewardCollectionText rewrites Time.
     */
    private String Reward = " Reward Point";
    private String Time = " time ";
    private int user_reward_collection = 0;
    /**
     * Videos rewarded on the day held in datetime. It is reset to 0 on load, or to 1 on a reward,
     * when the stored day differs from today.
     */
    private int today_watch_video_ads = 0;
    /**
     * True while a load or show is pending, so the button ignores taps. The failure, timeout,
     * dismissal, limit and reward paths each clear it.
     */
    private boolean execAds = false;

    private TextView textRewardPoint, textRewardAdSubHeader;
    private TextView textRewardAdUser, textRewardPointBig;
    private Button buttonRewardAd;

    private RewardedAd rewardedAd;
    /**
     * datetime is the day of the stored watch count and currentDate is today. Both are dd-MM-yyyy
     * strings compared with equals.
     */
    private String datetime, currentDate;

    /**
     * An index drawn from rewardAdsSubHeader2's length is used on both arrays, so this one must be
     * at least as long. Both hold five entries.
     */
    private final String[] rewardAdsSubHeader = { "Each Evvero Reward lets you skip pop‑up ads the next time you open the app.", "Every Evvero Reward gives you one ad‑free app launch.",
            "Use each Evvero Reward to enjoy one ad‑free start.", "With every Evvero Reward, you can open the app without pop‑up ads.", "Each Evvero Reward = 1 ad‑free session."
    };
    private final String[] rewardAdsSubHeader2 = { "Watch a video now and earn 1 point! Use your point to disable pop‑up ads the next time you open the app.", "Watch a video now to earn 1 point, then use it to block pop‑up ads on your next session.",
            "Watch a video now to earn 1 point and no pop‑up ads next time!", "Watch a video now and collect 1 point to turn pop-up ads off on your next app launch!", "Watch a video now, get 1 point, and enjoy the app with no pop‑up ads next time!"
    };
    /**
     * Set when a load starts and cleared just before showing. The 15-second timeout in
     * loadRewardedAds acts only while it is set.
     */
    private boolean RewardedAdLoaded = false;
    /**
     * Once false, nothing here sets it back to true while this activity lives, so later taps only
     * show the limit dialog.
     */
    private boolean canShowAds = true;
    /**
     * Number of the latest load request. The load callbacks and the timeout compare their captured
     * number to it and stop if it has moved on.
     */
    private int rewardedAdRequest = 0;

    private ImageButton BackButtonWhite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied before super.onCreate and setContentView, so the layout is inflated with this
        // style.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reward_ad);

        min_reward_req = SDPreferences.getInstance().getMinRewardReq();

        max_daily_watch_video_ads = SDPreferences.getInstance().getMaxWatchVideoAds();

        if (min_reward_req < 1L) {
            min_reward_req = 1L;
        }

        // Only the minimum decides the plural here. setRewardCollectionText may rewrite it later
        // from the point total.
        if (min_reward_req > 1L) {
            Reward = " Reward Points";
        }
        Log.d("AdService", "(RewardAdActivity) Minimum reward requirement = "+min_reward_req);
        Log.d("AdService", "(RewardAdActivity) Max Daily Watch Video Ads = "+max_daily_watch_video_ads);

        user_reward_collection = SDPreferences.getInstance().getRewardCollection(this);

        // currentDate must be set before checkMaxWatchVideoAds, which compares the stored day
        // against it.
        currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        checkMaxWatchVideoAds();
        initLayout();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only on create. The dialog cannot be cancelled, and its OK
        // button closes the screen.
        if (SDPreferences.getInstance().getShowRewardAd() < 1L) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RewardAdActivity.this);
            builder.setCancelable(false);
            builder.setMessage("The Popup Ads Removal is currently not available! We will announce you when this is available again.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }
    protected void initLayout(){

        BackButtonWhite = (ImageButton) findViewById(R.id.BackButtonWhite);
        BackButtonWhite.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }  
        })
        ;
        textRewardPointBig = (TextView) findViewById(R.id.textRewardPointBig);
        // Single-digit totals get a space on each side, e.g. 7 shows as " 7 " while 12 shows as
        // "12".
        if(user_reward_collection < 10) {
            textRewardPointBig.setText(" "+user_reward_collection+" ");
        }else {
            textRewardPointBig.setText(""+ String.valueOf(user_reward_collection));
        }
        textRewardPoint = (TextView) findViewById(R.id.textRewardPoint);
        textRewardPoint.setVisibility(View.GONE);

        textRewardAdUser = (TextView) findViewById(R.id.textRewardAdUser);
        // Runs setRewardCollectionText before the subheader below, so the subheader uses the
        // Reward suffix as that call leaves it.
        textRewardAdUser.setText(Html.fromHtml(setRewardCollectionText()));

        textRewardAdSubHeader = (TextView) findViewById(R.id.textRewardAdSubHeader);
        // Three cases: with the feature off, the unavailable notice; with a minimum above 1, a
        // sentence built from it; otherwise a random pair of stock sentences.
        if (SDPreferences.getInstance().getShowRewardAd() < 1L) {
            textRewardAdSubHeader.setText(Html.fromHtml("The Popup Ads Removal is currently not available! We will announce you when this is available again."));
        } else if (min_reward_req > 1L) {
            String subHeader = min_reward_req + " Evvero Reward lets you skip one pop‑up ads the next time you open the app. Accumulated every " + min_reward_req + Reward + ".";
            textRewardAdSubHeader.setText(subHeader);
        } else {
            new Random().nextInt(rewardAdsSubHeader.length);
            int randNum2 = new Random().nextInt(rewardAdsSubHeader2.length);
            // One random index picks both sentences, joined by <br>, which Html.fromHtml turns
            // into a line break.
            String subHeader = rewardAdsSubHeader[randNum2] + "<br>" + rewardAdsSubHeader2[randNum2];
            textRewardAdSubHeader.setText(Html.fromHtml(subHeader));
        }

        buttonRewardAd = (Button) findViewById(R.id.buttonRewardAd);
        buttonRewardAd.setText("Tap to Watch a Video");
        buttonRewardAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Further taps do nothing until some path clears execAds again.
                if (!execAds) {
                    execAds = true;
                    buttonRewardAd.setText("Loading... Please Wait!");
                    if (!SDPreferences.getInstance().getWatchVideoShortcut()){
                        SDPreferences.getInstance().setWatchVideoShortcut(true);
                    }
                    reCheckMaxWatchVideoAds();
                }
            }
        });
        // Raises the stored interstitial timeout to a floor of 12000 each time this screen is laid
        // out.
        if(SDPreferences.getInstance().getInterstitialTimeout() < 12000) {
            SDPreferences.getInstance().setInterstitialTimeout(12000);
        }
        // With the feature off, the point text and the watch button are hidden, so no video can be
        // requested.
        if (SDPreferences.getInstance().getShowRewardAd() < 1L) {
            textRewardAdUser.setVisibility(View.GONE);
            buttonRewardAd.setVisibility(View.GONE);
        }
    }

    private void showRewardedAds(){
        if (rewardedAd != null) {
            // The callback is attached before show, so a dismissal or a show failure can reset the
            // state.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d("AdService", "Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    Log.d("AdService", "Ad dismissed fullscreen content.");
                    // Clearing the ad lets the next tap load a fresh one. The reward listener also
                    // checks this field, so a reward reported after this point is not counted.
                    rewardedAd = null;
                    execAds = false;
                    // The text is changed through post, so it runs on the view's UI thread.
                    buttonRewardAd.post(new Runnable() {
                        @Override
                        public void run() {
                            buttonRewardAd.setText("Tap to Watch a Video");
                        }
                    });
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.d("AdService", "Ad failed to show fullscreen content.");
                    rewardedAd = null;
                    execAds = false;
                    // showAlert also restores the button text.
                    showAlert("Unable to load a video right now! Please try again later");
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d("AdService", "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d("AdService", "Ad showed fullscreen content.");
                }
            });
        }
        if (rewardedAd != null) {
            // Cleared before show, so the pending 15-second timeout leaves a showing ad alone.
            RewardedAdLoaded = false;
            rewardedAd.setImmersiveMode(true);
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    if(rewardedAd != null) {
                        Log.d("AdService", "(RewardAdActivity) Earned the reward = " + rewardItem.getAmount() + " " + rewardItem.getType());
                        // Counters are raised first, and then the day check corrects the daily
                        // count. E.g. a stored count of 4 for another day becomes 5, then is reset
                        // to 1 for today.
                        today_watch_video_ads++;
                        user_reward_collection++;
                        // Saved at once, so the point is kept after the screen closes.
                        SDPreferences.getInstance().setRewardCollection(RewardAdActivity.this, user_reward_collection);
                        currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                        if (datetime != null) {
                            if (!datetime.equals(currentDate)) {
                                today_watch_video_ads = 1;
                                datetime = currentDate;
                            }
                        } else {
                            datetime = currentDate;
                        }
                        if (textRewardPointBig == null) {
                            textRewardPointBig = (TextView) findViewById(R.id.textRewardPointBig);
                        }
                        if(user_reward_collection < 10) {
                            textRewardPointBig.setText(" "+user_reward_collection+" ");
                        }else {
                            textRewardPointBig.setText(""+ String.valueOf(user_reward_collection));
                        }
                        if (textRewardPoint == null) {
                            textRewardPoint = (TextView) findViewById(R.id.textRewardPoint);
                        }
                        // Singular for 0 or 1, plural from 2.
                        if (user_reward_collection < 2) {
                            textRewardPoint.setText("You have "+user_reward_collection + " Reward Point");
                        } else {
                            textRewardPoint.setText("You have "+user_reward_collection + " Reward Points");
                        }
                        if (textRewardAdUser == null) {
                            textRewardAdUser = (TextView) findViewById(R.id.textRewardAdUser);
                        }
                        textRewardAdUser.setText(Html.fromHtml(setRewardCollectionText()));
                        // Saved as {"dt": today, "w": count}, the shape checkMaxWatchVideoAds
                        // parses. If building the JSON throws, an empty string is saved instead.
                        if (max_daily_watch_video_ads > 0) {
                            String dailyWatch = "";
                            try {
                                JSONObject json = new JSONObject();
                                json.put("dt", currentDate);
                                json.put("w", today_watch_video_ads);
                                dailyWatch = json.toString();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            Log.d("AdService", "(RewardAdActivity) setDailyWatchVideoAds = "+dailyWatch);
                            SDPreferences.getInstance().setDailyWatchVideoAds(dailyWatch);
                        }
                        execAds = false;
                        //Sending data to Gant
                        String dateTime = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
                        String postUrl = URLFactory.createGantRewardedAds(dateTime); // create url
                        SDStory.post(postUrl, SDStory.createDefaultParams());
                        buttonRewardAd.post(new Runnable() {
                            @Override
                            public void run() {
                                buttonRewardAd.setText("Tap to Watch a Video");
                            }
                        });
                    } else {
                        execAds = false;
                        buttonRewardAd.post(new Runnable() {
                            @Override
                            public void run() {
                                buttonRewardAd.setText("Tap to Watch a Video");
                            }
                        }); 
                    }
                }
            });
        }
    }

    private void loadRewardedAds() {
        RewardedAdLoaded = true;
        // Each load gets a new number that the callbacks and the timeout capture. E.g. load 3
        // times out and raises the counter to 4, so a late onAdLoaded for 3 returns without
        // showing.
        final int request = ++rewardedAdRequest;
        // The ad unit id comes from the helper's entry for the rewarded slot.
        final SdMobHelper.SdMobUnit sdMobUnit = SdMobHelper.getInstance(this).getSdMobUnit(SdMob.rewarded);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this,  sdMobUnit.id, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (request != rewardedAdRequest) {
                    return;
                }
                rewardedAd = null;
                execAds = false;
                showAlert("Unable to load a video right now! Please try again later");
            }

            @Override
            public void onAdLoaded(RewardedAd mRewardedAd) {
                if (request != rewardedAdRequest) {
                    return;
                }
                rewardedAd = mRewardedAd;
                // A loaded ad is shown at once. No ad is kept for later taps.
                showRewardedAds();
            }
        });
        // After 15000 ms, if this is still the latest request, the ad has not reached show, and
        // the tap is still pending, the load is dropped and the button reset. No dialog is shown.
        buttonRewardAd.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (RewardedAdLoaded && request == rewardedAdRequest) {
                            if (execAds) {
                                rewardedAdRequest++;
                                rewardedAd = null;
                                execAds = false;
                                buttonRewardAd.setText("Tap to Watch a Video");
                            }
                        }
                    }
                }, 15000);          
    }
    private void showAlert(final String message) {
        // Posted through a view, so the button and dialog changes run on the UI thread even though
        // the ad callbacks call this.
        textRewardAdSubHeader.post(new Runnable() {
            public void run() {
                buttonRewardAd.setText("Tap to Watch a Video");
                AlertDialog.Builder builder = new AlertDialog.Builder(RewardAdActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
            }             
        });
    }
    private void checkMaxWatchVideoAds() {
        // With a cap of 0 or less, nothing is read and canShowAds stays true.
        if (max_daily_watch_video_ads > 0) {
            String dailyWatchVideoAds = SDPreferences.getInstance().getDailyWatchVideoAds();
            // A stored value of length 0 or 1 counts as no record.
            if (dailyWatchVideoAds.length() > 1) {
                try {
                    JSONObject json = new JSONObject(dailyWatchVideoAds);
                    // datetime is kept even when the day differs, so the reward callback can
                    // detect the change of day.
                    datetime = json.getString("dt");
                    today_watch_video_ads = json.getInt("w");
                    // A record from another day means nothing was watched today. The count is
                    // zeroed and the cap is not checked.
                    if (!datetime.equals(currentDate)) {
                        today_watch_video_ads = 0;
                        return;
                    }
                    Log.d("AdService", "(RewardAdActivity) Date Time = "+datetime);
                    Log.d("AdService", "(RewardAdActivity) Today Watch Video Ads = "+today_watch_video_ads);
                    // E.g. a cap of 5 and a stored count of 5 for today blocks further videos on
                    // this screen.
                    if (today_watch_video_ads >= max_daily_watch_video_ads.intValue()) {
                        Log.d("AdService", "(RewardAdActivity) Today already reached max watch video ads ("+today_watch_video_ads+" >= "+max_daily_watch_video_ads.intValue()+")");
                        canShowAds = false;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } 
        }
    }

    private void reCheckMaxWatchVideoAds() {
        // Reads the stored record again only if a date is missing. Otherwise the in-memory
        // counters, kept current by the reward callback, are used.
        if (datetime == null || currentDate == null) {
            checkMaxWatchVideoAds();
        }
        // Repeats the cap test with counts raised by earlier rewards on this screen. E.g. with a
        // cap of 3, the fourth tap after three rewards today is blocked.
        if (canShowAds) {

            if (max_daily_watch_video_ads > 0) {
                if (datetime != null && currentDate != null) {
                    if( datetime.equals(currentDate) ) {
                        if (today_watch_video_ads >= max_daily_watch_video_ads.intValue()) {
                            Log.d("AdService", "(RewardAdActivity) Today already reached max watch video ads ("+today_watch_video_ads+" >= "+max_daily_watch_video_ads.intValue()+")");
                            canShowAds = false;
                        }
                    }
                }
            }
            if (canShowAds) {
                loadRewardedAds();
            }
        }
        // Reached both when blocked on entry and when the test above just blocked. Clearing
        // execAds lets the button be tapped again, but each tap shows this dialog.
        if (!canShowAds) {
            execAds = false;
            buttonRewardAd.setText("Tap to Watch a Video");
            AlertDialog.Builder builder = new AlertDialog.Builder(RewardAdActivity.this);
            builder.setMessage("You have reached your maximum video viewing limit today! Please come back tomorrow.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Builds the HTML status line from the point total and the minimum. It also stores the balloon
     * reminder flag and rewrites Reward and Time.
     */
    private String setRewardCollectionText() {
        if (user_reward_collection < 1) {
            return "You will see popup ads when you start the app, add one point to have one time removal.";
        }
        else if (user_reward_collection < min_reward_req) {
            int delta = min_reward_req.intValue() - user_reward_collection;
            Log.d("AdService", "(RewardAdActivity) delta = "+delta+" ("+min_reward_req.intValue()+" - "+user_reward_collection+")");
            if (delta < 2) {
                return "You will see popup ads when you start the app, add one more point to have one time removal.";
            } else {
                return "You will see popup ads when you start the app, add more points to have one time removal.";
            }
        } else {
            // Reached only when the total meets the minimum.
            SDPreferences.getInstance().setBalloonRewardAdReminder(true);
            if (user_reward_collection > 1) {
                Reward = " Reward Points";
            } else {
                Reward = " Reward Point";
            }
            // Integer division already rounds down: 7 points with minimum 3 gives 2.
            int NoAd = (int)Math.floor(user_reward_collection/min_reward_req.intValue());
            Log.d("AdService", "(RewardAdActivity) NoAd = "+NoAd+" ("+user_reward_collection+" : "+min_reward_req.intValue()+")");
            if (NoAd < 2) {
                Time = " time";
            } else {
                Time = " times";
            }
            String AddMore = "";
            // The add-more hint appears only while the total is below the daily video cap. A cap
            // of 0 or less therefore never shows it.
            if (user_reward_collection < max_daily_watch_video_ads.intValue()) {
                if (min_reward_req.intValue() < 2) {
                    // With minimum 1, each point is one removal, so 4 points gives "Add one more
                    // point to have 5 times removal".
                    int NoAdMore = (user_reward_collection + 1) / min_reward_req.intValue();
                    if (NoAdMore > 1) {
                        AddMore = ". Add one more point to have "+NoAdMore+" times removal.";
                    } else if (NoAdMore == 1) {
                        AddMore = ". Add one more point to have one time removal.";
                    }
                } else {
                    // Rounds up to the next whole removal past the current total. E.g. 7 points
                    // with minimum 3 gives ceil(8/3) = 3 removals needing 9 points, so NoPoint is
                    // 2.
                    int NoAdMore = (int)Math.ceil((user_reward_collection + 1) / (double) min_reward_req.intValue());
                    int NoPoint = min_reward_req.intValue() * NoAdMore - user_reward_collection;
                    if (NoPoint > 1) {
                        AddMore = ". Add "+NoPoint+" more points to have "+NoAdMore+" times removal.";
                    } else if (NoPoint == 1) {
                        AddMore = ". Add one more point to have "+NoAdMore+" times removal.";
                    }
                }
            }
            // E.g. 7 points, minimum 3 and a cap above 7 give "You will not see startup popup ads
            // 2 times. Add 2 more points to have 3 times removal."
            return "You will not see startup popup ads "+NoAd+Time+AddMore;
        }
    }
}
