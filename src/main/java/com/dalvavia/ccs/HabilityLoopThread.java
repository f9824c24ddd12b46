package com.dalvavia.ccs;

/**
 * Drawing loop of HabilityView: the loop GameLoopThread runs. It is started when the surface is
 * created and stopped and joined when the surface is destroyed.
 */
public class HabilityLoopThread extends GameLoopThread {

    public HabilityLoopThread(HabilityView view) {
        super(view);
    }
}
