/*
 * Lays out one button per KEYS entry in a three-column grid, labelled without the KEY_ prefix;
 * each click passes the key's index to sendKey. sendKey sends a JSON ms.remote.control Click
 * command over the socket held in DataHolder. RemoteListActivity reuses the same grid and
 * overrides sendKey, so indexes must stay aligned with its CODES.
 */
package com.tools.tv.remote.samsung;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.appcompat.app.AppCompatActivity;

// The Wi-Fi remote: each key sends a Samsung remote-control message over the TV's socket
public class WifiMainActivity extends AppCompatActivity {

    /**
     * The order is shared: index n here is index n of RemoteListActivity.CODES, and the tests
     * address buttons by this index.
     */
    static final String[] KEYS = {"KEY_POWER", "KEY_SOURCE", "KEY_VOLUP", "KEY_VOLDOWN", "KEY_MUTE", "KEY_CHUP",
            "KEY_CHDOWN", "KEY_UP", "KEY_DOWN", "KEY_LEFT", "KEY_RIGHT", "KEY_ENTER", "KEY_RETURN", "KEY_HOME"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridLayout keys = new GridLayout(this);
        keys.setColumnCount(3);
        for (int i = 0; i < KEYS.length; i++) {
            // A final copy of i, so that each listener captures its own index.
            final int key = i;
            Button button = new Button(this);
            button.setText(KEYS[i].substring(4));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendKey(key);
                }
            });
            keys.addView(button);
        }
        setContentView(keys);
    }

    /**
     * Needs a socket already stored in DataHolder; if none is set, calling send on null throws.
     */
    void sendKey(int key) {
        DataHolder.INSTANCE.getSocket().send("{\"method\":\"ms.remote.control\",\"params\":{\"Cmd\":\"Click\",\"DataOfCmd\":\""
                + KEYS[key] + "\",\"Option\":\"false\",\"TypeOfRemote\":\"SendRemoteKey\"}}");
    }
}
