package com.norratix.network.events;

import com.norratix.network.retrofit.model.MixModelInfo;

import java.util.List;

/**
 * Carries the list of modes a product offers.
 */
public class GetProductModeEvent {
    private final List<MixModelInfo> modeList;

    public GetProductModeEvent(List<MixModelInfo> modeList) {
        this.modeList = modeList;
    }

    public List<MixModelInfo> getModeList() {
        return modeList;
    }
}
