/*
 * Logical view of a target project. createLogicalView makes a DefaultTargetRootNode and routes the
 * target's change events to it. findPath maps a file, or a data object's primary file, to its node
 * under a given root. It first skips leading path segments until one is the name of a direct child
 * of the root. From there it walks down one segment per level, matching node display names.
 */
package com.oracle.tools.ide.projectless.impl.project;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

class DefaultTargetProjectLogicalView implements LogicalViewProvider {

    private final TargetProject project;
    private DefaultTargetRootNode targetRootNode;

    public DefaultTargetProjectLogicalView(TargetProject project) {
        this.project = project;
    }
    
    @Override
    public Node createLogicalView() {
        // Each call creates a new root node; the first one adds the listener. It reads the field
        // when an event arrives, so changes always reach the most recently created node, once.
        boolean first = targetRootNode == null;
        targetRootNode = new DefaultTargetRootNode(project);
        if (first) {
            project.getTarget().addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    targetRootNode.stateChanged(e);
                }
            });
        }
        return targetRootNode;
    }

    @Override
    public Node findPath(Node root, Object target) {
        if (target instanceof DataObject) {
            target = ((DataObject) target).getPrimaryFile();
        }
        if (!(target instanceof FileObject)) {
            return null;
        }

        FileObject fo = (FileObject) target;

        // Example: "/home/u/src/a.c" splits into "", "home", "u", "src" and "a.c". If the root has
        // a child named "src", the loop stops at index 3, and findNode looks for "src" and then
        // for "a.c" under it.
        String[] path = fo.getPath().split("/"); // NOI18N

        int index = 0;

        while (index < path.length) {
            // Children.findChild matches node names, while findNode below matches display names.
            if (root.getChildren().findChild(path[index]) != null) {
                break;
            } else {
                index++;
            }
        }

        // Null when no segment names a child of the root.
        return index < path.length ? findNode(path, index, root.getChildren()) : null;
    }

    private Node findChildByDisplayName(Children roots, String name) {
        // Asks for the full child list, so lazily created children are computed before matching.
        for (Node node : roots.getNodes(true)) {
            if (node.getDisplayName().equals(name)) {
                return node;
            }
        }

        return null;
    }

    /**
     * Returns the node for the last segment. It returns null as soon as one segment has no child
     * with that display name.
     */
    private Node findNode(String[] path, int index, Children roots) {
        Node child = findChildByDisplayName(roots, path[index]);

        if (child != null) {
            if (index == path.length - 1) {
                return child;
            }

            if (index + 1 < path.length) {
                return findNode(path, index + 1, child.getChildren());
            }
        }

        return null;
    }
}
