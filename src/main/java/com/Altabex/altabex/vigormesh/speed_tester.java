/*
 * Runs an HTTP speed test against speedtest.net servers from an Android activity, then shows and
 * stores the results. After a confirmation dialog, a chain of worker threads runs the stages in
 * turn: fetch the client config, fetch the server list and keep the nearest servers, time small
 * latency requests to pick the fastest one, then measure download and upload throughput over many
 * parallel connections. Each worker reports by sending a message to a weakly referenced handler,
 * and handleMessage updates the progress dialog and starts the next stage, so the stages never
 * overlap. The stages share state through outer fields: config_tag supplies later parameters,
 * nearest_url and best_server_url carry the chosen servers, and byte_recv and byte_sent collect
 * per-connection byte counts. The last message fills the dashboard views and inserts a row into
 * the dashboard_info table.
 */
package com.Altabex.altabex.vigormesh;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class speed_tester {
    /**
     * Table name passed to SQLiteDatabase.insert when the upload stage finishes; set in the
     * constructor.
     */
    private final String DASHBOARD_TABLE;

    /**
     * Message codes for the handler. START_SPEED_TEST and the *_FINISHED codes drive
     * handleMessage, while CLIENT_CONFIG and SERVER_CONFIG select what getInfoFromSpeedtestNet
     * fetches. Codes in different groups share values (CLIENT_CONFIG and START_SPEED_TEST are both
     * 1), which works only because each group goes to a different switch.
     */
    private static final int START_SPEED_TEST = 1;
    private static final int CLIENT_CONFIG_FINISHED = 2;
    private static final int CLIENT_CONFIG = 1;
    private static final int SERVER_CONFIG = 2;

    /**
     * Connection types for getConnection; any other value falls into its default branch, which
     * behaves like HTTP_DOWNLOAD.
     */
    private static final int HTTP_DOWNLOAD = 1;
    private static final int HTTP_UPLOAD = 2;

    private static final int SERVER_CONFIG_FINISHED = 3;

    private static final int PING_SERVER_FINISHED = 4;

    private static final int HTTP_DOWNLOAD_FINISHED = 5;
    private static final int HTTP_UPLOAD_FINISHED = 6;

    private static final int NETWORK_DISCONNECT = 7;

    /**
     * Stored in speed_test_state by the cancel button rather than sent as a message.
     */
    private static final int CANCEL_SPEED_TEST = 8;
    /**
     * Created when speed_tester is constructed, so a no-argument Handler delivers messages on the
     * constructing thread's looper; worker threads post here and handleMessage runs there.
     */
    private StaticHandler mHandler = new StaticHandler(speed_tester.this);
    private AppCompatActivity mActivity;
    /**
     * Cancel flag written by the dialog's cancel button and read by handleMessage before each
     * stage starts the next worker. handleMessage clears it and speed_test_state after every
     * message, so a cancel stops only the stage whose finished message arrives next.
     */
    private boolean interrupt_speed_test = false;
    private int speed_test_state = 0;
    /**
     * Copied from the dashboard's MAC text view in start() and stored with each result row.
     */
    private String deviceMac = "";

    /**
     * Attribute maps of the client, server-config, download and upload tags from the config XML,
     * keyed by tag name; later stages read thread counts, test lengths and upload sizes from here.
     */
    private Map<String, Map<String, String>> config_tag = new HashMap<>();
    /**
     * Attribute maps of each listed server keyed by its id attribute; filled and emptied within
     * the SERVER_CONFIG fetch.
     */
    private Map<String, Map<String, String>> server_tag = new HashMap<>();
    /**
     * Server ids to skip, split from the server-config ignoreids attribute; set at the end of the
     * CLIENT_CONFIG fetch and read in the SERVER_CONFIG fetch, which runs only after it.
     */
    private String[] ignore_id = null;
    /**
     * Distance in metres from the client location to each kept server, keyed by server id, as
     * returned by Location.distanceTo.
     */
    private Map<String, Float> id_distance = new HashMap<>();
    /**
     * Client position taken from the client tag's lat and lon; stays at 0,0 when the config gives
     * no lon.
     */
    private Location m_location = new Location("");
    /**
     * Number of nearest servers kept and pinged; nearest_url and the ping arrays are sized from
     * it.
     */
    private int ping_server_count = 5;
    private String[] nearest_url = new String[ping_server_count];
    /**
     * Smallest single ping time in milliseconds, shown as latency and stored truncated to int.
     */
    private float speed_latency = 0f;
    /**
     * URL of the server with the lowest ping, taken from nearest_url; download URLs are built from
     * its directory and upload posts go to it directly.
     */
    private String best_server_url;

    /**
     * Per-connection byte counts, each written by one downloader or uploader thread at its own
     * index and summed after all threads end; reallocated at the start of each measurement.
     */
    private int[] byte_recv;
    private int[] byte_sent;
    /**
     * Started worker threads in start order; the producer fills the queue completely before the
     * consumer begins draining it.
     */
    private Queue<Thread> download_queue, upload_queue;
    /**
     * Measured throughput in bits per second, computed by the worker threads and formatted by
     * handleMessage.
     */
    private double download_speed = 0l, upload_speed = 0l;
    /**
     * Progress text that grows as each stage finishes; the full string is set on the dialog each
     * time.
     */
    private String speedtest_dialog_msg = "";
    /**
     * Only ever set to false in this class. Once false, pingServers posts nothing and
     * speedtestDownload withholds its finished message.
     */
    private boolean is_network_connected = true;

    private ImageView m_btn_open_speed_test;
    private TextView m_download_speed_text, m_upload_speed_text, m_speed_latency_text, m_speed_server_text,mSpeedTestTime;
    private RelativeLayout m_download_speed_frame, m_upload_speed_frame;

    private AlertDialog.Builder speedtest_dialog_builder;
    private AlertDialog speedtest_dialog;

    /**
     * Values saved in the dashboard row: the host part of best_server_url and the formatted speed
     * strings.
     */
    private String best_server, speed_ul, speed_dl;
    /**
     * Opened through the dashboard helper when the upload stage finishes and closed right after
     * the insert.
     */
    private SQLiteDatabase db = null;
    private Cursor cursor = null;
    private SharedPreferences m_local_database;


    /**
     * Stores the activity only; views are looked up later by start().
     */
    speed_tester(AppCompatActivity activity) {
        DASHBOARD_TABLE = "dashboard_info";
        this.mActivity = activity;
    }

    /**
     * Looks up the dashboard views, then asks the user to confirm. Confirming disables the start
     * button, posts START_SPEED_TEST and shows a progress dialog with a cancel button; declining
     * re-enables the button. The activity's layout must already contain these view ids, since the
     * views are used in later callbacks.
     */
    public void start() {

        // The MAC is read once here, so a value shown later is not picked up until start() runs
        // again.
        deviceMac = ((TextView) mActivity.findViewById(R.id.main_dashboard_mac_value)).getText().toString();
        mSpeedTestTime = ((TextView) mActivity.findViewById(R.id.main_dashboard_speed_test_time));
        m_upload_speed_text = (TextView) mActivity.findViewById(R.id.main_upload_speed);
        m_download_speed_text = (TextView) mActivity.findViewById(R.id.main_download_speed);
        m_speed_latency_text = (TextView) mActivity.findViewById(R.id.main_dashboard_speed_test_latency);
        m_speed_server_text = (TextView) mActivity.findViewById(R.id.main_dashboard_speed_test_server);

        m_upload_speed_frame = (RelativeLayout) mActivity.findViewById(R.id.main_img_upload_speed_layout);
        m_download_speed_frame = (RelativeLayout) mActivity.findViewById(R.id.main_img_download_speed_layout);
        m_btn_open_speed_test = (ImageView) mActivity.findViewById(R.id.main_dashboard_speed_test_img);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.for_builder_alert_color);
        builder.setTitle(mActivity.getResources().getString(R.string.speed_test_start_speedtest))
                .setMessage(mActivity.getResources().getString(R.string.speed_test_start_speedtest_take_30s))
                .setPositiveButton(mActivity.getResources().getString(R.string.speed_test_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_btn_open_speed_test.setEnabled(false);
                        // The message is queued before speedtest_dialog is created, and
                        // handleMessage uses that dialog. If the handler runs on this callback's
                        // thread, the message is handled only after the callback returns, by which
                        // time the dialog exists.
                        mHandler.obtainMessage(START_SPEED_TEST).sendToTarget();
                        speedtest_dialog_builder = new AlertDialog.Builder(mActivity, R.style.for_builder_alert_color);
                        speedtest_dialog_builder.setTitle(mActivity.getResources().getString(R.string.speed_test_title))
                                .setMessage(mActivity.getResources().getString(R.string.speed_test_please_wait))
                                .setNegativeButton(mActivity.getResources().getString(R.string.speed_test_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only records the cancel; worker threads already running
                                        // keep going, and the next stage's message sees the flag
                                        // and stops the chain there.
                                        interrupt_speed_test = true;
                                        speed_test_state = CANCEL_SPEED_TEST;
                                        m_btn_open_speed_test.setEnabled(true);
                                    }
                                });
                        speedtest_dialog = speedtest_dialog_builder.create();
                        // The back key may dismiss the dialog, but a touch outside may not.
                        // Dismissing it this way does not run the cancel listener, so the test
                        // continues.
                        speedtest_dialog.setCancelable(true);
                        speedtest_dialog.setCanceledOnTouchOutside(false);

                        speedtest_dialog.show();
                    }
                })
                .setNegativeButton(mActivity.getResources().getString(R.string.speed_test_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_btn_open_speed_test.setEnabled(true);
                    }
                });
        builder.show();
    }

    /**
     * Opens an HttpURLConnection with a browser User-Agent, 5 second connect and read timeouts,
     * and caching off. GET types are connected here. The upload type is only configured, because
     * the caller must set Content-Length and the streaming mode before connect. Any failure,
     * including a bad URL, an unknown host or a timeout, returns null, and every caller treats
     * null as lost network.
     */
    private HttpURLConnection getConnection(String url, int type){
        try {
            URL con_url = new URL(url);
            HttpURLConnection con;
            con = (HttpURLConnection)con_url.openConnection();
            String http_accept = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36";
            con.setRequestProperty("User-Agent", http_accept);
            con.setReadTimeout(5000);
            con.setConnectTimeout(5000);
            con.setUseCaches(false);
            // HTTP_DOWNLOAD and any unknown type both produce a connected GET.
            switch (type){
                case HTTP_DOWNLOAD:
                    con.setRequestMethod("GET");
                    con.setDoInput(true);
                    con.connect();
                    return con;
                case HTTP_UPLOAD:
                    // Headers for a form-encoded POST; Connection close asks the server not to
                    // keep the socket for reuse.
                    con.setRequestProperty("Accept-Encoding", "identity");
                    con.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    con.setRequestProperty("Cache-Control", "no-cache");
                    con.setRequestProperty("Connection", "close");
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    return con;
                default:
                    con.setRequestMethod("GET");
                    con.setDoInput(true);
                    con.connect();
                    return con;
            }
        } catch (ProtocolException e){
            return null;
        } catch (UnknownHostException e){
            Log.d("VigorAP", "NO INET");
            return null;
        } catch (SocketTimeoutException e){
            return null;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on a worker thread. CLIENT_CONFIG downloads the config XML into config_tag, then sets
     * m_location and ignore_id and posts CLIENT_CONFIG_FINISHED. SERVER_CONFIG downloads the
     * server list, records each non-ignored server and its distance, fills nearest_url with the
     * closest ones and posts SERVER_CONFIG_FINISHED. A failed connection, or a server list that
     * yields no servers, posts NETWORK_DISCONNECT instead. Parsing errors are only printed, so a
     * partly read document is used as far as it got.
     */
    private void getInfoFromSpeedtestNet(int type, Handler mHandler){

        String url;
        HttpURLConnection con;
        switch (type){
            case CLIENT_CONFIG:
                Log.d("VigorAP", "getInfoFromSpeedtestNet getConnection HTTP_DOWNLOAD");
                con = getConnection("https://www.speedtest.net/speedtest-config.php", HTTP_DOWNLOAD);
                break;
            case SERVER_CONFIG:
                Log.d("VigorAP", "getInfoFromSpeedtestNet getConnection SERVER_CONFIG");
                // Thread count sent in the query: twice the config's threadcount, else 8.
                int threads = 8;
                if(config_tag.containsKey("server-config"))
                    if(config_tag.get("server-config").containsKey("threadcount"))
                        threads = Integer.parseInt(config_tag.get("server-config").get("threadcount")) * 2;
                // The millisecond timestamp makes each request URL distinct, for example
                // threads=8&x=1234567.0, so caches do not answer it.
                url = "https://www.speedtest.net/speedtest-servers-static.php?threads=" + threads + "&x=" + String.valueOf(System.currentTimeMillis()) + ".0";
                con = getConnection(url, HTTP_DOWNLOAD);
                break;
            default:
                con = null;
                Log.d("VigorAP", "getInfoFromSpeedtestNet getConnection connection = null");
        }

        // Posting NETWORK_DISCONNECT here ends the chain, since no finished message is sent.
        if(con == null){
            Log.d("VigorAP", "getInfoFromSpeedtestNet connection == null");
            is_network_connected = false;
            mHandler.obtainMessage(NETWORK_DISCONNECT).sendToTarget();
            if(con != null)
                con.disconnect();
            return;
        }

        InputStream connection_stream = null;
        BufferedReader connection_reader = null;
        try{
            connection_stream = con.getInputStream();
            connection_reader = new BufferedReader(new InputStreamReader(connection_stream));
            XmlPullParserFactory xmlfactory = XmlPullParserFactory.newInstance();
            xmlfactory.setNamespaceAware(true);
            XmlPullParser xmlpullparser = xmlfactory.newPullParser();
            xmlpullparser.setInput(connection_reader);

            int eventType = xmlpullparser.getEventType();
            // Handles start tags only; text and end tags are stepped over.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    // Reset for each tag. A server with no id attribute is stored under "-1", so
                    // such servers overwrite one another. A server missing lat or lon gets 0 for
                    // it.
                    String server_id = "-1";
                    double lon = 0.0, lat = 0.0;
                    boolean is_ignore_server = false;
                    switch (type){
                        case CLIENT_CONFIG:
                            //client config
                            Log.d("VigorAP", "ECLIENT_CONFIG");
                            String xml_tag = xmlpullparser.getName();
                            // Only these four tags are kept; a repeated tag replaces the earlier
                            // attributes.
                            if(     xml_tag.equals("client") ||
                                    xml_tag.equals("server-config") ||
                                    xml_tag.equals("download") ||
                                    xml_tag.equals("upload")){
                                Map<String, String> atts = new HashMap<>();
                                for(int a = 0; a < xmlpullparser.getAttributeCount(); a++){
                                    atts.put(xmlpullparser.getAttributeName(a), xmlpullparser.getAttributeValue(a));
                                }
                                config_tag.put(xml_tag, atts);
                            }
                            break;
                        case SERVER_CONFIG:
                            if(xmlpullparser.getName().equals("server")){
                                //server config
                                Map<String, String> atts = new HashMap<>();
                                // Attributes are walked last to first. When the id is in
                                // ignore_id, the walk stops and the partly filled map is dropped,
                                // because is_ignore_server skips the store below.
                                for(int a = xmlpullparser.getAttributeCount() - 1; a >= 0; a--){
                                    if(xmlpullparser.getAttributeName(a).equals("id")) {
                                        // ignore_id is set by the CLIENT_CONFIG fetch, which runs
                                        // before this one in the message chain.
                                        for(String id : ignore_id) {
                                            if (id.equals(xmlpullparser.getAttributeValue(a))) {
                                                is_ignore_server = true;
                                                break;
                                            }
                                        }
                                        if(is_ignore_server)
                                            break;
                                        server_id = xmlpullparser.getAttributeValue(a);
                                    }

                                    atts.put(xmlpullparser.getAttributeName(a), xmlpullparser.getAttributeValue(a));
                                    if(xmlpullparser.getAttributeName(a).equals("lat"))
                                        lat = Double.parseDouble(xmlpullparser.getAttributeValue(a));
                                    if(xmlpullparser.getAttributeName(a).equals("lon"))
                                        lon = Double.parseDouble(xmlpullparser.getAttributeValue(a));
                                }
                                if(!is_ignore_server){
                                    server_tag.put(server_id, atts);
                                    Location server_location = new Location("");
                                    server_location.setLongitude(lon);
                                    server_location.setLatitude(lat);
                                    // Distance from the client position; servers are later ranked
                                    // by this value alone.
                                    id_distance.put(server_id, m_location.distanceTo(server_location));
                                }
                            }
                            break;
                    }
                }
                eventType = xmlpullparser.next();
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                if(connection_reader != null)
                    connection_reader.close();
                if(connection_stream != null)
                    connection_stream.close();
            } catch (IOException e){

            } catch (Exception e){
                e.printStackTrace();
            }
            if(con != null)
                con.disconnect();
        }

        // Post-processing runs after the stream is closed, even if parsing stopped early with an
        // exception.
        switch (type){
            case CLIENT_CONFIG:
                Log.d("VigorAP", "END CONFIG START SERVER");
                double my_lon = 0, my_lat = 0;
                if(config_tag.containsKey("client")){
                    if(config_tag.get("client").containsKey("lon")) {
                        // Only lon is checked; lat is read alongside it. Both values pass through
                        // float, so they keep about 7 significant digits.
                        my_lon = Float.parseFloat(config_tag.get("client").get("lon"));
                        my_lat = Float.parseFloat(config_tag.get("client").get("lat"));
                    }
                }
                m_location.setLongitude((float) my_lon);
                m_location.setLatitude((float) my_lat);
                //message client_config end
                if(config_tag.containsKey("server-config")){
                    // The map is cleared after ignoreids is read. This also removes threadcount,
                    // so the SERVER_CONFIG query and the download stage both fall back to their
                    // defaults.
                    Map<String, String> config = config_tag.get("server-config");
                    if(config.containsKey("ignoreids")) {
                        // A server-config without ignoreids sets an empty list.
                        ignore_id = config.get("ignoreids").split(",");
                    } else{
                        ignore_id = new String[0];
                    }
                    config.clear();
                } else
                    ignore_id = new String[0];
                mHandler.obtainMessage(CLIENT_CONFIG_FINISHED).sendToTarget();
                break;
            case SERVER_CONFIG:
                Log.d("VigorAP", "END SERVER START NEAREST");
                // With no usable server there is nothing to ping, so this is reported like a lost
                // connection.
                if(id_distance.size() == 0){
                    mHandler.obtainMessage(NETWORK_DISCONNECT).sendToTarget();
                    return;
                }
                //message nearest server end
                ValueComparator c = new ValueComparator(id_distance);
                // The TreeMap orders keys by distance through ValueComparator, nearest first; for
                // example, distances {a: 12.0, b: 3.5, c: 40.1} give key order b, a, c.
                TreeMap<String, Float> sorted = new TreeMap<>(c);
                sorted.putAll(id_distance);
                for(int i = 0; i < ping_server_count; i++){
                    // Takes the ping_server_count nearest entries in distance order, repeating the
                    // last one when fewer exist. The comparator never returns 0, so servers at
                    // equal distance stay as separate entries.
                    String sorted_id = String.valueOf(sorted.keySet().toArray()[Math.min(i, sorted.size() - 1)]);
                    String server_url;
                    // Prefers url over url2; if a server has neither, nearest_url[i] keeps its
                    // earlier value.
                    if(server_tag.get(sorted_id).containsKey("url")) {
                        server_url = server_tag.get(sorted_id).get("url");
                        nearest_url[i] = server_url;
                    }
                    else if(server_tag.get(sorted_id).containsKey("url2")){
                        server_url = server_tag.get(sorted_id).get("url2");
                        nearest_url[i] = server_url;
                    }
                }
                // The per-run maps are emptied so a later run starts from nothing; nearest_url
                // survives for the ping stage.
                id_distance.clear();
                sorted.clear();
                server_tag.clear();

                mHandler.obtainMessage(SERVER_CONFIG_FINISHED).sendToTarget();
                break;
        }
    }

    /**
     * Runs on the handler's thread and drives the test one stage at a time. Each finished message
     * updates the progress dialog and, unless a cancel was recorded, starts the thread for the
     * next stage. The upload message ends the chain by showing the results and saving a row;
     * NETWORK_DISCONNECT ends it by closing the dialog and re-enabling the button.
     */
    private void handleMessage(Message msg){
        switch (msg.what){
            case START_SPEED_TEST:
                speed_test_state = START_SPEED_TEST;
                if(speed_test_state == CANCEL_SPEED_TEST || interrupt_speed_test){
                    interrupt_speed_test =false;
                    speed_test_state = 0;
                    break;
                }
                speed_test_state = START_SPEED_TEST;
                getConfigFromSpeedtestNet test_config = new speed_tester.getConfigFromSpeedtestNet();
                test_config.setHandler(mHandler);
                test_config.start();

                speedtest_dialog_msg = mActivity.getResources().getString(R.string.speed_test_initializing);
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                break;
            case CLIENT_CONFIG_FINISHED:

                // Text is appended before the cancel check, so a cancelled test still shows this
                // step as done.
                speedtest_dialog_msg += mActivity.getResources().getString(R.string.speed_test_done) + "\n" + mActivity.getResources().getString(R.string.speed_test_find_the_best_server);
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                if(speed_test_state == CANCEL_SPEED_TEST || interrupt_speed_test){
                    interrupt_speed_test =false;
                    speed_test_state = 0;
                    break;
                }

                speed_test_state = CLIENT_CONFIG_FINISHED;

                getServerFromSpeedtestNet test_servers = new speed_tester.getServerFromSpeedtestNet();
                test_servers.setHandler(mHandler);
                test_servers.start();
                break;
            case SERVER_CONFIG_FINISHED:

                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);

                if(speed_test_state == CANCEL_SPEED_TEST || interrupt_speed_test){
                    interrupt_speed_test =false;
                    speed_test_state = 0;
                    break;
                }

                speed_test_state = SERVER_CONFIG_FINISHED;
                pingServers test_servers_ping = new speed_tester.pingServers();
                test_servers_ping.setHandler(mHandler);
                test_servers_ping.start();
                break;

            case PING_SERVER_FINISHED:

                speedtest_dialog_msg += mActivity.getResources().getString(R.string.speed_test_done) + "\n";
                speedtest_dialog.setMessage(speedtest_dialog_msg);

                speedtest_dialog_msg += mActivity.getResources().getString(R.string.speed_test_best_server) + "\n";
                int first = best_server_url.indexOf("//") + 2;
                int end = best_server_url.indexOf("/", first);
                speedtest_dialog_msg += best_server_url.substring(first, end);

                m_speed_server_text.setText(best_server_url.substring(first, end));
                // Latency is truncated; for example, 38.0 ms shows "Latency: 38 ms".
                m_speed_latency_text.setText("Latency: " + String.valueOf((int)speed_latency) + " ms");

                best_server =  best_server_url.substring(first, end);

                if(speed_test_state == CANCEL_SPEED_TEST || interrupt_speed_test){
                    interrupt_speed_test =false;
                    speed_test_state = 0;
                    break;
                }

                speed_test_state = PING_SERVER_FINISHED;
                speedtestDownload test_speed_down = new speed_tester.speedtestDownload();
                test_speed_down.setHandler(mHandler);
                test_speed_down.start();

                speedtest_dialog_msg += "\n" + mActivity.getResources().getString(R.string.speed_test_start_download);
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                break;

            case HTTP_DOWNLOAD_FINISHED:
                speedtest_dialog_msg += "\n" + mActivity.getResources().getString(R.string.speed_test_download_speed);

                // Scales bits per second to a bare number with two decimals and no unit: 3,846,154
                // gives "3.85", 850,000 gives "850.00" and 640 gives "640.00". The same string is
                // saved in the dashboard row.
                if(download_speed >= 1000000)
                    speed_dl = "" + String.format(Locale.US, "%.2f", download_speed / 1000000);
                else if(download_speed >= 1000)
                    speed_dl = "" + String.format(Locale.US, "%.2f", download_speed / 1000);
                else
                    speed_dl = "" + String.format(Locale.US, "%.2f", download_speed);

                m_download_speed_text.setText(speed_dl);
                if(m_download_speed_frame.getVisibility() != View.VISIBLE)
                    m_download_speed_frame.setVisibility(View.VISIBLE);

                if(speed_test_state == CANCEL_SPEED_TEST || interrupt_speed_test){
                    interrupt_speed_test =false;
                    speed_test_state = 0;
                    break;
                }

                speed_test_state = HTTP_DOWNLOAD_FINISHED;
                speedtestUpload upload = new speed_tester.speedtestUpload();
                upload.setHandler(mHandler);
                // Above 100,000 bits per second, 8 is passed to setUpThread.
                if(download_speed > 100000)
                    upload.setUpThread(8);
                upload.start();

                speedtest_dialog_msg += speed_dl;

                speedtest_dialog_msg += "\n" + mActivity.getResources().getString(R.string.speed_test_start_upload);
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                speedtest_dialog_msg += ".";
                speedtest_dialog.setMessage(speedtest_dialog_msg);

                break;

            case HTTP_UPLOAD_FINISHED:
                speedtest_dialog_msg += "\n" + mActivity.getResources().getString(R.string.speed_test_upload_speed);
                // Same scaling as the download figure, applied to the upload speed.
                if(upload_speed >= 1000000)
                    speed_ul = "" + String.format(Locale.US, "%.2f", upload_speed / 1000000);
                else if(upload_speed >= 1000)
                    speed_ul = "" + String.format(Locale.US, "%.2f", upload_speed / 1000);
                else
                    speed_ul = "" + String.format(Locale.US, "%.2f", upload_speed);
                speedtest_dialog_msg += speed_ul;
                speedtest_dialog.setMessage(speedtest_dialog_msg);
                // Dismissed once the final text is set; the results remain in the dashboard views
                // and the database row.
                speedtest_dialog.dismiss();

                m_upload_speed_text.setText(speed_ul);
                // Formats the time as year/month/day, followed by a 12-hour time and an English AM
                // or PM marker.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd, h:mm aa",Locale.ENGLISH);
                Date now = new Date();
                String time = format.format(now);
                mSpeedTestTime.setText("Last speed test on " + time);
                m_btn_open_speed_test.setEnabled(true);
                // The row records the chosen server host, the integer latency, the two formatted
                // speeds and the device MAC.
                SQLiteOpenHelper helper = new DashboardDataBaseHelper(mActivity);
                db = helper.getReadableDatabase();
                ContentValues values = new ContentValues();
                values.put("test_time", time);
                values.put("speed_server", best_server);
                values.put("speed_latency", String.valueOf((int)speed_latency));
                values.put("download_speed", speed_dl );
                values.put("upload_speed", speed_ul);
                values.put("device_mac", deviceMac);
                db.insert(DASHBOARD_TABLE,null, values);

                db.close();
                if(m_upload_speed_frame.getVisibility() != View.VISIBLE)
                    m_upload_speed_frame.setVisibility(View.VISIBLE);
                break;


            case NETWORK_DISCONNECT:
                // Several threads can post this in one run, such as each downloader that failed to
                // connect, and each message dismisses the dialog and shows the toast again.
                speed_test_state = NETWORK_DISCONNECT;
                speedtest_dialog.dismiss();
                m_btn_open_speed_test.setEnabled(true);
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.speed_test_no_connection), Toast.LENGTH_SHORT).show();
                break;


            default:
                speed_test_state = 0;
        }
        // Runs after every message, including cancelled ones, so neither field carries over from
        // one message to the next.
        interrupt_speed_test = false;
        speed_test_state = 0;
    }

    /**
     * Holds speed_tester weakly so pending messages do not keep it alive; messages that arrive
     * after it is collected are dropped.
     */
    private static class StaticHandler extends Handler {
        private final WeakReference<speed_tester> st;
        StaticHandler(speed_tester activity) {
            st = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            speed_tester activity = st.get();
            if (activity != null)
                activity.handleMessage(msg);
        }
    }

    /**
     * Worker for the first stage: fetches the client config and reports to the handler set before
     * start().
     */
    private class getConfigFromSpeedtestNet extends Thread{
        private Handler mHandler;
        @Override
        public void run() {
            super.run();
            getInfoFromSpeedtestNet(CLIENT_CONFIG, mHandler);
        }
        /**
         * Must be called before start(), since run reads the field.
         */
        void setHandler(Handler mHandler){
            this.mHandler = mHandler;
        }

    }

    /**
     * Worker for the second stage: fetches the server list after the client config has set
     * m_location and ignore_id.
     */
    private class getServerFromSpeedtestNet extends Thread{
        private Handler mHandler;
        @Override
        public void run() {
            super.run();
            getInfoFromSpeedtestNet(SERVER_CONFIG, mHandler);
        }
        void setHandler(Handler mHandler){
            this.mHandler = mHandler;
        }
    }

    /**
     * Orders server ids by their distance in base, smaller first. Every id compared must be in
     * base, since the values are unboxed. Because no pair ever compares equal, get and containsKey
     * on the TreeMap cannot find entries, and the code only iterates the map.
     */
    private class ValueComparator implements Comparator<String>{
        Map<String, Float> base;
        ValueComparator(Map<String, Float> base){
            this.base = base;
        }

        @Override
        public int compare(String lhs, String rhs) {
            if(base.get(lhs) < base.get(rhs))
                return -1;
            else
                return 1;
        }
    }

    /**
     * Third stage: requests latency.txt from the directory of each nearest server ping_times times
     * and times each request. A reply counts only with status 200 and a body starting "test=test";
     * anything else scores 9999.99 ms. The lowest time sets best_server_url and speed_latency,
     * then PING_SERVER_FINISHED is posted, or NETWORK_DISCONNECT when every request failed.
     */
    private class pingServers extends Thread{
        Handler mHandler;
        int ping_times = 3;
        /**
         * 5 servers times 3 tries gives 15 URLs, laid out server by server at index s*3 + i.
         */
        String[] host = new String[ping_server_count * ping_times];
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        float[] latency = new float[host.length];
        int total = ping_server_count * ping_times;

        @Override
        public void run() {
            super.run();
            Log.d("VigorAP", "START PING");
            int best_index = 0;
            for(int s = 0; s < ping_server_count; s++){
                for(int i = 0; i < ping_times; i++){
                    int query_postion = nearest_url[s].lastIndexOf("/");
                    String time_stamp = String.valueOf(System.currentTimeMillis());
                    host[s*ping_times + i] = nearest_url[s].substring(0, query_postion) + "/latency.txt?x=" + time_stamp + "." + i;
                }
            }

            HttpURLConnection con = null;
            int response_code;
            for(int a = 0; a < total; a++){

                // The timing covers connecting, reading the status and opening the body stream,
                // but not reading the body.
                long start_time = System.currentTimeMillis();
                response_code = 0;
                try{
                    con = getConnection(host[a], HTTP_DOWNLOAD);
                    if(con != null) {
                        response_code = con.getResponseCode();
                        inputStream = con.getInputStream();
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    } else{
                        // A null connection scores the worst time and skips the close and
                        // disconnect below, since there is nothing to release.
                        latency[a] = 9999.99f;
                        continue;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                long avg_time = System.currentTimeMillis() - start_time;
                // Every attempt starts as failed and is overwritten only by a verified reply.
                latency[a] = 9999.99f;
                if (is_network_connected && response_code == 200) {
                    char[] buff = new char[9];
                    int readCount;
                    try {
                        // Requires exactly nine chars in one read; a shorter read scores as failed
                        // even if the body is right.
                        if ((readCount = bufferedReader.read(buff, 0, 9)) == 9) {
                            if (String.valueOf(buff).equals("test=test")) {
                                latency[a] = avg_time;
                            }
                        }
                    } catch (IOException i) {

                    }
                }
                try {
                    if (bufferedReader != null)
                        bufferedReader.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException i){

                }
                // The body is read above, so the connection is let go only now.
                if(con != null)
                    con.disconnect();
            }
            // If an earlier failure set is_network_connected to false, nothing is posted from
            // here.
            if(is_network_connected){
                for(int i = 1; i < total; i ++)
                    if(latency[i] < latency[best_index])
                        best_index = i;
                // If every attempt still holds the sentinel, no server answered correctly.
                if(latency[best_index] == 9999.99f){
                    Log.d("VigorAP", "ping all server failed");
                    mHandler.obtainMessage(NETWORK_DISCONNECT).sendToTarget();
                } else {
                    // speed_latency is the single best attempt, not an average. For example, best
                    // attempt index 7 maps to server 7 / 3 = 2.
                    speed_latency = latency[best_index];
                    // host index -> server index
                    if(best_index != 0)
                        best_index /= ping_times;
                    best_server_url = nearest_url[best_index];
                    Log.d("VigorAP", best_index + " = " + best_server_url);
                    mHandler.obtainMessage(PING_SERVER_FINISHED).sendToTarget();
                }
            }
        }
        void setHandler(Handler mHandler){
            this.mHandler = mHandler;
        }
    }

    /**
     * Fourth stage: builds download URLs for ten image sizes from the best server's directory,
     * starts one thread per URL through downloadProducer, waits for them all through
     * downloadConsumer, then sums byte_recv into download_speed.
     */
    private class speedtestDownload extends Thread{
        /**
         * Image edge sizes used in the random<size>x<size>.jpg names, smallest first.
         */
        String[] dlsize = {"350", "500", "750", "1000", "1500", "2000", "2500", "3000", "3500", "4000"};
        String[] urls;
        Handler mHandler;

        /**
         * threadsperurl and testlength come from the download tag and default to 4 and 10 when the
         * tag lacks them. With no download tag at all, they stay 0, which gives no URLs.
         */
        int counts; // each url
        int length;
        int threads;
        int total;

        speedtestDownload(){
            if(config_tag.containsKey("download")) {
                if (config_tag.get("download").containsKey("threadsperurl"))
                    counts = Integer.parseInt(config_tag.get("download").get("threadsperurl"));
                else
                    counts = 4;
                if (config_tag.get("download").containsKey("testlength"))
                    length = Integer.parseInt(config_tag.get("download").get("testlength"));
                else
                    length = 10;
            }
            if(config_tag.containsKey("server-config")) {
                if (config_tag.get("server-config").containsKey("threadcount"))
                    threads = Integer.parseInt(config_tag.get("server-config").get("threadcount")) * 2;
                else
                    threads = 8;
            }
            // With the default 4 per size, 10 sizes times 4 gives 40 URLs and 40 threads.
            total = dlsize.length * counts;
            urls = new String[total];
        }



        @Override
        public void run() {
            Log.d("VigorAP", "START DOWNLOAD");
            // byte_recv is sized to total so each downloader can write its own slot, using the
            // index at the end of its URL.
            byte_recv = new int[total];
            download_queue = new LinkedList<Thread>();
            getUrls();
            long download_start_time = System.currentTimeMillis();
            // Each connection may read for testlength seconds (10,000 ms by default), counted from
            // its own start.
            downloadProducer producer = new downloadProducer(urls, total, length * 1000);
            Thread producer_thread = new Thread(producer);
            producer_thread.start();
            // download_queue is a plain LinkedList. Waiting here until every downloader has been
            // started and queued keeps the producer and consumer from touching it at the same
            // time.
            while(producer_thread.isAlive()){
                try{
                    producer_thread.join(100);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            downloadConsumer consumer = new downloadConsumer(total);
            Thread consumer_thread = new Thread(consumer);
            consumer_thread.start();

            while(consumer_thread.isAlive()){
                try{
                    consumer_thread.join(100);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
            // Elapsed time includes starting every thread, each followed by a 10 ms pause, and
            // waiting for the slowest connection.
            long amount_time = System.currentTimeMillis() - download_start_time;
            int total_recv = 0;
            for(int i = 0; i < total; i++){
                total_recv += byte_recv[i];
            }
            // Elapsed milliseconds are converted to fractional seconds. 5,000,000 bytes over
            // 10,400 ms gives 5,000,000 / 10.4 * 8, about 3,846,154 bits per second.
            download_speed = (float) total_recv / (amount_time / 1000f) * 8.0f;

            Log.d("VigorAP", " recv = " + total_recv + " time = " + (amount_time / 1000) + " SPEED = " + (download_speed / 1000) + " Kbps");


            // A downloader that failed to connect has already posted NETWORK_DISCONNECT, so the
            // finished message is withheld.
            if(is_network_connected)
                mHandler.obtainMessage(HTTP_DOWNLOAD_FINISHED).sendToTarget();
        }

        private void getUrls(){
            // Keeps the server URL up to its last slash. Each file URL gets a per-size timestamp
            // and its own index after the final dot; for example, index 5 ends in ".5", which
            // httpdownloader parses back.
            int start_query = best_server_url.lastIndexOf("/");
            String time_stamp = "";
            for(int a = 0 ; a < dlsize.length ; a ++){
                time_stamp = String.valueOf(System.currentTimeMillis());
                for(int i = 0; i < counts; i++) {
                    int url_index = a*counts + i;
                    urls[url_index] = best_server_url.substring(0, start_query);
                    // For example, size 350 with counts 4: indexes 0 to 3 all fetch
                    // random350x350.jpg with different queries.
                    urls[url_index] += "/random" + dlsize[a] + "x" + dlsize[a] + ".jpg?x=" + time_stamp + "." + url_index;
                }

            }
        }

        void setHandler(Handler mHandler){
            this.mHandler = mHandler;
        }
    }

    /**
     * Joins the queued downloader threads one by one, in start order, until total have ended, so
     * run returns only after every download has finished.
     */
    private class downloadConsumer implements Runnable{
        int total;

        downloadConsumer(int total){
            this.total = total;
        }

        @Override
        public void run() {
            List<Thread> threads = new ArrayList<>();
            while(threads.size() < total) {
                // Expects the queue to hold at least total threads, which the producer provides by
                // running to completion first.
                Thread td = download_queue.poll();
                while (td.isAlive()) {
                    try {
                        td.join(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                threads.add(td);
            }
        }
    }

    /**
     * Starts one httpdownloader thread per URL, 10 ms apart, and queues each for the consumer.
     */
    private class downloadProducer implements Runnable{
        String[] url;
        int timeout;
        int total;

        downloadProducer(String[] url, int total, int timeout){
            this.url = url;
            this.total = total;
            this.timeout = timeout;
        }
        @Override
        public void run() {
            for(int i = 0; i < total; i++){
                httpdownloader httpdownloader = new httpdownloader(url[i], timeout);
                Thread thread = new Thread(httpdownloader);
                // Priority by position: with 40 URLs, indexes 0 to 13 get MAX_PRIORITY, 14 to 26
                // get NORM_PRIORITY + 2 and 27 to 39 get NORM_PRIORITY, so earlier, smaller images
                // get higher priority.
                if(i <= total / 3) {
                    thread.setPriority(Thread.MAX_PRIORITY); //first third
                }
                else if(i <= total * 2 / 3) {
                    thread.setPriority(Thread.NORM_PRIORITY + 2); // second third
                } else {
                    thread.setPriority(Thread.NORM_PRIORITY); //third third
                }
                thread.start();
                download_queue.add(thread);

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e){

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Fetches one URL and counts the bytes read until end of stream or until timeout ms have
     * passed since it started, then stores the count in byte_recv.
     */
    private class httpdownloader implements Runnable{

        String url;
        int timeout;

        httpdownloader(String url, int timeout){
            this.url = url;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            // The byte_recv slot comes from the text after the last dot; for example,
            // ...jpg?x=1234567.12 gives 12. URLs must keep that suffix.
            int url_id = Integer.parseInt(url.substring(url.lastIndexOf(".") + 1));

            // Reads in 10 KB blocks. The timeout is checked only between reads, so a blocked read
            // can run past it by up to the 5 second read timeout.
            byte[] buff = new byte[10240];
            HttpURLConnection con = null;
            InputStream inputStream = null;
            int recv = 0, readCount = 0;
            try {
                long start_time = System.currentTimeMillis();
                con = getConnection(url, HTTP_DOWNLOAD);
                if(con == null) {
                    // Marks the network as down and posts NETWORK_DISCONNECT; the slot still
                    // records 0 in finally.
                    is_network_connected = false;
                    mHandler.obtainMessage(NETWORK_DISCONNECT).sendToTarget();
                } else{
                    inputStream = con.getInputStream();
                    while ((System.currentTimeMillis() - start_time) < timeout){
                        if((readCount = inputStream.read(buff)) == -1)
                            break;
                        recv += readCount;
                    }
                }
            } catch (ProtocolException e){
                recv += readCount;
            } catch (SocketTimeoutException s){
                recv += readCount;
            } catch (SocketException s){
                recv += readCount;
            } catch (IOException i){
                recv += readCount;
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if(inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException i){

                    }
                }

                if(con != null)
                    con.disconnect();
                // Written in finally so every slot is filled on success, early end or error, and
                // the sum in speedtestDownload covers all of them.
                byte_recv[url_id] = recv;
            }
        }
    }

    /**
     * Fifth stage: prepares one form body per upload size and URLs pointing at best_server_url,
     * starts one uploader thread per URL through uploadProducer, waits for them through
     * uploadConsumer, sums byte_sent into upload_speed and posts HTTP_UPLOAD_FINISHED.
     */
    private class speedtestUpload extends Thread{
        /**
         * Upload body sizes in bytes; ratio sets where in this list the sizes used begin.
         */
        String[] uploadsize = {"32768", "65536", "131072", "262144",
                "524288", "1048576", "7340032"};

        int ratio;
        int upload_max;
        int threads;
        int length;

        int size_count;
        int upload_count; //each size
        int total;
        Handler mHandler;


        /**
         * The defaults 5, 50, 2 and 10 apply when the upload tag lacks an attribute; they are not
         * set when the tag is absent.
         */
        speedtestUpload(){
            if(config_tag.containsKey("upload")) {
                if (config_tag.get("upload").containsKey("ratio"))
                    ratio = Integer.parseInt(config_tag.get("upload").get("ratio"));
                else
                    ratio = 5;
                if(config_tag.get("upload").containsKey("maxchunkcount"))
                    upload_max = Integer.parseInt(config_tag.get("upload").get("maxchunkcount"));
                else
                    upload_max = 50;
                if (config_tag.get("upload").containsKey("threads"))
                    threads = Integer.parseInt(config_tag.get("upload").get("threads"));
                else
                    threads = 2;
                if (config_tag.get("upload").containsKey("testlength"))
                    length = Integer.parseInt(config_tag.get("upload").get("testlength"));
                else
                    length = 10;
            }

            // ratio 5 gives 7 - 5 + 1 = 3 sizes; 50 chunks over 3 sizes gives ceil(16.67) = 17
            // uploads each, 51 in total.
            size_count = uploadsize.length - ratio + 1;
            upload_count = (int) Math.ceil((float)upload_max / (float)size_count);
            total = size_count * upload_count;
        }



        @Override
        public void run() {
            Log.d("VigorAP", "START UPLOAD");
            // byte_sent has total slots, one per uploader index i * upload_count + j.
            byte_sent = new int[total];
            upload_queue = new LinkedList<Thread>();
            // Bodies are built before the clock starts, so preparing megabytes of text is not
            // timed.
            UploadData data_bundle = new UploadData(size_count, upload_count, length * 1000);
            data_bundle.prepare_data(uploadsize, ratio);
            long upload_start_time = System.currentTimeMillis();
            uploadProducer producer = new uploadProducer(data_bundle);
            Thread producet_thread = new Thread(producer);
            producet_thread.start();
            while(producet_thread.isAlive()){
                try{
                    producet_thread.join(100);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            uploadConsumer consumer = new uploadConsumer(total);
            Thread consumer_thread = new Thread(consumer);
            consumer_thread.start();
            while(consumer_thread.isAlive()){
                try{
                    consumer_thread.join(100);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Unlike the download stage, the finished message is posted regardless of
            // is_network_connected.
            long amount_time = System.currentTimeMillis() - upload_start_time;
            int total_sent = 0;
            for(int i = 0 ; i < byte_sent.length; i++){
                total_sent += byte_sent[i];
            }

            // Same formula as the download side: bytes over fractional elapsed seconds, times 8.
            // 2,000,000 bytes over 10,900 ms gives 2,000,000 / 10.9 * 8, about 1,467,890 bits per
            // second.
            upload_speed = (float) total_sent / (amount_time / 1000f) * 8.0f;
            Log.d("VigorAP", " sent = " + total_sent + " time = " + (amount_time / 1000) + " SPEED = " + (upload_speed / 1000) + " Kbps");
            //done
            mHandler.obtainMessage(HTTP_UPLOAD_FINISHED).sendToTarget();
        }

        void setHandler(Handler mHandler){
            this.mHandler = mHandler;
        }
        void setUpThread(int threads){
            this.threads = threads;
        }
    }

    /**
     * Same as downloadConsumer but over upload_queue: returns only after total uploader threads
     * have ended.
     */
    private class uploadConsumer implements Runnable{
        int total;

        uploadConsumer(int total){
            this.total = total;
        }

        @Override
        public void run() {
            List<Thread> threads = new ArrayList<>();
            while(threads.size() < total) {
                Thread tu = upload_queue.poll();
                while (tu.isAlive()) {
                    try {
                        tu.join(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                threads.add(tu);
            }
        }
    }

    /**
     * Starts one uploader per size and repeat, 10 ms apart, in size order, and queues each for the
     * consumer.
     */
    private class uploadProducer implements Runnable{
        int size_count;
        int upload_count;
        String[] data;
        String[][] urls;
        int timeout;
        UploadData ud;

        uploadProducer(UploadData ud){
            this.ud = ud;
            size_count = ud.getSize_count();
            upload_count = ud.getUpload_count();
            data = ud.getDatas();
            urls = ud.getUrls();
            timeout = ud.getTimeout();
        }
        @Override
        public void run() {
            for(int i = 0; i < size_count; i++){
                for(int j = 0; j < upload_count; j++){
                    // The index i * upload_count + j selects the byte_sent slot; for example, size
                    // 1, repeat 3 with 17 repeats gives 20.
                    httpUploader httpUploader = new httpUploader(urls[i][j], data[i], i * upload_count + j, timeout);
                    Thread thread = new Thread(httpUploader);
                    // With 3 sizes, size_count / 3 is 1 and size_count * 2 / 3 is 2, so sizes 0
                    // and 1 get MAX_PRIORITY, size 2 gets NORM_PRIORITY + 2 and none get
                    // NORM_PRIORITY.
                    if(i <= size_count / 3) {
                        thread.setPriority(Thread.MAX_PRIORITY); //1
                    }
                    else if(i <= size_count * 2 / 3) {
                        thread.setPriority(Thread.NORM_PRIORITY + 2); //2
                    } else {
                        thread.setPriority(Thread.NORM_PRIORITY); //3
                    }
                    thread.start();
                    upload_queue.add(thread);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e){

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * POSTs one prepared body in 10240-char writes until all of it is written or timeout ms have
     * passed, and records the chars written in byte_sent[index].
     */
    private class httpUploader implements Runnable{
        String url;
        String data;
        int index, timeout;

        httpUploader(String url, String data, int index, int timeout){
            this.url = url;
            this.data = data;
            this.index = index;
            this.timeout = timeout;
        }
        @Override
        public void run() {
            HttpURLConnection con = null;
            OutputStream connectionOutStream = null;
            OutputStreamWriter connectionOutWriter = null;
            int send_data = 0;


            try {
                // The clock starts before connecting, so a slow connect shortens the time left for
                // writing.
                long post_start_time = System.currentTimeMillis();
                con = getConnection(url, HTTP_UPLOAD);
                if(con == null) {
                    is_network_connected = false;
                    mHandler.obtainMessage(NETWORK_DISCONNECT).sendToTarget();
                } else {
                    // Fixed-length streaming must be set before connect. The length is the body's
                    // char count, which matches its byte count because the URL-encoded body is
                    // ASCII.
                    con.setRequestProperty("Content-Length", "" + data.length());
                    con.setFixedLengthStreamingMode(data.length());
                    con.connect();
                    connectionOutStream = con.getOutputStream();
                    connectionOutWriter = new OutputStreamWriter(connectionOutStream);
                    while (System.currentTimeMillis() - post_start_time < timeout) {
                        // The last partial block is written with its exact remaining length; for
                        // example, a 262152-char body is sent as 25 full blocks (256,000 chars)
                        // and a 6,152-char block.
                        if(send_data + 10240 > data.length()){
                            int remain = data.length() - send_data;
                            connectionOutWriter.write(data, send_data, remain);
                            send_data += remain;
                            break;
                        }
                        connectionOutWriter.write(data, send_data, 10240);
                        send_data += 10240;
                    }
                }

            } catch (ProtocolException e){

            } catch (SocketTimeoutException s){

            } catch (IOException i){

            } catch (Exception e){
                e.printStackTrace();
            } finally {
                try {
                    if(connectionOutWriter != null)
                        connectionOutWriter.close();
                    if(connectionOutStream != null)
                        connectionOutStream.close();
                } catch (IOException i){

                } catch (Exception e){
                    e.printStackTrace();
                }
                if(con != null)
                    con.disconnect();
                // Counts chars passed to the writer, including a body cut short by the timeout;
                // set in finally so every slot is filled.
                byte_sent[index] = send_data;
            }

        }
    }


    /**
     * Holds what uploadProducer needs: one form body per size, a URL per size and repeat, and the
     * per-connection timeout. prepare_data must run before the getters are used, because the
     * arrays start empty.
     */
    private class UploadData{
        String[][] url;
        String[] data;
        int size_count;
        int upload_count;
        int timeout;

        UploadData(int size_count, int upload_count, int timeout){
            url = new String[size_count][upload_count];
            data = new String[size_count];
            this.size_count = size_count;
            this.upload_count = upload_count;
            this.timeout = timeout;
        }


        int getSize_count(){
            return size_count;
        }
        int getUpload_count(){
            return upload_count;
        }
        int getTimeout(){ return timeout;}
        String getData(int i){
            return data[i];
        }
        String[] getDatas(){
            return data;
        }
        String[][] getUrls(){
            return url;
        }

        /**
         * Builds the URLs, then one body per size used: entry i takes sizes[i + ratio - 1], so
         * ratio 5 uses the sizes at indexes 4, 5 and 6.
         */
        void prepare_data(String[] sizes, int ratio){
            create_urls();
            for(int i = 0; i < size_count; i++){
                int size = Integer.parseInt(sizes[i + ratio - 1]);
                pre_allocate(size, i);
            }
        }

        void create_urls(){
            for(int i = 0; i < size_count; i++){
                for(int j = 0; j < upload_count; j++){
                    // Adding i * upload_count + j to the current milliseconds gives each URL a
                    // distinct query, even when all are built within the same millisecond.
                    String time_stamp = String.valueOf(System.currentTimeMillis() + i * upload_count + j);
                    // Posts go to best_server_url itself, not to its directory.
                    url[i][j] = best_server_url + "?x=" + time_stamp + ".0";
                }
            }
        }

        void pre_allocate(int byte_count, int index){
            StringBuilder data_chunk = new StringBuilder("");
            // Repeats a 36-char alphanumeric run enough times to approximate byte_count; for
            // example, 262144 / 36 = 7281.8 rounds to 7282, giving 262152 chars.
            int rounds = Math.round(((float)byte_count) / 36f);
            for(int i = 0; i < rounds; i++){
                data_chunk.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            }
            StringBuilder dataParams = new StringBuilder("");

            try {
                String key = "content1";
                // Trims 9 chars to make room for the 9-char "content1=" prefix, so the body keeps
                // the rounded length; URL encoding leaves letters and digits unchanged.
                String value = data_chunk.toString().substring(0, data_chunk.toString().length() - 9);
                dataParams.append(URLEncoder.encode(key, "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(value, "UTF-8"));
                data[index] = dataParams.toString();
            } catch(Exception e){
                e.printStackTrace();
            }


        }
    }
}
