/*
 * Callback receiving the recorder's scaled volume level, 0 to 9.
 */
package cn.rallatra.mforce.widget.common.recorder;

public abstract interface VolumeListener
{
    public abstract void onVolumeChanged(int volumeLevel);
}
