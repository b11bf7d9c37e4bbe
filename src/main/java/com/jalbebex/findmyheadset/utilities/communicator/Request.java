package com.jalbebex.findmyheadset.utilities.communicator;

import java.io.Serializable;

/**
 * <p>
 * This interface defines common request abstract.
 * </p>
 * 
 * <p>
 * A {@link Request} is an ongoing request for information. A {@link Request} is not necessarily responded to. Only one object can be responsible for handling a request. One object may handle multiple {@link Request}s.
 * </p>
 */
public interface Request extends Serializable {
    /**
     * Name under which a request object is carried.
     */
    public static final String REQUEST_EXTRA = "requestExtra";

    String getRequestTargetServiceAction();

    String getRequestType();
    
    int getRequestId();
}
