/*
 * Holds one alarm event as a uid string plus int time and type values, all filled in by the
 * constructor.
 */
package com.pelsatra.ruicher.activity.camera.bean;

public class AlarmEvent {
    public String uid;
    public int time;
    public int type;

    public AlarmEvent(String uid, int time, int type) {
        this.uid = uid;
        this.time = time;
        this.type = type;
    }
}
