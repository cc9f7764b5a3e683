package com.prirara.lib.nads.model;

/**
 * Outcome of a bid: null while pending, then true or false.
 */
public class AdLoadState {

    public Boolean result;
}
