/*
 * Progress display that DirectMessageSender shows after a send, hides on outcome and resets on
 * destroy.
 */
package cn.rallatra.mforce.utils;

public interface ProgressController {
    
    public void hide();
    
    public void show(boolean submit);
    
    public void reset();
    
}
