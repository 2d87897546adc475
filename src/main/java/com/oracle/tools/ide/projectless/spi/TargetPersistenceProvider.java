package com.oracle.tools.ide.projectless.spi;

import com.oracle.tools.ide.projectless.api.Target;

import java.net.URI;
import java.util.List;

/**
 * Responsible for saving and reading the {@link Target}s content from an external provider.
 * 
 */
public interface TargetPersistenceProvider {
    
    /**
     * Lists the URIs of all targets this provider has stored.
     */
    public List<URI> getTargetsList();
    
    /**
     * Returns the object that reads the target identified by this URI.
     */
    public TargetLoader getLoader(URI targetURI);
    public TargetSaver getSaver(URI targetURI);
    
    public interface TargetLoader {        
        
        /**
         * Load the {@code Target} from some persistence provider.
         * 
         * @return {@code Target} loaded or {@code null} if the target couldn't
         * be loaded from the current implementation of the {@link TargetPersistenceProvider}. 
         */
        public Target loadTarget();
    }
    
    /**
     * Writes a target to, or removes it from, this provider's storage.
     */
    public interface TargetSaver {        
        
        /**
         * Save the {@code Target} to some persistence provider.
         * 
         * @param target {@code Target} to be saved to persistence.
         * 
         * @return {@code true} when the {@code Target} has been succesfully
         * saved, {@code false} otherwise.
         */
        public boolean saveTarget(Target target);
        
        /**
         * Forget the {@code Target} from this persitence provider. The content stored
         * in this provider for this {@code Target} will be removed.
         * 
         * @param target {@code Target} to be removed from the persitence provider.
         * 
         * @return {@code true} if it was possible to forget the target, {@code false} otherwise.
         */
        public boolean forgetTarget(Target target);
    }    
}
