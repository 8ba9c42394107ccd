/*
 * Callback base for MusicController results; every method has an empty body, so a subclass
 * overrides only the outcomes it needs.
 */
package com.pelsatra.ruicher.net.controller;

public abstract class MusciInterface {
    public void loginSuccess(String s){}
    public void loginFail(String s) {}
    public void logoutSuccess(String s){}
    public void logoutFail(String s) {}
    public void scanSuccess(String s){}
    public void loadFailed(String s){}
    public void bindSuccess(String s){}
    public void bindFailed(String s){}
    public void unbindSuccess(String s){}
    public void unbindFailed(String s){}
}
