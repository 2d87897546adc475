package com.oracle.tools.ide.projectless.debug.api;

import com.oracle.tools.ide.projectless.api.Executor;

/**
 * Debug operations layered on an executor; each before/after event passes the executor and its
 * configuration as the Object value.
 */
public interface DebugExecutor extends Executor{
    /**
     * Event identifier dispatched when step into is executed; executor and its configration passed as an Object value.
     */
    public static final String BEFORE_STEPINTO_EVENT = "before_stepinto";    // NOI18N
    /**
     * Event identifier dispatched when step into is finished; executor and its configration passed as an Object value.
     */
    public static final String AFTER_STEPINTO_EVENT = "afer_stepinto";      // NOI18N
    /**
     * Event identifier dispatched before debugger is executed; executor and its configration passed as an Object value.
     * This event is sent reliably each time debugger is executed. Additional beforeDebug/afterDebug event may
     * be sent by underlying debugger implementation; that event is not reliable because it does not come from the debug
     * method, but rather than information from the debugging engine.
     */
    public static final String BEFORE_DEBUG_EVENT = "before_debug";          // NOI18N
    /**
     * Event identifier dispatched after debugger execution since debugger is launched; executor and its configration passed 
     * as an Object value. The event comes from the debugging engine.
     */
    public static final String AFTER_DEBUG_EVENT = "afer_debug";  
    /**
     * Event identifier dispatched before debugger attach is executed; executor and its configration passed as an Object value.
     * This event is sent reliably each time debugger is about to attach to the remote target.
     */
    public static final String BEFORE_ATTACH_EVENT = "before_attach";          // NOI18N
    /**
     * Event identifier dispatched after debugger attach is executed; executor and its configration passed as an Object value.
     */
    public static final String AFTER_ATTACH_EVENT = "afer_attach";
    /**
     * Event identifier dispatched before a command is executed; executor and its configration passed as an Object value.
     */
    public static final String BEFORE_EXECUTE_EVENT = "before_execute";          // NOI18N
    /**
     * Event identifier dispatched after a command is executed; executor and its configration passed as an Object value.
     */
    public static final String AFTER_EXECUTE_EVENT = "afer_execute";
    
    /**
     * Define step into action within client code.
     */
    public void stepInto();
    
    /**
     * Launch the debugger on local target.
     * @param blocking if set to true then operation is executed in current thread
     */
    public void debug(boolean blocking);
    
    /**
     * Attach the debugger to active remote target. This operation is executed in non-blocking manner. 
     */
    public void attach();
    
    /**
     * Attach the debugger to active remote target.
     * @param blocking if set to true then operation is executed in current thread
     */
    public void attach(boolean blocking);
    
    /**
     * Execute provided command.
     */
    public void execute(String command);
}
