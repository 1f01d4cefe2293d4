/*
 * Callback pair through which OfferList reports either the parsed offers and transactions or an
 * error message.
 */
package com.garsanex.offerwall;

import java.util.ArrayList;

public interface OfferListNotifier {
    void getOfferListResponse(ArrayList<OfferObj> offerObjList, ArrayList<TransactionObj> transactionsObjList);

    void getOfferListResponseFailed(String error);
}
