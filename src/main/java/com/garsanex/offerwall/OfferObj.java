/*
 * Plain serializable holder for one offer as parsed by OfferList, with string fields defaulting to
 * "" when the server omits the optional ones.
 */
package com.garsanex.offerwall;

import java.io.Serializable;

/**
 * Offer object to be populated from offer list.     
 */

public final class OfferObj implements Serializable {
    private static final long serialVersionUID = 1L;
    public String cost = "";
    public String name = "";
    public String description = "";
    public String iconURL = "";
    public String appURL = "";
    public String terms = "";
    public String windowTitle = "";
    public String buttonText = "";
    public int amount;
    public int maxTimesToDisplay;
}
