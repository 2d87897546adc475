package com.oracle.tools.ide.projectless.spi;

import com.oracle.tools.ide.projectless.api.Artifact;
import com.oracle.tools.ide.projectless.api.Configuration;
import com.oracle.tools.ide.projectless.api.Executor;

import java.net.URI;
import java.util.Collection;

import org.openide.util.Lookup;
import org.openide.util.lookup.InstanceContent;

/**
 * An object to provide additional content to the {@code Target} {@code Lookup} instance.
 * The implementers provide the content on demand.
 *
 */
public interface TargetLookupContentProvider {
    
    /**
     * Provide additional content to be used in the {@code Target} {@code Lookup}
     * instance before any default content.
     * 
     * @param targetURI {@link URI} of the target which {@code Lookup} is requesting the content.
     * @param instanceContent Content of the target.
     * @param targetLookup {@link Lookup} instance for unknown purposes yet.
     * @return A {@link Collection} of objects to be placed in the {@code Lookup}
     *  prior to default objects. Those objects act as default objects in {code Lookup}.
     */
    public Collection<Object> getBeforeExtraObjects(URI targetURI, InstanceContent instanceContent, Lookup targetLookup);
    
    /**
     * Provide {@link Artifact}s that can be consumed by the builder.
     * 
     * @param targetURI {@link URI} of the target which {@code Lookup} is requesting the content.
     * @return A {@link Collection} of {@link Artifact}s to use for the target.
     * No extra configuration must be required to provide {@code Artifact}s.
     * Once set, the {@code Artifact}s must be usable by the builder directly.
     */
    public Collection<Artifact> getArtifacts(URI targetURI);
    
    /**
     * Provide {@link Configuration}s that can be shown in the customizer to the user.
     * 
     * @param targetURI {@link URI} of the target which {@code Lookup} is requesting the content.
     * @param targetLookup {@link Lookup} instance for unknown purposes yet.
     * @see #getArtifacts(URI) 
     */
    public Collection<Configuration> getConfigurations(URI targetURI, Lookup targetLookup);
    
    /**
     * Provide default {@link Executor}s to be used in for the target.
     * The {@link Executor}s can be even used in the customizer.
     * 
     * @param targetURI {@link URI} of the target which {@code Lookup} is requesting the content.
     * @param instanceContent Content of the target.
     * @param targetLookup {@link Lookup} instance for unknown purposes yet.
     */
    public Collection<Executor> getExecutors(URI targetURI, InstanceContent instanceContent, Lookup targetLookup);
    
    /**
     * Provide additional content to be used in the {@code Target} {@code Lookup} instance
     * after the default content. This way, all the objects been added here act as fallback
     * objects to what the default content provides.
     * 
     * @param targetURI {@link URI} of the target which {@code Lookup} is requesting the content.
     * @param instanceContent Content of the target.
     * @param targetLookup {@link Lookup} instance for unknown purposes yet
     * @return A {@link Collection} of objects to be placed in the {@code Lookup}
     *  after the default objects.
     */
    public Collection<Object> getAfterExtraObjects(URI targetURI, InstanceContent instanceContent, Lookup targetLookup);
    
}
