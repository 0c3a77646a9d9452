/*
 * Lets a caller ask for cancellation and then check whether it took effect.
 */
package cn.rallatra.data;

public interface Cancelable {
	
	boolean tryCancel();
	
	boolean isCancelled();
	
}
