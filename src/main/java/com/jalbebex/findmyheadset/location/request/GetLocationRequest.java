/*
 * Describes a location request to the communicator by its target service action and request type,
 * and tags it with a random id so the caller can match the response.
 */
package com.jalbebex.findmyheadset.location.request;

import com.jalbebex.findmyheadset.utilities.communicator.Request;

public class GetLocationRequest implements Request {
    public static final String SERVICE_TARGET_ACTION = "com.jalbebex.location.LOCATION_SERVICE_REQUEST";
    public static final String REQUEST_TYPE = "getLocationRequest";
    
    private final int mRequestId;
    
    public GetLocationRequest() {
    	// Math.random() lies in [0, 1), so the id ranges from 0 to Integer.MAX_VALUE - 1 and is
    	// never negative; ids are random, so two requests can share one.
    	mRequestId = (int)(Math.random() * Integer.MAX_VALUE);
	}
    /* (non-Javadoc)
     * @see com.jalbebex.findmyheadset.utilities.communicator.Request#getRequestTargetServiceAction()
     */
    @Override
    public String getRequestTargetServiceAction() {
        return SERVICE_TARGET_ACTION;
    }
    /* (non-Javadoc)
     * @see com.jalbebex.findmyheadset.utilities.communicator.Request#getRequestType()
     */
    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
    /* (non-Javadoc)
     * @see com.jalbebex.findmyheadset.utilities.communicator.Request#getRequestId()
     */
    @Override
    public int getRequestId() {
    	return mRequestId;
    }
}
