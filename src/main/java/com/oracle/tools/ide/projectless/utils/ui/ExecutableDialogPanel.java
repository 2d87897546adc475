/*
 * Collects a host, an executable on that host, its arguments, its run directory and its
 * environment variables, and keeps those fields in step with remembered Binary entries from the
 * global history. Choosing a host rebuilds the executable list for that host. Choosing or typing
 * an executable starts background lookups (updateUI, validateExecutable) on a shared
 * RequestProcessor, and their results are applied back on the event thread. The
 * executionEnvironment field is the state all these lookups read, so a host change sets it before
 * the executable list is refilled. Errors appear in a label and disable the caller's action
 * button, and the public getters hand the entered values back to the caller.
 */
package com.oracle.tools.ide.projectless.utils.ui;

import com.oracle.tools.ide.projectless.utils.Binary;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;
import com.oracle.tools.ide.projectless.utils.history.GlobalHistoryManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;

import org.netbeans.modules.cnd.api.remote.RemoteFileUtil;
import org.netbeans.modules.cnd.api.remote.ServerList;
import org.netbeans.modules.cnd.api.remote.ServerRecord;
import org.netbeans.modules.cnd.api.remote.ui.RemoteFileChooserUtil;
import org.netbeans.modules.cnd.api.remote.ui.ServerListUI;
import org.netbeans.modules.cnd.utils.FileFilterFactory;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.HostInfo;
import org.netbeans.modules.nativeexecution.api.util.ConnectionManager;
import org.netbeans.modules.nativeexecution.api.util.HostInfoUtils;
import org.netbeans.modules.remote.spi.FileSystemProvider;
import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * The caller owns the action button. This panel only enables or disables it and reads the fields
 * back through the getters.
 */
public class ExecutableDialogPanel extends JPanel {
    /**
     * Enabled at setup when an executable is selected and by clearError. Disabled by every
     * setError call.
     */
    private final JButton actionButton;
    /**
     * Reentrancy guard for validateFields. It is true only while a document event is being
     * handled.
     */
    private boolean isValidating = false;
    /**
     * Attached to the text field inside the editable executable combo box, so every insert, remove
     * or attribute change runs validateFields.
     */
    private DocumentListener modifiedValidateDocumentListener = null;
    /**
     * The host that executables are resolved on. It is written on the event thread by initialize
     * and the host listener, and read by background tasks through getExecutionEnvironment.
     */
    private ExecutionEnvironment executionEnvironment;
    
    /**
     * One processor shared by updateUI and validateExecutable, so file lookups that may reach a
     * remote host stay off the event thread.
     */
    private static final RequestProcessor RP = new RequestProcessor();
    /**
     * Kept in a field so updateUI can detach it while it sets the selection in code. Otherwise
     * that selection would fire it and post another updateUI.
     */
    private ActionListener onChangeListener;

    /**
     * executableFO may be null. In that case the panel starts from the default environment and the
     * newest matching history entry.
     */
    public ExecutableDialogPanel(FileObject executableFO, JButton actionButton) {
        this.actionButton = actionButton;
        initialize(executableFO);
    }

    /**
     * Refills the executable combo box from history, in history order, with Binary entries whose
     * host equals the host info of the current environment. Null entries and entries that fail the
     * seen-set check are skipped. Returns the first entry added, or null when nothing matches the
     * host.
     */
    private Binary updateExecutables() {
        executableComboBox.removeAllItems();
        Binary last = null;
        Set<String> set = new HashSet<>();
        for (Binary binary : GlobalHistoryManager.getHistoryObject(Binary.class)) {
            if (binary != null) {
                if (RemoteUtils.getHostInfo(executionEnvironment).equals(binary.getHost())) {
                    if (!set.contains(binary.getPath())) {
                        executableComboBox.addItem(binary);
                        if (last == null) {
                            last = binary;
                        }
                        set.add(binary.toString());
                    }
                }
            }
        }
        return last;
    }


