/*
 * Builds the shop-with-points service request, which carries only the profile id.
 */
package com.obrito.plugin;

public class ShopWithPointsRequests {
    public static ServiceRequest newShopWithPointsRequest() {
        ServiceRequest request = new ServiceRequest("shop_with_points");
        request.enableProfileId();
        return request;
    }
}
