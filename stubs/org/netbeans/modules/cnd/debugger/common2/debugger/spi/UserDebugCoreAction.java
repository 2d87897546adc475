/*
 * Stand-in for the IDE debugger's SPI behind its Debug Core File dialog.
 */
package org.netbeans.modules.cnd.debugger.common2.debugger.spi;

import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineType;

public interface UserDebugCoreAction {

    void debugCore(String hostName, String corefile, String executable, EngineType engineType);
}
