/*
 * Static builders for two statement calls: a list request filtered by product type, and a
 * single-statement request addressed by location. Both have the profile id enabled.
 */
package com.obrito.plugin;

public class RequestFactory {

    public static ServiceRequest createStatementListRequest(String productType) {
        ServiceRequest request = new ServiceRequest("statement_list");
        request.enableProfileId();
        request.addStringField("product_type", productType);
        return request;
    }

    public static ServiceRequest createStatementRequest(String location) {
        ServiceRequest request = new ServiceRequest("statement");
        request.enableProfileId();
        request.addStringField("location", location);
        return request;
    }

}
