package com.brivaza.bfsdk.models.appconfig;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * Params of a simulated live layout. The layout is not implemented yet, so nothing is read.
 */
public class BFSimulatedLive extends BFModel {
}
