/*
 * Two static factories build service requests, one named account_fetch and one named
 * fetch_snapshot; each enables the profile id on its request before returning it.
 */
package com.obrito.plugin;

/**
 * Builds the service requests for fetching account data.
 */
public class FetchRequests {

    public static ServiceRequest accountFetchRequest() {
        ServiceRequest accountFetch = new ServiceRequest("account_fetch");
        accountFetch.enableProfileId();
        return accountFetch;
    }

    public static ServiceRequest fetchSnapshotRequest() {
        ServiceRequest request = new ServiceRequest("fetch_snapshot");
        request.enableProfileId();
        return request;
    }

}
