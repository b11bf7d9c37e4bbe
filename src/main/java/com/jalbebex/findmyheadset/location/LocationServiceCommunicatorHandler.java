package com.jalbebex.findmyheadset.location;

import android.util.Log;

import com.jalbebex.findmyheadset.location.request.GetLocationRequest;
import com.jalbebex.findmyheadset.location.response.GetLocationResponse;
import com.jalbebex.findmyheadset.utilities.communicator.Communicator;
import com.jalbebex.findmyheadset.utilities.communicator.CommunicatorHandler;
import com.jalbebex.findmyheadset.utilities.communicator.Response;

/**
 * Communication handler which must be implemented in every class which wants to send requests to
 * the Location Service and handle its responses.
 *
 */
public abstract class LocationServiceCommunicatorHandler implements CommunicatorHandler {
	/**
	 * Subclasses only override onLocationResponse, onResume and onPause; the routing methods are
	 * final.
	 */
	private static final String TAG = "LocationServiceCommunicatorHandler";

	Communicator mCommunicator;

	@Override
	public final boolean isHandling(String origin) {
		// Matches the origin "Location" in any letter case; a null origin throws
		// NullPointerException.
		return origin.equalsIgnoreCase(LocationService.SERVICE_NAME);
	}
	
	@Override
	public final void startHandler(Object arg) {
		// Anything that is not a Response with the location response type is ignored without
		// logging.
		if (arg instanceof Response
				&& GetLocationResponse.RESPONSE_TYPE
						.equalsIgnoreCase(((Response) arg).getResponseType())) {
			// TODO: find better decision than instanceof
			onLocationResponse((GetLocationResponse) arg);
		}
	}
	
	@Override
	public final void addParentCommunicator(Communicator pCommunicator) {
		// Must run before getLocationRequest, which calls the communicator without a null check.
		mCommunicator = pCommunicator;
	}	
	
	@Override
	public void onResume() {
	}
	
	@Override
	public void onPause() {
	}
	
	/**
	 * Sends a request for the current location.
	 * 
	 * @return id of the request 
	 */
	public final int getLocationRequest() {
		GetLocationRequest getLocationRequest = new GetLocationRequest();
		mCommunicator.request(getLocationRequest);
		// The caller keeps this id to match the response, whose getResponseId carries the request
		// id.
		return getLocationRequest.getRequestId();
	}
	
	/**
	 * Called when a location response comes. If it isn't overridden, it only logs. 
	 */
	public void onLocationResponse(GetLocationResponse locationResponse) {
		Log.i(TAG, "GetLocationResponse received, but method not overridden");
	}
}
