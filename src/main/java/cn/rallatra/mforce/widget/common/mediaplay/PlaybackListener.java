/*
 * Declares no methods; MediaPlayerManager keeps one in its listener field.
 */
package cn.rallatra.mforce.widget.common.mediaplay;

public interface PlaybackListener {
}
