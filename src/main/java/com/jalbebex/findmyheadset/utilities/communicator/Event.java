package com.jalbebex.findmyheadset.utilities.communicator;

import java.io.Serializable;

/**
 * <p>
 * This interface defines common event abstract.
 * </p>
 * 
 * <p>
 * An {@link Event} is one time notification that something has happened. Multiple objects can register for a specific events.
 * </p>
 */
public interface Event extends Serializable {
    /**
     * Serializable so an event can travel as one object between components.
     */
    String getType();
}
