// Stand-in for the Amazon Appstore SDK (not obtainable): only the members this project calls.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