    /**
     * Builds the components, lists the servers, picks the starting environment and executable, and
     * then wires the listeners. The document listener is attached last, so the changes made
     * directly during setup do not trigger validation.
     */
    private void initialize(final FileObject executableFO) {
        initComponents();

        // Clears any items present before listing every ServerList record by display name.
        hostComboBox.removeAllItems();
        for (ServerRecord record : ServerList.getRecords()) {
            hostComboBox.addItem(record.getDisplayName());
        }

        if (executableFO == null) {
            executionEnvironment = RemoteUtils.getDefaultExecutionEnvironment();
            
            // The host combo's listener is not attached yet, so the setSelectedItem calls in this
            // branch only select a name. They do not reset the environment or refill the list.
            Binary last = updateExecutables();
            if (last != null) {
                // Trigger UI update
                hostComboBox.setSelectedItem(executionEnvironment.getDisplayName());
                updateUI(last.getPath());
            } else {
                // With no selection (for example, an empty record list) the default record's
                // display name is used instead.
                String selectedHost = hostComboBox.getSelectedItem() == null ? ServerList.getDefaultRecord().getDisplayName() : hostComboBox.getSelectedItem().toString();
                hostComboBox.setSelectedItem(selectedHost);
            }
        }
      
        // When the server list dialog returns true, the host list is rebuilt and the environment
        // picked in the dialog is selected. The host listener then resets executionEnvironment and
        // refills the executables.
        manageHostsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Out-parameter that the dialog fills with the chosen environment.
                final AtomicReference<ExecutionEnvironment> selectedEnv = new AtomicReference<>();
                if (ServerListUI.showServerListDialog(selectedEnv)) {
                    hostComboBox.removeAllItems();
                    for (ServerRecord record : ServerList.getRecords()) {
                        hostComboBox.addItem(record.getDisplayName());
                    }
                    hostComboBox.setSelectedItem(ServerList.get(selectedEnv.get()).getDisplayName());
                }
            }
        });

        // Passes the selection's text to updateUI, or "" when nothing is selected. Picking a
        // history entry this way fills in its arguments, directory and environment.
        onChangeListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String exec = executableComboBox.getSelectedItem() == null ? "" : executableComboBox.getSelectedItem().toString();
                updateUI(exec);
            }
        };
        executableComboBox.addActionListener(onChangeListener);
        // Finds the record whose display name equals the selection. The first match sets the
        // environment and refills the executables. With no match, such as a null selection while
        // items are removed, the environment stays as it was.
        hostComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                for (ServerRecord record : ServerList.getRecords()) {
                    if (record.getDisplayName().equals(hostComboBox.getSelectedItem())) {
                        executionEnvironment = record.getExecutionEnvironment();
                        updateExecutables();
                        break;
                    }
                }
            }
        });
        
        // The error color comes from a look-and-feel key, and the label starts blank.
        errorLabel.setForeground(UIManager.getColor("nb.errorForeground")); // NOI18N
        errorLabel.setText("");
        // Width is fixed at 700 pixels. Height keeps the layout's preferred value.
        setPreferredSize(new Dimension(700, (int) getPreferredSize().getHeight()));

        // The host listener is now attached, so selecting a name here goes through it to set
        // executionEnvironment and refill the executables.
        if (executableFO == null) {
            // Default to ourself (and no executable yet)
            hostComboBox.setSelectedItem(ServerList.getDefaultRecord().getExecutionEnvironment().getDisplayName());
        } else {
            // Adjust everything according to the given executable.
            executionEnvironment = FileSystemProvider.getExecutionEnvironment(executableFO);
            
            hostComboBox.setSelectedItem(executionEnvironment.getDisplayName());
            // The path goes in as a plain String. updateUI may later select a history entry's text
            // for the same path.
            executableComboBox.addItem(executableFO.getPath());
            updateUI(executableFO.getPath());
        }

        // It is legitimate to have the argument field empty and a way to
        // run project without a given target, so this might work.
        if (executableComboBox.getSelectedItem() != null) {
            // The button is enabled only when something is selected. Otherwise it keeps whatever
            // state the caller gave it.
            actionButton.setEnabled(true);
        }

        modifiedValidateDocumentListener = new ModifiedValidateDocumentListener();
        // The editor of an editable combo is checked with instanceof. Any other editor component
        // gets no validation while the user types.
        Component editor = executableComboBox.getEditor().getEditorComponent();
        if (editor instanceof JTextField) {
            ((JTextField) editor).getDocument().addDocumentListener(modifiedValidateDocumentListener);
        }
    }

    public ExecutionEnvironment getExecutionEnvironment() {
        return executionEnvironment;
    }

    /**
     * Parses the text area line by line as KEY=VALUE, trimming both sides. For example, " PATH =
     * /bin " yields PATH → /bin. A line must split into exactly two fields, so "A=b=c" (three
     * fields) and "A=" (split drops the trailing empty string, leaving one field) are ignored. A
     * later duplicate key overwrites an earlier one.
     */
    public Map<String, String> getEnvironment() {
        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < environmentTextArea.getLineCount(); i++) {
            try {
                // The line end offset includes the newline, so the value keeps it until trim()
                // removes it.
                String[] fields = environmentTextArea.getText().substring(environmentTextArea.getLineStartOffset(i), environmentTextArea.getLineEndOffset(i)).split("=");
                if (fields.length == 2) {
                    result.put(fields[0].trim(), fields[1].trim());
                }
            } catch (BadLocationException ex) {
                // A bad offset is logged and only that line is skipped.
                Exceptions.printStackTrace(ex);
            }
        }
        return result;
    }

    /**
     * The selected item may be a Binary or a String. Either way its trimmed text is returned, or
     * "" when nothing is selected.
     */
    public String getExecutablePath() {
        return executableComboBox.getSelectedItem() != null ? executableComboBox.getSelectedItem().toString().trim() : "";
    }

    public String getRunDirectory() {
        return runDirectoryTextField.getText().trim();
    }

    public String getArguments() {
        return argumentTextField.getText().trim();
    }

    /**
     * Checks the text in the editor rather than the selected item, because the selection is not
     * updated while the user types. This method only reports errors and never clears them;
     * validateFields calls clearError just before it.
     */
    private void validateExecutable() {
        String exePath = null;

        Component editor = executableComboBox.getEditor().getEditorComponent();
        if (editor instanceof JTextField) {
            // Validate the text being entered
            JTextField exeTextField = (JTextField) editor;
            exePath = exeTextField.getText();
        } else {
            exePath = getExecutablePath();
        }
        final String checkedPath = exePath;

        RP.post(new Runnable() {
            @Override
            public void run() {
                // An empty or relative path returns here with no message. The panel stays as
                // clearError left it, with the action button enabled.
                if (!checkedPath.startsWith("/")) {//NOI18N
                    // we're not interested in Windows paths
                    return;
                }
                // Resolving the file against the current environment may reach the remote host,
                // which is why this runs on RP.
                final FileObject exeFile = RemoteFileUtil.getFileObject(checkedPath, getExecutionEnvironment());
                final boolean isValid = exeFile != null && exeFile.isValid();
                final boolean isFolder = exeFile != null && exeFile.isFolder();
                // Applied on the event thread. A missing or invalid file shows ERROR_DONTEXIST and
                // a directory shows ERROR_NOTAEXEFILE. Either one disables the dependent fields. A
                // valid regular file leaves the panel unchanged.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (!isValid) {
                            setError("ERROR_DONTEXIST", true); // NOI18N
                        } else if (isFolder) {
                            setError("ERROR_NOTAEXEFILE", true); // NOI18N
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up the message key, fills in args, and shows the result. With disable set it also
     * greys out the run directory, argument and environment fields. The action button is disabled
     * in every case, but the executable browse button stays usable.
     */
    private void setError(String errorMsg, boolean disable, String... args) {
        setErrorMsg(getString(errorMsg, args));// NOI18N
        if (disable) {
            runDirectoryBrowseButton.setEnabled(false);
            runDirectoryLabel.setEnabled(false);
            runDirectoryTextField.setEnabled(false);
            argumentLabel.setEnabled(false);
            argumentTextField.setEnabled(false);
            environmentTextArea.setEnabled(false);
        }
        actionButton.setEnabled(false);
    }

    private void setErrorMsg(String msg) {
        errorLabel.setText(msg);
    }

    /**
     * Undoes everything setError disables and also enables the executable browse button and the
     * action button. The label text is a single space rather than empty.
     */
    private void clearError() {
        setErrorMsg(" "); // NOI18N
        runDirectoryBrowseButton.setEnabled(true);
        runDirectoryLabel.setEnabled(true);
        runDirectoryTextField.setEnabled(true);
        argumentLabel.setEnabled(true);
        argumentTextField.setEnabled(true);
        actionButton.setEnabled(true);
        environmentTextArea.setEnabled(true);
        executableBrowseButton.setEnabled(true);
    }

    // Called from the DocumentListener to:
    // - enable/disable the OK button
    // - check whether a specified path exists
    // This is called when the filename textfield is modified
    private void validateFields(DocumentEvent documentEvent) {
        if (isValidating) {
            // Don't intercept events that we create to make changes in the document!
            return;
        }

        // The flag is reset in finally, so an exception during validation cannot leave later edits
        // permanently ignored.
        isValidating = true;
        try {
            final Component editor = executableComboBox.getEditor().getEditorComponent();
            // Only events from the combo's own editor document are acted on.
            if (editor instanceof JTextField && documentEvent.getDocument() == ((JTextField) editor).getDocument()) {
                clearError();
                validateExecutable();
            }
        } finally {
            isValidating = false;
        }
    }

    /**
     * All three document callbacks go to validateFields, so insertions, removals and attribute
     * changes are treated alike.
     */
    private final class ModifiedValidateDocumentListener implements DocumentListener {

        @Override
        public void changedUpdate(DocumentEvent documentEvent) {
            validateFields(documentEvent);
        }

        @Override
        public void insertUpdate(DocumentEvent documentEvent) {
            validateFields(documentEvent);
        }

        @Override
        public void removeUpdate(DocumentEvent documentEvent) {
            validateFields(documentEvent);
        }
    }

    /**
     * Looks up a key in the message bundle beside this class, with args filling the message's
     * placeholders.
     */
    private String getString(String s, String... args) {
        return NbBundle.getMessage(ExecutableDialogPanel.class, s, args);
    }

    /**
     * Linear scan of the combo's items. Only Binary items count, so String items added by browsing
     * or by the constructor never match. A match needs an equal path and a host equal to the
     * current environment's host info. Returns null when nothing matches.
     */
    private Binary findBinaryByPath(final String absPath) {
        for (int i = 0; i < executableComboBox.getItemCount(); i++) {
            if (executableComboBox.getItemAt(i) instanceof Binary) {
                Binary binary = (Binary) executableComboBox.getItemAt(i);
                if (binary.getPath().equals(absPath) && RemoteUtils.getHostInfo(executionEnvironment).equals(binary.getHost())) {
                    return binary;
                }
            }
        }
        return null;
    }
    
    /**
     * Writes each entry as KEY=VALUE followed by a newline, in the map's iteration order. An empty
     * map gives "". getEnvironment reads the same format back as long as no key or value contains
     * '='.
     */
    private String environmentToLines(final Map<String, String> env) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : env.entrySet()) {
            result.append(entry.getKey());
            result.append("=");//NOI18N
            result.append(entry.getValue());
            result.append("\n");//NOI18N
        }
        return result.toString();
    }
        
    /**
     * Resolves the path on RP. For an existing regular file that has a parent, it prefers the
     * matching history Binary and otherwise uses the absolute path with its parent as the run
     * directory. The values are applied on the event thread. The Runnable's fields are volatile
     * because the RP thread writes them and the event-thread task reads them.
     */
    private void updateUI(final String path) {
        RP.post(new Runnable() {
            private volatile String exec;
            private volatile String arguments;
            private volatile String workDir;
            private volatile String env;
            @Override
            public void run() {
                FileObject executable = RemoteFileUtil.getFileObject(path, getExecutionEnvironment());
                // If the lookup fails or the path names a folder, exec stays null and the
                // event-thread step changes nothing.
                if (executable != null && executable.isValid() && !executable.isFolder() && executable.getParent() != null) {
                    final String executablePath = RemoteFileUtil.getAbsolutePath(executable);
                    final Binary binary = findBinaryByPath(executablePath);
                    final String path_ = executable.getParent() != null ? executable.getParent().getPath() : null;
                    if (binary != null) {
                        exec = binary.toString();
                        arguments = binary.getArguments();
                        workDir = binary.getWorkingDirectory();
                        env = environmentToLines(binary.getEnvironment());
                    } else {
                        exec = executablePath;
                        workDir = path_;
                    }
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (exec != null) {
                            // The change listener is removed around setSelectedItem so this
                            // selection does not post another updateUI for the same file. The
                            // editor's document listener is unaffected and can still run
                            // validation.
                            executableComboBox.removeActionListener(onChangeListener);
                            executableComboBox.setSelectedItem(exec);
                            executableComboBox.addActionListener(onChangeListener);
                            if (arguments != null) {
                                argumentTextField.setText(arguments);
                            }
                            if (workDir != null) {
                                runDirectoryTextField.setText(workDir);
                            }
                            if (env != null) {
                                environmentTextArea.setText(env);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        executableLabel = new JLabel();
        executableBrowseButton = new JButton();
        runDirectoryLabel = new JLabel();
        runDirectoryTextField = new JTextField();
        runDirectoryBrowseButton = new JButton();
        argumentLabel = new JLabel();
        argumentTextField = new JTextField();
        errorLabel = new JLabel();
        environmentLabel = new JLabel();
        environmentScrollPane = new JScrollPane();
        environmentTextArea = new JTextArea();
        executableComboBox = new JComboBox<>();
        hostLabel = new JLabel();
        hostComboBox = new JComboBox<>();
        manageHostsButton = new JButton();

        executableLabel.setLabelFor(executableComboBox);
        // Labels and button texts come from this bundle, and Mnemonics also reads the mnemonic
        // markers in those texts.
        ResourceBundle bundle = ResourceBundle.getBundle("com/oracle/tools/ide/projectless/utils/ui/Bundle"); // NOI18N
        Mnemonics.setLocalizedText(executableLabel, bundle.getString("ExecutableDialogPanel.executableLabel.text")); // NOI18N

        Mnemonics.setLocalizedText(executableBrowseButton, bundle.getString("ExecutableDialogPanel.executableBrowseButton.text")); // NOI18N
        executableBrowseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                executableBrowseButtonActionPerformed(evt);
            }
        });

        runDirectoryLabel.setLabelFor(runDirectoryTextField);
        Mnemonics.setLocalizedText(runDirectoryLabel, bundle.getString("ExecutableDialogPanel.runDirectoryLabel.text")); // NOI18N

        Mnemonics.setLocalizedText(runDirectoryBrowseButton, bundle.getString("ExecutableDialogPanel.runDirectoryBrowseButton.text")); // NOI18N
        runDirectoryBrowseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                runDirectoryBrowseButtonActionPerformed(evt);
            }
        });

        argumentLabel.setLabelFor(argumentTextField);
        Mnemonics.setLocalizedText(argumentLabel, bundle.getString("ExecutableDialogPanel.argumentLabel.text")); // NOI18N

        Mnemonics.setLocalizedText(errorLabel, bundle.getString("ExecutableDialogPanel.errorLabel.text")); // NOI18N

        environmentLabel.setLabelFor(environmentTextArea);
        Mnemonics.setLocalizedText(environmentLabel, NbBundle.getMessage(ExecutableDialogPanel.class, "ExecutableDialogPanel.environmentLabel.text")); // NOI18N

        environmentTextArea.setColumns(20);
        environmentTextArea.setRows(5);
        environmentScrollPane.setViewportView(environmentTextArea);

        // The combo is editable so a path can be typed. Typing is what the document listener
        // validates.
        executableComboBox.setEditable(true);

        hostLabel.setLabelFor(hostComboBox);
        Mnemonics.setLocalizedText(hostLabel, bundle.getString("ExecutableDialogPanel.hostLabel.text")); // NOI18N

        Mnemonics.setLocalizedText(manageHostsButton, bundle.getString("ExecutableDialogPanel.manageHostsButton.text")); // NOI18N

        // Horizontally: a label column, a stretching field column, and a column of 100-pixel
        // buttons, with the error label on its own row. Vertically, from the top: host,
        // executable, arguments, run directory and environment, then a flexible gap that pushes
        // the error label to the bottom.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(argumentLabel, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                            .addComponent(runDirectoryLabel)
                            .addComponent(executableLabel)
                            .addComponent(environmentLabel)
                            .addComponent(hostLabel))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(runDirectoryTextField)
                            .addComponent(argumentTextField)
                            .addComponent(environmentScrollPane, GroupLayout.DEFAULT_SIZE, 613, Short.MAX_VALUE)
                            .addComponent(executableComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(hostComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(executableBrowseButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(runDirectoryBrowseButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                            .addComponent(manageHostsButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(errorLabel, GroupLayout.PREFERRED_SIZE, 411, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(hostLabel)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(hostComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(manageHostsButton)))
                .addGap(14, 14, 14)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(executableBrowseButton)
                    .addComponent(executableLabel)
                    .addComponent(executableComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(argumentLabel)
                    .addComponent(argumentTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(runDirectoryBrowseButton)
                    .addComponent(runDirectoryTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(runDirectoryLabel))
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(environmentScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(environmentLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 37, Short.MAX_VALUE)
                .addComponent(errorLabel)
                .addGap(6, 6, 6))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Host info may need the network, so the lookup and the chooser's creation run on the default
     * RequestProcessor. Only showing the chooser and applying its result happen on the event
     * thread.
     */
    private void executableBrowseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_executableBrowseButtonActionPerformed
        final Component panel = this;
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                String seed = getExecutablePath();
                HostInfo info = null;
                // ensureConnection returns without waiting for the connect task it may post.
                ensureConnection();
                try {
                    info = HostInfoUtils.getHostInfo(getExecutionEnvironment());
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                } catch (ConnectionManager.CancellationException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // If host info could not be read, no chooser is shown.
                if (info == null) {
                    return;
                }
                // With an empty executable field the chooser starts in the host's user directory.
                if (seed.length() == 0) {
                    seed = info.getUserDir();
                }
                FileFilter[] filter = null;
                // The file filter follows the OS family: PE executables for Windows, the macOS
                // executable filter for macOS, and ELF for everything else.
                if (info.getOS().getFamily().equals(HostInfo.OSFamily.WINDOWS)) {
                    filter = new FileFilter[]{FileFilterFactory.getPeExecutableFileFilter()};
                } else if (info.getOS().getFamily().equals(HostInfo.OSFamily.MACOSX)) {
                    filter = new FileFilter[]{FileFilterFactory.getMacOSXExecutableFileFilter()};
                } else {
                    filter = new FileFilter[]{FileFilterFactory.getElfExecutableFileFilter()};
                }

                final JFileChooser fileChooser = RemoteFileChooserUtil.createFileChooser(getExecutionEnvironment(),
                        getString("SelectExecutable"),
                        getString("SelectLabel"),
                        JFileChooser.FILES_ONLY,
                        filter,
                        seed, false);

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        int ret = fileChooser.showOpenDialog(panel);
                        if (ret == JFileChooser.CANCEL_OPTION) {
                            return;
                        }

                        // The chosen path is added and selected as a String. The selection fires
                        // onChangeListener, so updateUI then fills in the run directory. Arguments
                        // and environment are cleared here.
                        executableComboBox.addItem(fileChooser.getSelectedFile().getAbsolutePath());
                        executableComboBox.setSelectedItem(fileChooser.getSelectedFile().getAbsolutePath());
                        argumentTextField.setText("");
                        environmentTextArea.setText("");
                    }
                });
            }
        });
    }//GEN-LAST:event_executableBrowseButtonActionPerformed

    /**
     * Posts a connect task only when the environment is not already connected, and returns at once
     * in either case.
     */
    private void ensureConnection() {
        if (!ConnectionManager.getInstance().isConnectedTo(getExecutionEnvironment())) {
            RequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    ConnectionManager.getInstance().connect(getExecutionEnvironment());
                }
            });
        }
    }

    /**
     * Unlike the executable browser, this one creates and shows the chooser directly on the event
     * thread. The seed is the run directory text if any, and otherwise the executable path.
     */
    private void runDirectoryBrowseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runDirectoryBrowseButtonActionPerformed

        ensureConnection();
        String seed;
        if (runDirectoryTextField.getText().length() > 0) {
            seed = runDirectoryTextField.getText();
        } else {
            seed = getExecutablePath();
        }
        final JFileChooser fileChooser = RemoteFileChooserUtil.createFileChooser(
                getExecutionEnvironment(),
                getString("SelectWorkingDir"),
                getString("SelectLabel"),
                JFileChooser.DIRECTORIES_ONLY,
                null, seed, false);
        int ret = fileChooser.showOpenDialog(this);
        if (ret == JFileChooser.CANCEL_OPTION) {
            return;
        }
        runDirectoryTextField.setText(fileChooser.getSelectedFile().getAbsolutePath());

    }//GEN-LAST:event_runDirectoryBrowseButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel argumentLabel;
    private JTextField argumentTextField;
    private JTextArea environmentTextArea;
    private JLabel errorLabel;
    private JButton executableBrowseButton;
    /**
     * Holds a mix of Binary items from history and String paths from browsing or the constructor.
     */
    private JComboBox executableComboBox;
    private JLabel executableLabel;
    private JLabel hostLabel;
    /**
     * Holds the display name Strings of the ServerList records.
     */
    private JComboBox hostComboBox;
    private JLabel environmentLabel;
    private JScrollPane environmentScrollPane;
    private JButton manageHostsButton;
    private JButton runDirectoryBrowseButton;
    private JLabel runDirectoryLabel;
    private JTextField runDirectoryTextField;
    // End of variables declaration//GEN-END:variables

}
