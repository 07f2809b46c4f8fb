/*
 * A collapsible list row that loads a car-park rate page into a WebView and sizes itself to that
 * page. onPopulateViewHolder wires the header text and arrow to toggle the expandable layout and
 * records open or closed state per position in the shared SparseBooleanArray. It then posts
 * loadCarParkRate so it runs after layout. When the page finishes loading, injected JavaScript
 * passes the page height to resize through the "MyApp" bridge. resize sets both container heights
 * on the UI thread and calls the callback's onComplete one second later.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListener;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.Utils;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapterExpandable;
import evvero.mobile.core.ui.SdRecyclerViewItemExpandable;

public class CarParkRateCellExpandable extends SdRecyclerViewItemExpandable<CarParkRateCellExpandable.ViewHolder> {

    public final Context context;
    private String mUrl;
    private Handler handler;
    /**
     * Set inside the runnable posted from onPopulateViewHolder and read by resize; that runnable
     * assigns them before loadCarParkRate starts the page load, so they are set before the page
     * can call resize.
     */
    private RelativeLayout webview_layout_;
    private ExpandableLinearLayout expandableLinearLayout;
    private CarParkRateCellInterface carParkRateCellInterface;
    /**
     * context must be an Activity, because resize casts it to one to reach the UI thread.
     */
    public CarParkRateCellExpandable(Context context, String url, CarParkRateCellInterface callback) {
        this.context = context;
        mUrl = url;
        carParkRateCellInterface = callback;
    }

    @Override
    public boolean canReload() {
        return false;
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_carpark_rate_expandable;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder, int position, SparseBooleanArray expandState) {
        // A non-recyclable holder is not reused by RecyclerView for another item, so this row
        // keeps its own WebView and loaded page.
        holder.setIsRecyclable(false);
        holder.textView.setText("Car Park Rates");
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        holder.setIsRecyclable(false);
        holder.expandableLayout.setInRecyclerView(true);
        holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        holder.expandableLayout.setInterpolator(Utils.createInterpolator(8));
        // SparseBooleanArray.get returns false for positions never stored, so a row starts
        // collapsed until it is opened.
        holder.expandableLayout.setExpanded(expandState.get(position));
        // onPreOpen and onPreClose turn the arrow and record the new state before the animation
        // runs, so a rebind during the animation restores the target state.
        holder.expandableLayout.setListener(new ExpandableLayoutListener() {
            @Override
            public void onPreOpen() {
                createRotateAnimator(holder.buttonLayout, 0f, 180f).start();
                expandState.put(position, true);
            }

            @Override
            public void onPreClose() {
                createRotateAnimator(holder.buttonLayout, 180f, 0f).start();
                expandState.put(position, false);
            }

            @Override
            public void onAnimationEnd() {
            }

            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onOpened() {
            }
        });
        // Sets the arrow angle without animation to match the restored state: 180 when expanded, 0
        // when collapsed.
        holder.buttonLayout.setRotation(expandState.get(position) ? 180f : 0f);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarParkRateCellExpandable.this.onClickButton(holder.expandableLayout);
            }
        });

        holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarParkRateCellExpandable.this.onClickButton(holder.expandableLayout);
            }
        });
        holder.progressBar.setVisibility(View.VISIBLE);
        // Posting delays the work until the layout has been attached and measured, so initLayout
        // sees real sizes. The web load starts only after the fields used by resize are assigned.
        holder.expandableLayout.post(new Runnable() {
            @Override
            public void run() {
                webview_layout_ = holder.webview_layout;
                expandableLinearLayout = holder.expandableLayout;
                expandableLinearLayout.initLayout();
                loadCarParkRate(holder);
            }
        });
    }

    @JavascriptInterface
    public void loadCarParkRate(final CarParkRateCellExpandable.ViewHolder holder) {
        holder.carparkRate.getSettings().setDefaultTextEncodingName("utf-8");
        holder.carparkRate.getSettings().setJavaScriptEnabled(true);

        //attach a client to the webView for it to make a callback when page finish loading
        holder.carparkRate.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs a script in the loaded page that passes the body height, in CSS pixels, to
                // resize through the bridge registered below.
                holder.carparkRate.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                holder.progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        // The name "MyApp" must match the object used in the script loaded in onPageFinished.
        holder.carparkRate.addJavascriptInterface(CarParkRateCellExpandable.this,"MyApp");
        holder.carparkRate.loadUrl(mUrl);
    }

    @JavascriptInterface
    public void resize(final float height) { // NB: This method is called via JS
        ((Activity)context).runOnUiThread(new Runnable() { // This method will be called on the JavaScript thread
            public void run() {

                // Converts CSS pixels to device pixels with the screen density. For example, a
                // height of 400 at density 2.0 gives 800 for the expandable layout and 400 for the
                // WebView container, which is half as tall.
                int getDisplayHeight = (int)(1.0f*height*context.getResources().getDisplayMetrics().density);
                int getNewHeight = (int)(0.5f*height*context.getResources().getDisplayMetrics().density);
                webview_layout_.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getNewHeight));
                // The new parameters keep the expandable layout positioned below the header text.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, getDisplayHeight);
                lp.addRule(RelativeLayout.BELOW,R.id.textView);
                expandableLinearLayout.setLayoutParams(lp);
                // initLayout is run again so the expandable layout picks up its new height.
                expandableLinearLayout.initLayout();
                // The Handler is created on the UI thread inside this runnable, so onComplete also
                // runs there, 1000 ms after each resize call.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        carParkRateCellInterface.onComplete();
                    }
                },1000);
            }
        });
    }

    /**
     * Toggling fires onPreOpen or onPreClose in the listener set at bind time, which keep the
     * arrow and expandState in step.
     */
    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    /**
     * Animates the view's rotation property over 300 ms. It is called with 0 to 180 when opening
     * and 180 to 0 when closing.
     */
    public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(8));
        return animator;
    }

    @Override
    public void showTop2Business() {
    }

    /**
     * Notified one second after the page height has been applied to the row.
     */
    public interface CarParkRateCellInterface {
        void onComplete();
    }

    public class ViewHolder extends SdRecyclerViewAdapterExpandable.ViewHolder {
        public TextView textView;
        public RelativeLayout buttonLayout;
        public RelativeLayout webview_layout;
        public ExpandableLinearLayout expandableLayout;
        public WebView carparkRate;
        public ProgressBar progressBar;
        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            buttonLayout = itemView.findViewById(R.id.button);
            webview_layout = itemView.findViewById(R.id.webview_layout);
            expandableLayout =  itemView.findViewById(R.id.expandableLayout);
            carparkRate = itemView.findViewById(R.id.webView_carpark_rate);
            progressBar = itemView.findViewById(R.id.LoadingIndicator);

        }
    }
}
