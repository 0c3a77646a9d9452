package cn.rallatra.mforce.widget.adapter;

/**
 * Sync switch ("isSyncBtn"), an on/off switch like SoundOnSwitchFragment.
 */
public class GrowthPhotoWidget extends SoundOnSwitchFragment {
}
