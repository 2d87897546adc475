/*
 * Stand-in for the IDE's Output window: each output tab writes its lines to the standard output,
 * prefixed with the tab's name, and, with a display, shows them in a window under a toolbar of the
 * tab's actions. Registered before the terminal's provider, as the IDE's own Output window is, so
 * it is the default IOProvider.
 */
package host;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputListener;
import org.openide.windows.OutputWriter;

public final class HostOutput extends IOProvider {

    @Override
    public InputOutput getIO(String name, boolean newIO) {
        // newIO is ignored: every call makes a new tab, where the IDE reuses an open tab of that
        // name when newIO is false.
        return new Tab(name, new Action[0]);
    }

    @Override
    public InputOutput getIO(String name, Action[] actions) {
        return new Tab(name, actions);
    }

    @Override
    public OutputWriter getStdOut() {
        return new TabWriter("output", null); // NOI18N
    }

    private static final class TabWriter extends OutputWriter {

        TabWriter(final String name, final JTextArea view) {
            super(new Writer() {
                private final StringBuilder line = new StringBuilder();

                @Override
                public synchronized void write(char[] chars, int offset, int length) {
                    for (int i = offset; i < offset + length; i++) {
                        if (chars[i] == '\n') {
                            System.out.println("[" + name + "] " + line); // NOI18N
                            if (view != null) {
                                final String text = line + "\n"; // NOI18N
                                SwingUtilities.invokeLater(() -> view.append(text));
                            }
                            line.setLength(0);
                        } else {
                            line.append(chars[i]);
                        }
                    }
                }

                @Override
                public void flush() {
                    System.out.flush();
                }

                @Override
                public synchronized void close() {
                    if (line.length() > 0) {
                        write(new char[]{'\n'}, 0, 1);
                    }
                }
            });
        }

        @Override
        public void println(String text, OutputListener listener) throws IOException {
            // The listener is dropped, so these lines get no hyperlinks.
            println(text);
        }

        /**
         * Earlier text stays in place, where the IDE clears the tab.
         */
        @Override
        public void reset() throws IOException {
        }
    }

    private static final class Tab implements InputOutput {

        private final OutputWriter out;
        private volatile boolean closed;

        Tab(final String name, final Action[] actions) {
            final JTextArea view = GraphicsEnvironment.isHeadless() ? null : new JTextArea(20, 60);
            out = new TabWriter(name, view);
            if (view != null) {
                SwingUtilities.invokeLater(() -> {
                    JFrame frame = new JFrame(name);
                    JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
                    for (Action action : actions) {
                        toolbar.add(action).setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
                    }
                    frame.getContentPane().add(toolbar, BorderLayout.WEST);
                    frame.getContentPane().add(new JScrollPane(view), BorderLayout.CENTER);
                    frame.pack();
                    frame.setVisible(true);
                });
            }
        }

        @Override
        public OutputWriter getOut() {
            return out;
        }

        @Override
        public OutputWriter getErr() {
            // Errors share the output writer, so they are not set apart as in the IDE's Output
            // window.
            return out;
        }

        @Override
        public Reader getIn() {
            return new StringReader(""); // NOI18N
        }

        @Override
        public Reader flushReader() {
            return getIn();
        }

        @Override
        public void closeInputOutput() {
            closed = true;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public void select() {
        }

        @Override
        public void setOutputVisible(boolean value) {
        }

        @Override
        public void setErrVisible(boolean value) {
        }

        @Override
        public void setInputVisible(boolean value) {
        }

        @Override
        public void setErrSeparated(boolean value) {
        }

        @Override
        public boolean isErrSeparated() {
            return false;
        }

        @Override
        public void setFocusTaken(boolean value) {
        }

        @Override
        public boolean isFocusTaken() {
            return false;
        }
    }
}
