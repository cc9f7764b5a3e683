package com.prirara.lib.nads.adapter.mediation;

/**
 * Name and version of the mediation layer, handed to the Facebook SDK by its adapters.
 */
public final class MediationInfo {

    public static String name;

    public static String version;

    private MediationInfo() {
    }
}
