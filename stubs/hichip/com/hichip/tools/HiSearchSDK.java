// Stand-in for the HiChip camera SDK's LAN search (not served): finds the stand-in cameras that have joined
// a network (see com.hichip.control.CameraDevice); they run on this machine.
package com.hichip.tools;

import com.hichip.control.CameraDevice;

import java.util.ArrayList;
import java.util.List;

public class HiSearchSDK {
    private final OnSearchResult listener;

    public interface OnSearchResult {
        void searchResult(List<HiSearchResult> list);
    }

    public static class HiSearchResult {
        public String uid;
        public String ip;

        public HiSearchResult(String uid, String ip) {
            this.uid = uid;
            this.ip = ip;
        }
    }

    public HiSearchSDK(OnSearchResult listener) {
        this.listener = listener;
    }

    public void search() {
        List<HiSearchResult> list = new ArrayList<HiSearchResult>();
        for (CameraDevice d : CameraDevice.onNetwork()) {
            list.add(new HiSearchResult(d.uid, "127.0.0.1"));
        }
        listener.searchResult(list);
    }
}
