/*
 * Builds the two service requests for paperless statement enrollment: one sets the chosen delivery
 * type's API value and one reads the current enrollment. Both include the profile id.
 */
package com.obrito.plugin;

public class StatementRequests {
    public static ServiceRequest setEnrollment(StatementDeliveryType enrollment){
        ServiceRequest request = new ServiceRequest("ebills_enrollment_set");
        request.enableProfileId();
        // The value comes from the delivery type's getApiValue and is sent under enrollment_type.
        request.addStringField("enrollment_type", enrollment.getApiValue());
        return request;
    }

    public static ServiceRequest getEnrollment(){
        ServiceRequest request = new ServiceRequest("ebills_enrollment_get");
        request.enableProfileId();
        return request;
    }
}
