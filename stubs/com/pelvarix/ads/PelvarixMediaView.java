/*
 * Stand-in for the Pelvarix ad SDK's media view (com.pelvarix.ads), written for this project: the
 * media area of a native ad, shown like the Vpon stand-in's VponMediaView it mirrors.
 */
package com.pelvarix.ads;

import android.content.Context;

import com.vpon.ads.VponMediaView;

public class PelvarixMediaView extends VponMediaView {

    public PelvarixMediaView(Context context) {
        super(context);
    }
}
