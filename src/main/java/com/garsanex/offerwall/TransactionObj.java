package com.garsanex.offerwall;

import java.io.Serializable;

/**
 * Transaction object to be populated from offer list.     
 */

public final class TransactionObj implements Serializable {
    private static final long serialVersionUID = 1L;
    public String transactionId = "";
    public String gameId = "";
    /**
     * Parsed from a JSON number or a numeric string. A missing money field fails the whole
     * response.
     */
    public int money;
}
