/*
 * Applies MediaPlayerManager's messages to one PlayControll's views by switching on what. Codes 1
 * and 2 set the current and total time text from the message bundle, 3 moves the seek bar, 11 and
 * 12 set the play or pause icon, and 17 resets the control. It reads and writes the control's
 * package-private fields directly.
 */
package cn.rallatra.mforce.widget.common.mediaplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soldalix.mforce.R;

final class PlayControllHandler extends Handler {
    final PlayControll controll;
    PlayControllHandler(PlayControll controll){
        this.controll = controll;
    }
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;

        switch (what){
            case 1:
                Bundle playData = msg.getData();
                String playTime = playData.getString("playTime");
                controll.currentTimeText.setText(playTime);
                break;
            case 2:
                Bundle durationData = msg.getData();
                String tvDTime = durationData.getString("tvDTime");
                controll.totalTimeText.setText(tvDTime);
                break;
            case 3:
                boolean isDrag = controll.tracking;
                if(!isDrag){
                    try {
                        Bundle progressData = msg.getData();
                        int position = progressData.getInt("position");
                        int mMax = progressData.getInt("mMax");
                        // Scales the position against the sender's maximum onto the bar's range.
                        // Position 30000 with mMax 120000 and a bar max of 100 gives
                        // 30000*100/120000 = 25. The product is int, so position times the bar max
                        // must fit in an int.
                        int progress = position * controll.seekBar.getMax() / mMax;
                        controll.seekBar.setProgress(progress);
                    } catch (ArithmeticException e) {
                        // mMax of zero: leave the progress as it is
                    }
                }
                break;
            case 11:
                controll.playButton.setImageResource(R.drawable.ic_media_play);
                break;
            case 12:
                controll.playButton.setImageResource(R.drawable.ico_media_pause);
                break;
            case 17:
                controll.playButton.setImageResource(R.drawable.ic_media_play);
                // Reset: play icon, an empty bar and "00:00" as the current time.
                controll.seekBar.setProgress(0);
                controll.currentTimeText.setText("00:00");
                break;
        }
    }
}
