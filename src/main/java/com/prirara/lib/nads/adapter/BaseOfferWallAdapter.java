/*
 * Shared base type for offer wall adapters, adding nothing to AdAdapter.
 */
package com.prirara.lib.nads.adapter;

public abstract class BaseOfferWallAdapter extends AdAdapter {
}
