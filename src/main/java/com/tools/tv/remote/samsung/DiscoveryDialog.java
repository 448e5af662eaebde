/*
 * Searches the local network over UPnP for TVs, lists the matching ones, and on a tap opens a
 * secure WebSocket to the chosen TV to pair with it. onCreate starts a search and a 10-second
 * timeout. Each device's description is downloaded on an IO thread, and devices whose raw XML
 * contains the target string are added to myDataSet on the main thread, which also cancels the
 * timeout. Tapping a row stores its IP and name in default SharedPreferences, and connectWebSocket
 * reads them back to build the URI. When the TV answers with a channel-connect event, the returned
 * token is saved, the socket is handed to DataHolder and WifiMainActivity is started; other events
 * update DataHolder or show toasts.
 */
package com.tools.tv.remote.samsung;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DiscoveryDialog extends AppCompatActivity {


    private final static String tag = "WEBSOCKET_Discovery";
    /**
     * Static, so one client is shared by every instance of this activity; each connectWebSocket
     * call replaces it, and the connect event hands it to DataHolder.
     */
    private static WebSocketClient webSocketClient;

    /**
     * Rows for the list, each map holding "name" and "ip". MyAdapter keeps this same list object,
     * so a clear or add here followed by notifyDataSetChanged is enough to update the view.
     */
    private final ArrayList<HashMap<String, String>> myDataSet = new ArrayList<>();

    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created anew by each findDevice call; onDestroy relies on it, which holds because onCreate
     * always calls findDevice.
     */
    private Handler handler;
    private RecyclerView.Adapter mAdapter;
    private TextView discoveryErrorTextView;
    private SharedPreferences myPreferences;
    private SharedPreferences.Editor myEditor;
    private Context mContext;
    private AdView mAdView;
    private AdView adViewDialog;
    private Dialog popDialog;
    private ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);

        Utils.sendEvent("Discovery");
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mSwipeRefreshLayout = findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Old rows are cleared first because findDevice only appends, so a second search
                // would otherwise list every device again.
                myDataSet.clear();
                mAdapter.notifyDataSetChanged();
                findDevice();
            }
        });


        discoveryErrorTextView = findViewById(R.id.discoveryErrorText);
        mContext = this;
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);


        mAdapter = new MyAdapter(myDataSet);
        recyclerView.setAdapter(mAdapter);

        // The spinner stays on until the first matching device arrives or the 10-second timeout
        // fires.
        mSwipeRefreshLayout.setRefreshing(true);
        findDevice();
        // Only builds the dialog; a row tap shows it and the connect event dismisses it.
        loadingPop();


        ImageView backList = findViewById(R.id.BackList);
        backList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomBackPressed();
            }
        });

    }

    private void CustomBackPressed() {

        finish();

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot touch the views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each call starts one new UPnP search and one new timeout; results keep arriving until the
     * finder's observable ends.
     */
    public void findDevice() {
        discoveryErrorTextView.setVisibility(View.GONE);

        // 10 Second Timer to check if nothing found
        handler = new Handler();
        // After 10000 ms the spinner stops and the error text appears, unless a matching device
        // cancels this first.
        handler.postDelayed(new Runnable() {
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
                discoveryErrorTextView.setVisibility(View.VISIBLE);
            }
        }, 10000);

        final UPnPDeviceFinder finder = new UPnPDeviceFinder();

        // The filter returns true for every device, so its only job is downloading specs on the IO
        // thread before delivery. A failed download is logged and the device still passes,
        // possibly with no raw XML.
        finder.observe()
                .filter(new Func1<UPnPDevice, Boolean>() {


                    @Override
                    public Boolean call(UPnPDevice device) {


                        try {
                            device.downloadSpecs();
                        } catch (Exception e) {
                            Log.w("error", "Error: " + e);
                        }

                        // Devices are kept even when their specs could not be downloaded
                        return true;
                    }


                })

                .subscribeOn(Schedulers.io())  // use IO thread for network requests.
                .observeOn(AndroidSchedulers.mainThread())  // use main (UI) thread to display the data
                .subscribe(new Action1<UPnPDevice>() {
                    @Override
                    public void call(UPnPDevice device) {
                        // display device in UI


                        String rawXml = device.getRawXml();
                        // The null check covers devices whose specs could not be downloaded.
                        // Lowercasing the XML lets the match succeed whatever case the description
                        // uses.
                        if (rawXml != null && rawXml.toLowerCase().contains("samsung")) {

                            Log.d("yoyo", device.getFriendlyName());
                            final String name = device.getFriendlyName();
                            final String ip = String.valueOf(device.getHost());

                            Log.d("ip", ip);

                            // observeOn already delivers on the main thread, and runOnUiThread
                            // runs the block at once when called from that thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    HashMap<String, String> temp = new HashMap<>();
                                    temp.put("name", name);
                                    temp.put("ip", ip);
                                    myDataSet.add(temp);
                                    mAdapter.notifyDataSetChanged();
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    // The first match cancels the timeout so the error text never
                                    // appears while rows are listed.
                                    handler.removeCallbacksAndMessages(null);

                                }
                            });


                        }
                    }
                });


    }

    /**
     * The dialog is cancelable and stored in popDialog; dismissPop and the row click both need
     * this to have run first.
     */
    public void loadingPop() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.loading, null);

        alert.setView(mView);
        alert.setCancelable(true);

        popDialog = alert.create();

    }

    public void dismissPop() {
        popDialog.dismiss();
    }

    public void connectWebSocket() {
        String webServiceUri;
        URI uri;
        try {
            webServiceUri = "wss://" + myPreferences.getString("Ip", "No") + ":8002/api/v2/channels/samsung.remote.control?name=U2FtU21hcnQgVFYgUmVtb3Rl&token=" + myPreferences.getString("Token", "12345678");
            Log.i(tag, "webServiceUri is:" + webServiceUri);

            uri = new URI(webServiceUri);

            // Draft_6455 selects the standard RFC 6455 protocol. The callbacks below run on the
            // library's own threads, not the main thread.
            webSocketClient = new WebSocketClient(uri, new Draft_6455()) {


                @Override
                public void onOpen(ServerHandshake handshake) {

                    Log.i(tag, "SOCKET OPENED");
                }

                @Override
                public void onMessage(String message) {
                    // Besides toasts, dismissing the dialog and starting an activity also belong
                    // on the main thread, so every message is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleMessage(message);
                        }
                    });
                }

                // Toasts need the UI thread, so the TV's messages are handled there
                private void handleMessage(String message) {
                    Log.i(tag, "Message from server is:" + message);
                    JSONObject mJsonObject = null;
                    String iconId, data;
                    JSONObject eventData = null;
                    try {
                        // Every message must be JSON with an "event" string and a "data" object.
                        // If either is missing, a JSONException reaches the outer catch and no
                        // branch runs.
                        mJsonObject = new JSONObject(message);
                        Log.i(tag, "event:" + mJsonObject.getString("event"));
                        eventData = mJsonObject.getJSONObject("data");

                        Log.i(tag, "Message from server is:" + mJsonObject.toString());
                        // Without a "token" in the data, the stored token is left as it was and
                        // pairing still goes on. The socket is stored in DataHolder before
                        // WifiMainActivity starts, so the next screen can reach it.
                        if (mJsonObject.getString("event").equals("ms.channel.connect")) {
                            try {

                                String tokenId = eventData.getString("token");
                                SharedPreferences.Editor editor = myPreferences.edit();
                                editor.putString("Token", tokenId);
                                editor.apply();
                            } catch (JSONException e) {

                            }
                            dismissPop();
                            DataHolder.INSTANCE.setSocket(webSocketClient);
                            Intent intent = new Intent(DiscoveryDialog.this, WifiMainActivity.class);
                            startActivity(intent);
                            DataHolder.INSTANCE.showInterstitialAd(mContext);

                        } else if (mJsonObject.getString("event").equals("ed.installedApp.get")) {
                            // The whole raw message is kept, not just its data object.
                            DataHolder.INSTANCE.setMessage(message);
                        } else if (mJsonObject.getString("event").equals("ed.apps.icon")) {
                            try {

                                // Strips a fixed prefix and suffix to leave the app id; for
                                // example
                                // "/opt/share/webappservice/apps_icon/FirstScreen/111/250x250.png"
                                // becomes "111". A path of any other form passes through
                                // unchanged.
                                iconId = eventData.getString("iconPath").replace("/opt/share/webappservice/apps_icon/FirstScreen/", "").replace("/250x250.png", "");
                                data = eventData.getString("imageBase64");
                                HashMap<String, String> mHashMap = new HashMap<String, String>();
                                mHashMap.put("id", iconId);
                                mHashMap.put("data", data);
                                Log.i(tag, "id is:" + iconId);
                                Log.i(tag, "data is:" + data);

                                DataHolder.INSTANCE.setAppData(mHashMap);
                            } catch (JSONException e) {

                            }


                        } else if (mJsonObject.getString("event").equals("ms.channel.timeOut")) {
                            Toast.makeText(getApplicationContext(), "Reuest Time Out", Toast.LENGTH_LONG).show();

                        } else if (mJsonObject.getString("event").equals("ms.channel.unauthorized")) {
                            Toast.makeText(getApplicationContext(), "Reuest Cancled", Toast.LENGTH_LONG).show();


                        } else {
                            // Any event not matched above produces a long toast.
                            Toast.makeText(getApplicationContext(), "else", Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onClose(int code, String reason, boolean remote) {

                    // A reconnect is attempted only when the static field holds no client at close
                    // time.
                    if (webSocketClient == null) {
                        connectWebSocket();
                    }
                    logEvent("Websocket", "Closed " + reason);
                }

                @Override
                public void onError(Exception ex) {

                    logEvent("Websocket", "Error " + ex.getMessage());
                }
            };

            if (!webSocketClient.isOpen()) {

                try {
                    if (webServiceUri.startsWith("wss")) {
                        logEvent("SELF-Signed Conn", "Trying wss conn with Self-Signed Certificate...");

                        // Create a trust manager that does not validate certificate chains
                        javax.net.ssl.TrustManager[] trustAllCerts = new javax.net.ssl.X509TrustManager[]{new javax.net.ssl.X509TrustManager() {
                            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                                return new java.security.cert.X509Certificate[]{};
                            }

                            public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {
                            }

                            public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) {
                            }
                        }
                        };

                        // Install the all-trusting trust manager
                        javax.net.ssl.SSLContext sc = null;
                        try {
                            sc = javax.net.ssl.SSLContext.getInstance("TLS");
                            sc.init(null, trustAllCerts, new java.security.SecureRandom());

                            javax.net.ssl.SSLSocketFactory factory = sc.getSocketFactory();
                            //Set the SSLSocket Factory...
                            webSocketClient.setSocket(factory.createSocket());
                            // connect() returns at once; the handshake runs on the library's
                            // thread and results come back through onOpen, onMessage, onClose and
                            // onError.
                            webSocketClient.connect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception unre) {
                    logEvent("WebSocket Unreachable", unre.getMessage());
                }

            }
        } catch (URISyntaxException e) {
            // Raised for instance when the stored IP holds characters not allowed in a host; no
            // client is created, and webSocketClient keeps whatever it held before.
            logEvent("WebSocket got some exception:", e.getMessage());

        }
    }

    /**
     * Only writes to the log at info level, using the title as the tag.
     */
    private void logEvent(String title, String message) {
        Log.i(title, message);
    }


    /**
     * An inner class, so rows can reach myPreferences, popDialog and connectWebSocket of the
     * enclosing activity.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {


        private final ArrayList<HashMap<String, String>> mDataset;

        /**
         * Stores the list itself rather than a copy, so it reflects every change made through
         * myDataSet.
         */
        MyAdapter(ArrayList<HashMap<String, String>> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_row_item, parent, false);
            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Each row shows the "name" and "ip" entries of its map.
            holder.mTextView.setText(mDataset.get(position).get("name"));
            holder.mTextView_IP.setText(mDataset.get(position).get("ip"));

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }


        /**
         * The whole row view is the click target, set up in the constructor.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView mTextView;
            final TextView mTextView_IP;


            /**
             * Instantiates a new Item view holder.
             *
             * @param itemView the item view
             */
            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                mTextView = itemView.findViewById(R.id.textView);
                mTextView_IP = itemView.findViewById(R.id.textView_IP);
            }

            @Override
            public void onClick(View v) {

                int position = getAdapterPosition();
                final String currentIp = mDataset.get(position).get("ip");
                final String currentName = mDataset.get(position).get("name");
                SharedPreferences.Editor editor = myPreferences.edit();

                // Saved before connecting because connectWebSocket reads "Ip" from preferences,
                // not from this row. apply() updates the in-memory values immediately, so the read
                // that follows sees the new IP.
                editor.putString("Ip", currentIp);
                editor.putString("Dn", currentName);

                editor.apply();
                connectWebSocket();
                // Shown after the connect starts; the channel-connect branch of handleMessage
                // dismisses it.
                popDialog.show();

            }

        }


    }


}
