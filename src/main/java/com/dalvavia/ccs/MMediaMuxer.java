package com.dalvavia.ccs;

import android.content.Context;

/**
 * Video capture of a match, used only when GameActivity gets the extra "downloadVideo", which
 * nothing sends; it records nothing.
 */
public class MMediaMuxer {

    public MMediaMuxer() {
    }

    public void Init(Context context, int width, int height, String name, String title) {
    }

    public void CreateVideo() {
    }
}
