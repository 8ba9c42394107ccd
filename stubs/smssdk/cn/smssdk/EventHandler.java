// Stand-in for the SMS SDK's cn.smssdk.EventHandler (not served): receives the events SMSSDK hands on.
package cn.smssdk;

public abstract class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
