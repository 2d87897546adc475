/*
 * Derives source root directories for a binary from the absolute paths of its compilation units.
 * Each path is split on the host's separator and inserted into PathTree, a prefix tree keyed by
 * path element. getRoots then walks from each top-level element down to a directory that directly
 * holds a file, or to where branches are chosen by getShortestValidPath. Roots that do not exist
 * on the binary's host are dropped, and the rest become file URIs carrying the host. The same
 * DBXTOOL and binary-type guard as the other providers returns an empty list early.
 */
package com.oracle.tools.ide.projectless.impl.binary;

import com.oracle.tools.ide.projectless.impl.codemodel.CodeModelProject;
import com.oracle.tools.ide.projectless.spi.sources.SourceRootsProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.netbeans.modules.cnd.api.remote.RemoteFileUtil;
import org.netbeans.modules.cnd.dwarfdump.source.SourceFile;
import org.netbeans.modules.cnd.utils.ComponentType;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.remote.spi.FileSystemProvider;
import org.openide.util.Exceptions;

public final class DwarfBasedSourceRootsProvider implements SourceRootsProvider {

    public DwarfBasedSourceRootsProvider() {
    }

    public Collection<URI> getSourceRoots(URI binary) {
        List<URI> result = new LinkedList<URI>();
        if (ComponentType.getComponent() == ComponentType.DBXTOOL && ! CodeModelProject.CODE_ASSISTANCE_ENABLED) {
            return result;
        }
        if (!(BinaryUtils.isExecutable(binary) || BinaryUtils.isDynamicLibrary(binary))) {
            return result;
        }
        List<SourceFile> cus = DwarfInfoCache.getDefault().getCompilationUnits(binary);
        if (cus != null) {
            final ExecutionEnvironment env = RemoteUtils.getExecutionEnvironment(binary);
            // The separator comes from the binary's environment, so paths from a remote host split
            // on that host's separator, not the local one.
            PathTree trie = new PathTree(FileSystemProvider.getFileSeparatorChar(env));
            for (SourceFile sourceFile : cus) {
                trie.add(sourceFile.getSourceFileAbsolutePath());
            }
            final String host = RemoteUtils.getHostInfo(env);
            for (String path : trie.getRoots()) {
                // Existence is checked through env, meaning on the binary's own host.
                if (RemoteFileUtil.fileExists(path, env)) {
                    try {
                        result.add(new URI("file", host, path, null, null));
                    } catch (URISyntaxException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The root node holds an empty element and is never emitted. toPath puts the separator before
     * every element, so each result is an absolute path.
     */
    private static final class PathTree {

        private final TreeNode root = new TreeNode("");
        private final String separator;

        public PathTree(char separatorChar) {
            separator = String.valueOf(separatorChar);
        }

        public void add(String path) {
            // the separator is a literal, not a regular expression
            String[] pathElements = path.split(Pattern.quote(separator));
            addNodes(root, pathElements, 0);
        }

        /**
         * Empty elements from a leading or doubled separator are skipped without making a node.
         * For example, "/a//b.c" splits into "", "a", "", "b.c", which adds only a then b.c.
         * Existing children are reused, so shared prefixes share one node.
         */
        private void addNodes(TreeNode node, String[] pathElements, int pathIndex) {
            if (pathIndex >= pathElements.length) {
                return;
            }
            String value = pathElements[pathIndex];
            if (value.isEmpty()) {
                addNodes(node, pathElements, pathIndex + 1);
            } else {
                if (!node.hasChild(value)) {
                    TreeNode child = new TreeNode(value);
                    node.addChild(child);
                }
                addNodes(node.getChild(value), pathElements, pathIndex + 1);
            }
        }

        /**
         * Chooses the shortest child path that has more than one node. A tie at that length gives
         * an empty list. Sizes [3,2,2] set the best to 3, then to 2, then count 2, so the result
         * is empty. Sizes [1,3] skip the 1, since a one-node path never qualifies, and return the
         * 3-node path. With no candidates, count stays 1 and the empty list is returned.
         */
        private List<TreeNode> getShortestValidPath(List<List<TreeNode>> childPaths) {
            List<TreeNode> result = Collections.EMPTY_LIST;
            int size = Integer.MAX_VALUE;
            int count = 1;
            for (List<TreeNode> path : childPaths) {
                int s = path.size();
                if (s > 1 && s < size) {
                    size = s;
                    result = path;
                    count = 1;
                } else if (s == size) {
                    count++;
                }
            }
            return count == 1 ? result : Collections.EMPTY_LIST;
        }

        /**
         * Returns the node followed by its descent. The walk stops at any node with a leaf child,
         * meaning a directory that directly holds a file. For /u/p/src/a.c and /u/p/src/b.c, u and
         * p each have one child and src has leaf children, giving [u,p,src] and the root /u/p/src.
         * With several children, getShortestValidPath picks one branch or none.
         */
        private List<TreeNode> getRoot(TreeNode node) {
            List<TreeNode> result = new LinkedList<TreeNode>();
            result.add(node);
            if (!node.hasTerminalChild()) {
                List<List<TreeNode>> childPaths = new LinkedList<List<TreeNode>>();
                for (TreeNode child : node.getChildren()) {
                    childPaths.add(getRoot(child));
                }
                if (childPaths.size() == 1) {
                    result.addAll(childPaths.get(0));
                } else {
                    result.addAll(getShortestValidPath(childPaths));
                }
            }
            return result;
        }

        private String toPath(List<TreeNode> pathElements) {
            StringBuilder sb = new StringBuilder();
            for (TreeNode node : pathElements) {
                sb.append(separator).append(node.getPathElement());
            }
            return sb.toString();
        }

        /**
         * One root is produced per top-level element. Their order follows HashMap iteration and is
         * unspecified.
         */
        public Collection<String> getRoots() {
            List<String> result = new LinkedList<String>();
            for (TreeNode node : root.getChildren()) {
                result.add(toPath(getRoot(node)));
            }
            return result;
        }
    }

    /**
     * A node with no children is the last element of some added path. hasTerminalChild relies on
     * this to spot files.
     */
    private static final class TreeNode {

        private final String pathElement;
        private final Map<String, TreeNode /*direct children*/> children = new HashMap<String, TreeNode>();

        public TreeNode(String pathElement) {
            this.pathElement = pathElement;
        }

        public void addChild(TreeNode node) {
            // Putting a child with an existing element would replace that subtree, which is why
            // addNodes checks hasChild first.
            children.put(node.pathElement, node);
        }

        public boolean hasChild(String pathElement) {
            return children.containsKey(pathElement);
        }

        public TreeNode getChild(String pathElement) {
            return children.get(pathElement);
        }

        public Collection<TreeNode> getChildren() {
            return children.values();
        }

        public boolean hasTerminalChild() {
            for (TreeNode child : getChildren()) {
                if (child.children.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        public String getPathElement() {
            return pathElement;
        }
    }
}
