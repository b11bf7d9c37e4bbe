package com.jalbebex.findmyheadset.utilities.communicator;

import java.io.Serializable;

/**
 * <p>
 * This interface defines common response abstract.
 * </p>
 * 
 * <p>
 * A {@link Response} is a response to a {@link Request}.
 * </p>
 */
public interface Response extends Serializable {
    /**
     * Name under which a response object is carried.
     */
    public static final String RESPONSE_EXTRA = "responseExtra";

    int getResponseId();
    
    /**
     * A response id equals the id of the request it answers.
     */
    public void setResponseId(int requestId);
    
    String getResponseType();
}
