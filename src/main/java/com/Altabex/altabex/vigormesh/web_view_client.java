/*
 * Keeps the browser screen's shared UI in step with page loads. setup_view_commponent must be
 * called before the client is attached, because the page start, page finish and SSL callbacks all
 * use the views and activity stored there. onPageStarted shows the progress bar and overlay and
 * resets progress to 0. onPageFinished puts the final URL in the address label, resets the title
 * and shows a toast. Load errors are only logged, while SSL errors hold the load behind a dialog
 * where the user chooses to continue or cancel.
 */
package com.Altabex.altabex.vigormesh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class web_view_client extends WebViewClient {
    private WebView m_web_view;
    private TextView m_web_text_view;
    private Activity m_activity;
    private ProgressBar m_progress;
    private RelativeLayout m_progress_group;
    private TextView m_progress_usage;
    private Button m_btn_refrash, m_btn_go_back, m_btn_go_forward;
    private Map<String, String> headers;

    /**
     * Returns this so the call can be chained straight into setWebViewClient; a null argument
     * would only fail later, inside the callback that uses it.
     */
    public web_view_client setup_view_commponent(Activity activity, WebView view, TextView txt_browser_url, ProgressBar progressBar,RelativeLayout progressBarGroup,TextView progressBarUsage) {
        m_activity = activity ;
        m_web_view = view;
        m_web_text_view = txt_browser_url;
        m_progress = progressBar;
        m_progress_group = progressBarGroup;
        m_progress_usage = progressBarUsage;
        headers = new HashMap<String, String>();
        headers.put("Cookie","cookieName=cookieValue;domain=domain.com;path=/;Expires=Thu, 2 Aug 2021 20:47:11 UTC;");

        return this;

    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.d("shouldOverride","shouldOverrideUrlLoading");
        // Returning false lets the WebView load the link itself, so navigation stays inside this
        // view instead of going to another app.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        m_progress.setVisibility(View.VISIBLE);
        m_progress_group.setVisibility(View.VISIBLE);
        m_progress_usage.setText(" Loading... ");
        // Resets to 0 so a new load never briefly shows the previous page's final progress.
        m_progress.setProgress(0);
        super.onPageStarted(view, url, favicon);
    }
    @Override
    public void onPageFinished(WebView view, String url) {

        // Shows the URL that actually finished loading, which after a redirect can differ from the
        // one open_url requested.
        m_web_text_view.setText(url);
        // Restores the app name as the title for every finished page.
        m_activity.setTitle(R.string.app_name);
        Toast.makeText(m_activity, "Loading Finish", Toast.LENGTH_LONG).show();
        super.onPageFinished(view, url);
    }
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Only the error description is logged under the "VigorAP" tag, and the event is then
            // passed to the default handling.
            Log.d("VigorAP",error.getDescription().toString());
        }
        else {
            Log.d("VigorAP",error.getDescription().toString());
        }
        super.onReceivedError(view, request, error);
    }
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        SslCertificate cert = error.getCertificate();
        // Needs the activity stored by setup_view_commponent as the dialog's context and uses the
        // app's alert style.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity,R.style.for_builder_alert_color);
        builder.setTitle("SSL certificate error");
        builder.setMessage("\nUnable to verify SSL certificate" +"\nDo you want to continue?");

        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continues loading even though the certificate could not be verified.
                handler.proceed();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Abandons the load of the resource with the certificate error.
                handler.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        // The SslErrorHandler stays pending until one of the two buttons calls proceed or cancel.
        dialog.show();
    }

}
