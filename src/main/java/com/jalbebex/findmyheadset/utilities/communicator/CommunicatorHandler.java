package com.jalbebex.findmyheadset.utilities.communicator;

/**
 * This interface defines common communication abstract.
 * <p>
 * The interface handles init of {@link CommunicatorHandler} instance
 * with it's parent {@link Communicator} where happens mostly 
 * composition with "observer" pattern. Communicator propagates 
 * methods onResume/onPause to its handlers and also basic commands 
 * setup in {@link #addParentCommunicator(Communicator)} method
 * for parent control.
 * </p>
 */
public interface CommunicatorHandler {

    /**
     * Responsible to tell to {@link Communicator} appropriate object
     * if we need to handle origin sender parameter.
     * 
     * @param origin Sender who sent the object
     * @return true if I know how to handle "origin" sender
     */
    boolean isHandling(String origin);

    /**
     * Strict do not implement platform based logic.
     * 
     * Always engage only plugin logic such as {@link NativeBluetoothCommunicatorHandler}
     * or {@link JalbebexBluetoothCommunicatorHandler} instead.
     * 
     * Performs simple switch logic which compares argument to supported types
     * often types of {@link Response} or {@link Event}. Logic is propagated
     * for execution to plugins by their "super".
     * 
     * @param arg Provides response or event object
     */
    void startHandler(Object arg);

    /**
     * Initializes parent-child relation for sending commands to its parent's
     * methods such as request or registerEventListener etc.
     * 
     * @param communicator Parent object
     */
    void addParentCommunicator(Communicator communicator);
    
    /**
     * Called by the parent Communicator when it resumes or pauses; see the interface comment.
     */
    void onResume();
    
    void onPause();
}
