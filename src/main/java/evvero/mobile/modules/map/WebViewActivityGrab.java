/*
 * Embeds an external fare check page, keeps it at 1x1 pixels while it loads, restyles it with
 * injected JavaScript, and reveals it only if the page still has the expected structure; otherwise
 * a maintenance dialog closes the activity. The optional "start" and "end" extras are digit
 * strings that are typed into the page's pick-up and drop-off fields as simulated key presses when
 * the soft keyboard appears. The page reports back through the "Android" bridge: processHTML sends
 * its markup, and typeKB and hideKB drive the drop-off step. The fields start, end and autoType
 * carry state between keyboard listeners, delayed runnables and the bridge. They are cleared after
 * each automatic entry, so each field is typed at most once.
 */
package evvero.mobile.modules.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;

import evvero.mobile.R;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.sellerio.KeyboardUtils;

public class WebViewActivityGrab extends SDActivity {

    private WebView webView;
    private LinearLayout progressBar, progressBar2;
    private ImageButton BackButtonWhite;
    private TextView TitleBar;
    /**
     * These are the Intent extras. start, end and which are turned into empty strings in onCreate,
     * so the later length and equals checks never meet null.
     */
    private String title, url, start, end, which;
    /**
     * Set once a value has been typed automatically and reset when the keyboard hides afterwards.
     * It stops the same value from being typed again when the keyboard shows repeatedly.
     */
    private boolean autoType;
    private RelativeLayout MenuBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(evvero.mobile.R.style.OptOutEdgeToEdgeEnforcement, /* force */ false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        MenuBar = (RelativeLayout) findViewById(R.id.MenuBar);
        BackButtonWhite = (ImageButton) findViewById(R.id.BackButtonWhite);
        TitleBar= (TextView) findViewById(R.id.TitleBar);
        webView= (WebView) findViewById(R.id.webviewLayout);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);
        progressBar2 = (LinearLayout) findViewById(R.id.progressBar2);

        Intent intent = getIntent();

        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        start = intent.getStringExtra("start");
        end = intent.getStringExtra("end");
        which = intent.getStringExtra("which");
        if(url == null){
            finish();
        }

        if(title != null){
            TitleBar.setText(title);
        }else{
            TitleBar.setText("");
        }
        // Empty strings fail every "length() > 5" test and never equal "direction", so a missing
        // extra turns its automatic step off.
        if(start==null){
            start = "";
        }
        if(end==null){
            end = "";
        }
        if(which==null){
            which = "";
        }

        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A 1x1 size keeps the page effectively invisible behind the progress overlay. processHTML
        // widens it to full size only after the page passes its structure check.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(1,1);
        p.addRule(RelativeLayout.BELOW, MenuBar.getId());
        webView.setLayoutParams(p);

