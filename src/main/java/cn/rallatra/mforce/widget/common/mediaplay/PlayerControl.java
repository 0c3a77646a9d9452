/*
 * Two commands that MediaPlayerManager implements and PlayControll calls.
 */
package cn.rallatra.mforce.widget.common.mediaplay;

import android.widget.SeekBar;

public interface PlayerControl {
    void seek(SeekBar seekBar);

    void togglePlay();
}
