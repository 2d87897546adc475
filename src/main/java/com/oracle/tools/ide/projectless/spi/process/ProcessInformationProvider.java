package com.oracle.tools.ide.projectless.spi.process;

import java.net.URI;

public interface ProcessInformationProvider {
    
    public ProcessInformation getProcessInformation(URI process);
    
    /**
     * @param deepSearch If {@code true} prefers retrieving exact data
     * over fast processing. 
     */
    public ProcessInformation getProcessInformation(URI process, boolean deepSearch);

    public static interface ProcessInformation {
        
        public int getPID();
        public URI getBinaryPath();
        
    }

}
