/*
 * Stand-in for the IDE debugger's SPI behind its Attach dialog.
 */
package org.netbeans.modules.cnd.debugger.common2.debugger.spi;

import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineType;

public interface UserAttachAction {

    void attach(String hostName, String pid, EngineType engineType, String filter);
}