        loadWebView();

    }

    /**
     * Shown when processHTML finds expected markup missing. It cannot be cancelled, so OK is the
     * only way out, and OK closes the activity.
     */
    private void underMaintenance(){
        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivityGrab.this);
        builder.setMessage("The Grab fare check page was under maintenance today!");
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog errorDialog = builder.create();
        errorDialog.show();
    }

    private void loadWebView(){

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Forwards page console output to logcat under the GRAB tag, including the "undefined"
        // messages the injected script logs when an element is missing.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("GRAB", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return super.onConsoleMessage(cm);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("GRAB", "shouldOverrideUrlLoading:"+url);
                // URLs matching these hosts are handed to the system with ACTION_VIEW; everything
                // else loads in place. Returning true in both cases suppresses the WebView's own
                // handling.
                if(url.contains("grab.onelink.me") || url.contains("www.grab.com")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else{
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("GRAB", "onPageFinished:"+url);
                // Reset on each finished load so a fresh page can be auto-typed again.
                autoType = false;

                // The 1000 ms delay gives the page's own scripts time to build the elements that
                // the script below looks up by class name.
                progressBar.postDelayed(new Runnable() {
                    public void run() {

                        // INJECT TO HTML & CSS
                        String ts = System.currentTimeMillis() + "";
                        String head = "var link = document.createElement('link');" +
                                "link.setAttribute('href','https://www.street-directory.com/openrice/grab.css?"+ts+"');" +
                                "link.setAttribute('rel', 'stylesheet');" +
                                "link.setAttribute('type','text/css');"+
                                "document.head.appendChild(link);";
                        // Default instructions. They are replaced when a pick-up value exists
                        // (start longer than five characters), and replaced again when which is
                        // "direction"; that check comes last, so it wins.
                        String html = "<p><strong>How to check the fare? <ol> <li>Set your pick up point.</li> <li>Set your destination.</li> <li>You will see the fare immediately.</li> <li>Tap Open Grab App to book (optional).</li> </ol></strong></p>";
                        if(start.length()>5){
                            html = "<p><strong>How to check the fare? <ol> <li>Tap <em>Pick up</em> to input the selected location automatically.</li> <li>Tap <em>Where to?</em> to set your destination.</li> <li>You will see the fare immediately.</li> <li>Tap Open Grab App to book (optional).</li> </ol></strong></p>";
                        }
                        if(which.equals("direction")){
                            html = "<p><strong>How to check the fare? <ol> <li>Tap <em>Pick up</em> to input your starting address automatically.</li> <li>Tap <em>Where to?</em> to input your destination address automatically.</li> <li>You will see the fare immediately.</li> <li>Tap Open Grab App to book (optional).</li> </ol></strong></p>";
                        }

                        // The closing quote and semicolon end the md[0].innerHTML = '...'
                        // assignment that the string is spliced into below. The instruction text
                        // therefore must not contain a single quote.
                        html += "'; ";
                        // Every element except md is checked before use, so a missing one only
                        // logs a message. md[0] is assigned without a check, so if it is absent
                        // the script stops at that statement.
                        String domScript = head + "const mainNav = document.getElementsByClassName('main-nav___OPT6O'); " +
                                " const siteMap = document.getElementsByClassName('sitemap___1JMa0'); " +
                                " const footer = document.getElementsByClassName('footer___26qiI'); " +

                                " const md = document.getElementsByClassName('gr21-col-4 gr21-col-m-12 gr21-col-no-margin-m title___3xKEJ'); " +
                                " const mobile = document.getElementsByClassName('mobile___3vOaP'); " +
                                " const desktop = document.getElementsByClassName('desktop___1-SYs'); " +
                                " md[0].innerHTML = '"+html+

                                " if(mainNav == undefined || mainNav[0] == undefined){ console.log('mainNav undefined'); } else { "+
                                "     mainNav[0].innerHTML = " +
                                "     '<a class=\"grab-logo___2ZcXU\" href=\"https://www.grab.com/sg\">Grab Singapore</a>' " +
                                " } " +

                                " if(siteMap == undefined || siteMap[0] == undefined){ console.log('siteMap undefined'); } else { " +
                                "     siteMap[0].innerHTML = ''; " +
                                " } " +

                                " if(footer == undefined || footer[0] == undefined){ console.log('footer undefined'); } else { " +
                                "     footer[0].innerHTML = ''; " +
                                " } " +

                                " if(mobile == undefined || mobile[0] == undefined){ console.log('mobile undefined'); } else { " +
                                "     mobile[0].innerHTML = ''; " +
                                " } " +

                                " if(desktop == undefined || desktop[0] == undefined){ console.log('desktop undefined'); } else { " +
                                "     desktop[0].innerHTML = ''; " +
                                " } ";

                        // The null callback means the script's result is ignored.
                        webView.evaluateJavascript(domScript, null);



                        // Runs 2000 ms after the restyling script, so processHTML sees the edited
                        // DOM. The class names it checks survive, because only the elements'
                        // contents were emptied.
                        progressBar.postDelayed(new Runnable() {
                            public void run() {
                                // Disable drop off until pick up is set, then send the page back for checking
                                String mtext = "";
                                // Drop-off is locked only when pick-up will be filled
                                // automatically. The change listener registered later on pick-up
                                // unlocks it.
                                if (start.length() > 5 || which.equals("direction")) {
                                    String dropOffDom = " const dropOff = document.getElementById('dropOff'); " +
                                            " dropOff.disabled = true; " +
                                            " dropOff.setAttribute('placeholder','Set your pick up point first'); " +
                                            " document.getElementById('pickUp').setAttribute('placeholder','Tap here to set pick up point'); ";

                                    mtext += dropOffDom;

                                }

                                // Sends the whole document's markup to the bridge's processHTML.
                                // It comes after the drop-off edits, so those are in place when
                                // the page is checked.
                                mtext += " Android.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); ";
                                String dom = mtext;

                                webView.evaluateJavascript(dom, null);

                                //This will detect the keyboard show and hide
                                KeyboardUtils.addKeyboardToggleListener(WebViewActivityGrab.this, new KeyboardUtils.SoftKeyboardToggleListener() {
                                    @Override
                                    public void onToggleSoftKeyboard(boolean isVisible) {

                                        if(isVisible){

                                            //This will be called when keyboard show

                                            progressBar.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Types pick-up only once, and only when start has
                                                    // at least six characters.
                                                    if(start.length()>5 && !autoType){

                                                        try {

                                                            // Each character is parsed as a single digit, and
                                                            // that number is passed as the key code. For
                                                            // "123456", key codes 1 through 6 are sent, then
                                                            // SEARCH. A non-digit makes parseInt throw; the
                                                            // exception is caught below, and the rest of the
                                                            // typing, the SEARCH press and the listener setup
                                                            // are skipped, with autoType left false.
                                                            char[] stringArray = start.toCharArray();

                                                            for (char c : stringArray) {
                                                                KeyboardUtils.simulateKeyPress(WebViewActivityGrab.this, Integer.parseInt(String.valueOf(c)));
                                                            }

                                                            KeyboardUtils.simulateKeyPress(WebViewActivityGrab.this, KeyEvent.KEYCODE_SEARCH);

                                                            autoType = true;
                                                            // When pick-up changes, drop-off is unlocked. When
                                                            // pick-up loses focus while drop-off is empty,
                                                            // hideKB is called. When an empty drop-off gains
                                                            // focus, typeKB is called, which starts the drop-off
                                                            // typing.
                                                            String dom = "document.getElementById('pickUp').addEventListener('change', function(){ var dropOfff = document.getElementById('dropOff'); dropOfff.disabled = false; dropOfff.setAttribute('placeholder','Where to?'); }); " +
                                                                    " document.getElementById('pickUp').addEventListener('blur', function(){ var len = document.getElementById('dropOff').value.length; if(len < 1){ console.log('pickUp focus out, dropOff value length: ' + len); Android.hideKB(); } }); " +
                                                                    " document.getElementById('dropOff').addEventListener('focusin', function(){ var len = document.getElementById('dropOff').value.length; if(len < 1){ console.log('dropOff focus in, value length: ' + len); Android.typeKB(); } }); ";
                                                            webView.evaluateJavascript(dom, null);


                                                            // The second overlay covers the page while it reacts
                                                            // to the search. The keyboard is closed 500 ms
                                                            // later, which fires the hide branch of this
                                                            // listener.
                                                            progressBar2.setVisibility(View.VISIBLE);

                                                            progressBar2.postDelayed(new Runnable() {
                                                                public void run() {
                                                                    KeyboardUtils.forceCloseKeyboard(getWindow().getDecorView().getRootView());
                                                                }
                                                            }, 500);
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }

                                                    }else{
                                                        // In direction mode with no usable start, the user
                                                        // is asked to type pick-up by hand. The same page
                                                        // listeners are still attached, so drop-off unlocks
                                                        // after pick-up changes. This runs on every keyboard
                                                        // show while the listener is registered.
                                                        if (which.equals("direction")) {
                                                            UIHelper.showAlertDialog(WebViewActivityGrab.this, "", "Undetected address and postal code at your current or selected location. You must type your pick up address manually");

                                                            String dom = "document.getElementById('pickUp').addEventListener('change', function(){ var dropOfff = document.getElementById('dropOff'); dropOfff.disabled = false; dropOfff.setAttribute('placeholder','Where to?'); }); " +
                                                                    " document.getElementById('pickUp').addEventListener('blur', function(){ var len = document.getElementById('dropOff').value.length; if(len < 1){ console.log('pickUp focus out, dropOff value length: ' + len); Android.hideKB(); } }); " +
                                                                    " document.getElementById('dropOff').addEventListener('focusin', function(){ var len = document.getElementById('dropOff').value.length; if(len < 1){ console.log('dropOff focus in, value length: ' + len); Android.typeKB(); } }); ";
                                                            webView.evaluateJavascript(dom, null);
                                                        }
                                                    }

                                                }
                                            }, 500);


                                        }else{

                                            //This will be called when keyboard hide
                                            if(start.length()>5 && autoType){

                                                try {
                                                    String dom = "document.getElementById('pickUp').readOnly = true;";
                                                    webView.evaluateJavascript(dom, null);

                                                    progressBar2.postDelayed(new Runnable() {
                                                        public void run() {

                                                            String dom = "document.getElementById('pickUp').readOnly = false;";
                                                            webView.evaluateJavascript(dom, null);

                                                            progressBar2.setVisibility(View.GONE);
                                                        }
                                                    }, 2000);

                                                    // Clearing start and removing every keyboard
                                                    // listener ends the pick-up flow. Later keyboard
                                                    // shows no longer type it, and autoType is free for
                                                    // the drop-off step.
                                                    start = "";
                                                    autoType = false;
                                                    KeyboardUtils.removeAllKeyboardToggleListeners();
                                                    return;
                                                }catch (Exception e){e.printStackTrace();}
                                            }

                                        }



                                    }
                                });
                            }
                        }, 2000);
                    }
                }, 1000);





                // The base implementation is called after all the delayed work has been scheduled.
                super.onPageFinished(view, url);
            }

            // The empty body means load errors are not reported here.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

        });

        // MAKE SURE BOTH ARE SAME SPELLING
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        webView.loadUrl(url);

    }

    /**
     * Inject CSS method: read grab.css from assets folder
     * Append stylesheet to document head
     */
    private void injectCSS() {
        try {
            // The buffer is sized from available() and filled with a single read. Base64 lets the
            // stylesheet sit inside a JavaScript string literal without escaping quotes or line
            // breaks.
            InputStream inputStream = getAssets().open("grab.css");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // The browser BASE64-decodes the stylesheet
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GRAB", "injectCSS Error:"+e.getMessage());
        }
    }

    /** Bridge exposed to the web page as "Android" */
    private class WebAppInterface {
        /**
         * The context is stored but not read in the methods shown; they reach the activity
         * directly through WebViewActivityGrab.this.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Type the destination into the drop off field when the keyboard shows */
        @JavascriptInterface
        public void typeKB(){

            // Registers the drop-off listener only when an end value of at least six characters is
            // waiting. The page calls this each time an empty drop-off field gains focus.
            if(end.length()>5){

                KeyboardUtils.addKeyboardToggleListener(WebViewActivityGrab.this, new KeyboardUtils.SoftKeyboardToggleListener() {
                    @Override
                    public void onToggleSoftKeyboard(boolean isVisible) {

                        // Mirrors the pick-up typing: each character of end is parsed as a digit
                        // key code and followed by SEARCH, the second overlay is shown, and the
                        // keyboard is closed after 500 ms.
                        if(isVisible && !autoType){

                            try {
                                char[] stringArray = end.toCharArray();

                                for (char c : stringArray) {
                                    KeyboardUtils.simulateKeyPress(WebViewActivityGrab.this, Integer.parseInt(String.valueOf(c)));
                                }

                                KeyboardUtils.simulateKeyPress(WebViewActivityGrab.this, KeyEvent.KEYCODE_SEARCH);
                                autoType = true;

                                progressBar2.setVisibility(View.VISIBLE);

                                progressBar2.postDelayed(new Runnable() {
                                    public void run() {
                                        KeyboardUtils.forceCloseKeyboard(getWindow().getDecorView().getRootView());
                                    }
                                }, 500);

                            }catch (Exception e){
                                e.printStackTrace();
                            }


                        }else{

                            // Reached once the keyboard closes after drop-off was typed. The field
                            // is read-only for 2000 ms, then editable again, and the overlay is
                            // hidden.
                            if(!isVisible && autoType){

                                try {
                                    String dom = "document.getElementById('dropOff').readOnly = true;";
                                    webView.evaluateJavascript(dom, null);

                                    progressBar2.postDelayed(new Runnable() {
                                        public void run() {

                                            String dom = "document.getElementById('dropOff').readOnly = false;";
                                            webView.evaluateJavascript(dom, null);

                                            progressBar2.setVisibility(View.GONE);
                                        }
                                    }, 2000);

                                    // Clearing end makes later typeKB calls do nothing, and
                                    // removing every listener ends the whole automatic flow.
                                    end = "";
                                    autoType = false;
                                    KeyboardUtils.removeAllKeyboardToggleListeners();
                                    return;
                                }catch (Exception e){e.printStackTrace();}
                            }
                        }

                    }
                });

            }

        }

        @JavascriptInterface
        public void hideKB(){

            // Called when pick-up loses focus with drop-off still empty. The keyboard is closed
            // only when an end value is waiting, presumably so the focus on drop-off can open it
            // again and start typeKB's listener.
            if(end.length()>5){
                KeyboardUtils.forceCloseKeyboard(getWindow().getDecorView().getRootView());
            }
        }

        @JavascriptInterface
        public void processHTML(String html){
            Log.d("GRAB", "check HTML done!");
            boolean pageMatches = true;

                // All six markers must be present. For example, markup that has pickUp and dropOff
                // but lacks the footer class fails the check.
                if (!(
                        html.contains("main-nav___OPT6O") && html.contains("sitemap___1JMa0") && html.contains("footer___26qiI") &&
                        html.contains("gr21-col-4 gr21-col-m-12 gr21-col-no-margin-m title___3xKEJ") && html.contains("pickUp") && html.contains("dropOff")
                            )
                        ) {
                    pageMatches = false;
                }

                if(pageMatches){

                    progressBar.post(new Runnable() {
                        public void run() {

                            // Grows the WebView from 1x1 to full size below the menu bar and
                            // removes the loading overlay, which finally shows the page.
                            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            p.addRule(RelativeLayout.BELOW, MenuBar.getId());
                            webView.setLayoutParams(p);
                            progressBar.setVisibility(View.GONE);

                        }
                    });
                }else{

                    progressBar.post(new Runnable() {
                        public void run() {
                            // Any missing marker is treated as a changed page, and the activity
                            // shows the maintenance dialog and ends.
                            underMaintenance();
                        }
                    });
                }
        }

        /** Show an alert dialog from the web page */
        @JavascriptInterface
        public void alert(String message) {
            // Both the title and the body come from the page call, with the title left empty.
            UIHelper.showAlertDialog(WebViewActivityGrab.this, "", message);
        }
    }
}
