package com.lanrivel.ads;

import java.util.ArrayList;

/**
 * One ad as the Lanrivel server describes it (written for the build: the class was missing).
 * A new instance is the empty ad that LanrivelLayout keeps until a load succeeds.
 */
public class AdsData {
    public ArrayList<AdAction> actions = new ArrayList<AdAction>();
    public String format = "";
    public String html = "";
    public String platform = "";
    public long modified;
    public int refreshSeconds = 60;
}
