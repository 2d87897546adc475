/*
 * Stand-in for the IDE debugger's session: one per request, holding what was asked for. Its
 * profile bridge keeps the listener the project assigns and lets a change that the debugger
 * reports (run command, folder, arguments, environment) reach it.
 */
package org.netbeans.modules.cnd.debugger.common2.debugger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import org.netbeans.modules.cnd.debugger.common2.debugger.debugtarget.DebugTarget;

public final class NativeSession {

    private final String action;
    private final DebugTarget target;
    private final ProfileBridge profileBridge = new ProfileBridge();
    private final CoreSession coreSession = new CoreSession();

    NativeSession(String action, DebugTarget target) {
        this.action = action;
        this.target = target;
    }

    public String getAction() {
        return action;
    }

    public String getEngine() {
        return target.getEngine() == null ? null : target.getEngine().getDebuggerID();
    }

    public String getTarget() {
        return target.getExecutable();
    }

    public String getArguments() {
        return target.getUnparsedArgs();
    }

    public String getRunDir() {
        return target.getRunDir();
    }

    public long getPid() {
        return target.getPid();
    }

    public String getCorefile() {
        return target.getCorefile();
    }

    public String getSessionHost() {
        return target.getHostName();
    }

    public CoreSession coreSession() {
        return coreSession;
    }

    public ProfileBridge profileBridge() {
        return profileBridge;
    }

    @Override
    public String toString() {
        return "debugger: " + action + " engine=" + getEngine() + " executable=" + getTarget() // NOI18N
                + " arguments=" + getArguments() + " rundir=" + getRunDir() + " pid=" + getPid() // NOI18N
                + " corefile=" + getCorefile() + " host=" + getSessionHost(); // NOI18N
    }

    public final class CoreSession {

        public <T> T lookupFirst(String path, Class<T> type) {
            return type == NativeDebuggerInfo.class ? type.cast(new NativeDebuggerInfo(getCorefile())) : null;
        }
    }

    public final class ProfileBridge {

        private PropertyChangeListener listener;

        public void assignChangeListener(PropertyChangeListener listener) {
            this.listener = listener;
        }

        /** What the debugger does when its user changes an option of the session. */
        public void firePropertyChange(String name, Object oldValue, Object newValue) {
            if (listener != null) {
                listener.propertyChange(new PropertyChangeEvent(NativeSession.this, name, oldValue, newValue));
            }
        }
    }
}
