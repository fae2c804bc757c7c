/*
 * Shows a web page whose URL arrives in the launching Intent under "OPEN_URL", with an address
 * label, a progress bar and a loading overlay. onCreate finds the views and installs
 * web_view_client to handle page start, finish, error and SSL events. An inline WebChromeClient
 * tracks progress, and onCreate then sets up JavaScript, zoom and mixed content before loading the
 * URL with an extra Cookie header. When progress reaches 100, the overlay is hidden and two
 * javascript: URLs call the page functions setadmin and setpass. The back key steps through the
 * WebView history and closes the screen once no history is left.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class web_browser_frame extends AppCompatActivity {
    private WebView m_web_view;
    private ProgressBar m_loading_progressbar;
    private TextView m_browser_usage, m_url;
    private RelativeLayout m_browser_usage_group;
    /**
     * Holds the raw "OPEN_URL" extra; getStringExtra gives null when the launcher did not supply
     * it.
     */
    private String str_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser_frame);

        m_url = (TextView) findViewById(R.id.browser_url);
        m_web_view = (WebView) findViewById(R.id.browser_web_view);
        m_browser_usage_group = (RelativeLayout)findViewById(R.id.browser_usage_group);
        m_browser_usage = (TextView)findViewById(R.id.browser_usage);
        m_loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

        // The progress bar and overlay group are shared: web_view_client makes them visible again
        // on every page start, while the chrome client below hides them at 100.
        m_web_view.setWebViewClient(new web_view_client().setup_view_commponent(web_browser_frame.this,m_web_view,m_url,m_loading_progressbar,m_browser_usage_group,m_browser_usage));
        m_web_view.setWebChromeClient(new WebChromeClient(){


            @Override
            public void onProgressChanged(WebView view,int newProgress) {
                m_loading_progressbar.setProgress(newProgress);
                // The two script calls run whenever a load reports 100, so they also fire for
                // later pages opened inside this view, not just the first URL.
                if (newProgress >= 100){
                    m_loading_progressbar.setVisibility(View.GONE);
                    m_browser_usage_group.setVisibility(View.GONE);
                    // Fill the device login form once the page has loaded
                    sendadmin();
                    sendpassword();
                }
            }
        });
        // MIXED_CONTENT_ALWAYS_ALLOW exists only from API 21, hence the guard; it lets an HTTPS
        // page pull in HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            m_web_view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        WebSettings webSettings = m_web_view.getSettings();
        // Without JavaScript enabled, the javascript: URLs sent by sendadmin and sendpassword
        // would not run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);


        Intent intent = getIntent();
        str_url = intent.getStringExtra("OPEN_URL");
        open_url(str_url);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only this first load carries the Cookie header; links followed afterwards are loaded by the
     * WebView itself without it.
     */
    private void open_url(String url){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie","cookieName=cookieValue;domain=domain.com;path=/;Expires=Thu, 2 Aug 2021 20:47:11 UTC;");
        m_web_view.loadUrl(url,headers);
        m_url.setText(url);
    }

    public boolean onKeyDown(int KeyCode,KeyEvent keyEvent){

        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            if (m_web_view.canGoBack()) {
                m_web_view.goBack();
                return true;
            }
            else {
                // finish() closes the screen, and the key is then still passed on to the default
                // handler below.
                finish();
            }
        }
        return super.onKeyDown(KeyCode, keyEvent);

    }

    public void sendadmin() {

        // A javascript: URL runs in the currently loaded page, so this has an effect only when
        // that page defines a function named setadmin.
        m_web_view.loadUrl("javascript:setadmin('" + "admin"  + "')");
    }

    public void sendpassword() {

        // Same mechanism as sendadmin, calling the page's setpass function with the literal
        // "admin".
        m_web_view.loadUrl("javascript:setpass('" + "admin"  + "')");
    }


}
