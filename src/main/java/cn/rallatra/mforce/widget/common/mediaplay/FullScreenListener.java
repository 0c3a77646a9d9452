/*
 * Declares no methods; PlayControll keeps a field of this type.
 */
package cn.rallatra.mforce.widget.common.mediaplay;

public interface FullScreenListener {
}
