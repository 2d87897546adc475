/*
 * Adds a "Launchers" category to a target's configuration UI. ConfigurationHelper builds the UI
 * and takes the category from createCategory, which hands the target URI to
 * LauncherOptionsCategoryUI. That category's constructor resolves the target's file name through
 * TargetManager and TargetUtils and passes the matching file object to
 * LaunchersRegistryFactory.getInstance. The category itself shows one read-write property built
 * from the "launcher.configuration" constant, placed at position 1000.
 */
package com.oracle.tools.ide.projectless.impl.launchers;

import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.api.ui.CategoryUI;
import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.api.ui.PropertyUI;
import com.oracle.tools.ide.projectless.utils.ConfigurationHelper;
import com.oracle.tools.ide.projectless.utils.TargetUtils;
import com.oracle.tools.ide.projectless.utils.ui.CategoryUIHelper;
import com.oracle.tools.ide.projectless.utils.ui.properties.PropertyUIFactory;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;

import org.netbeans.modules.cnd.makeproject.api.launchers.LaunchersRegistryFactory;
import org.netbeans.modules.cnd.utils.cache.CndFileUtils;

public class LauncherConfiguration extends ConfigurationHelper {

    private final URI targetUri;

    public LauncherConfiguration(URI targetUri) {
        this.targetUri = targetUri;
    }

    /**
     * Redeclaring the protected method in this package lets LauncherConfigurationUIFactoryImpl,
     * which sits in the same package, call it. The UI itself still comes from ConfigurationHelper.
     */
    @Override
    protected ItemConfigurationUI getUI() {
        return super.getUI();
    }

    protected CategoryUI createCategory() {
        return new LauncherOptionsCategoryUI(targetUri);
    }
    private static final String LAUNCHER_OPTIONS_STORAGE_FILE = "launcher.configuration"; // NOI18N
    private static class LauncherOptionsCategoryUI extends CategoryUIHelper {

        /**
         * Resolving the file runs as soon as the category is created, so a target URI that
         * TargetManager cannot resolve shows up here and not when the property is first shown.
         */
        public LauncherOptionsCategoryUI(URI targetUri) {
            String fileName = TargetUtils.getFileName(TargetManager.getTarget(targetUri));
            LaunchersRegistryFactory.getInstance(CndFileUtils.toFileObject(fileName));
            
        }

        protected Collection<? extends PropertyUI> createProperties() {
            // A single property, passed the storage constant as both its second and third argument
            // and null as its last.
            return Arrays.asList(
                PropertyUIFactory.createSimpleReadWriteUI(
                    10, 
                    LAUNCHER_OPTIONS_STORAGE_FILE, 
                    LAUNCHER_OPTIONS_STORAGE_FILE, 
                    null));
        }

        /**
         * Fixed ordering key for the category among the other configuration categories.
         */
        public int getPosition() {
            return 1000;
        }

        public String getDisplayName() {
            return "Launchers"; // NOI18N
        }
    }    
}
