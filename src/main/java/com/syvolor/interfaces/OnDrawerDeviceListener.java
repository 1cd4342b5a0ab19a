package com.syvolor.interfaces;

public interface OnDrawerDeviceListener {
    /**
     * deviceIndex is 0 for the child's first device and 1 for the second.
     */
    void onDeviceClick(int deviceIndex);
}
