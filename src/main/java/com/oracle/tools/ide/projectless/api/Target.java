package com.oracle.tools.ide.projectless.api;

import java.net.URI;

import javax.swing.event.ChangeListener;

import org.openide.util.Lookup;

/*
 * Interface that represents ALL kinds of targets (such as local, remote linux, remote windows, remote ios, etc. )
 */
public interface Target extends Lookup.Provider {
    // returns target identity
    URI getTargetIdentity();

    /**
     * Shown to users; the fallback unknown target returns a localized placeholder here.
     */
    String getDisplayName();

    void addChangeListener(ChangeListener l);
}
