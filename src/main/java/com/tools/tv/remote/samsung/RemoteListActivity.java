package com.tools.tv.remote.samsung;

import android.hardware.ConsumerIrManager;
import android.widget.Toast;

// The IR remote: the Wi-Fi remote's keys, each sent as its Samsung IR code (Samsung32 at 38 kHz)
public class RemoteListActivity extends WifiMainActivity {

    // The IR code of each of WifiMainActivity.KEYS, in the same order
    static final int[] CODES = {0xE0E040BF, 0xE0E0807F, 0xE0E0E01F, 0xE0E0D02F, 0xE0E0F00F, 0xE0E048B7,
            0xE0E008F7, 0xE0E006F9, 0xE0E08679, 0xE0E0A659, 0xE0E046B9, 0xE0E016E9, 0xE0E01AE5, 0xE0E09E61};

    /**
     * Replaces the socket send, so the key grid from WifiMainActivity.onCreate sends IR; key
     * indexes CODES from 0 to 13.
     */
    @Override
    void sendKey(int key) {
        ConsumerIrManager ir = (ConsumerIrManager) getSystemService(CONSUMER_IR_SERVICE);
        if (ir == null || !ir.hasIrEmitter()) {
            Toast.makeText(this, R.string.no_ir, Toast.LENGTH_LONG).show();
            return;
        }
        // Header mark and space, 32 bits most significant first (mark, then a short or long space), stop mark
        int[] pattern = new int[67];
        // 67 = 2 header + 32 bits × 2 + 1 stop. Durations are in microseconds, and marks sit at
        // even indexes.
        pattern[0] = 4500;
        pattern[1] = 4500;
        for (int bit = 0; bit < 32; bit++) {
            pattern[2 + 2 * bit] = 560;
            // Bit 0 is the top bit: for 0xE0E040BF, pattern[3] is 1690.
            pattern[3 + 2 * bit] = (CODES[key] >>> (31 - bit) & 1) == 1 ? 1690 : 560;
        }
        pattern[66] = 560;
        ir.transmit(38000, pattern);
    }
}
