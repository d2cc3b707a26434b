/* Stand-in for the Adjust SDK's event (com.adjust.sdk): it holds what it is given. */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the event token, revenue with currency, order id and parameter maps exactly as given, with
 * no checks, unlike the Adjust SDK, which validates token and parameters.
 */
public class AdjustEvent {
    final String eventToken;
    Double revenue;
    String currency;
    String orderId;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    final Map<String, String> partnerParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }
}
