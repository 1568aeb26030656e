// Stand-in for the Google Play in-app billing helper: the purchases the Play account owns, by product id.
package com.quanedex.cod.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private Map<String, Purchase> purchaseMap;

    Inventory(Map<String, Purchase> owned) {
        purchaseMap = new LinkedHashMap<String, Purchase>(owned);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchaseMap.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
