/*
 * Tests running the HELLO program as an executable target: the events a run reports, run settings
 * saved to and loaded from their file, the run history's order and persistence, and the executable
 * dialog refusing a folder. Each test compiles its own copy of the program and resolves it through
 * target(). TestPrograms.useOutputWindow then loads settings from a file so runs use the Output
 * Window console. runAndWait executes once and waits for the start and end events.
 */
package com.oracle.tools.ide.projectless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.api.persistence.Loader;
import com.oracle.tools.ide.projectless.api.persistence.Saver;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.api.run.RunExecutor;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.history.ActionHistoryProvider;
import com.oracle.tools.ide.projectless.utils.ui.ExecutableDialogPanel;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.junit.Test;
import com.oracle.tools.ide.projectless.api.ui.ConvertAbilityProvider;
import com.oracle.tools.ide.projectless.api.ui.PropertyUI;
import com.oracle.tools.ide.projectless.impl.RunConfigurationImpl;
import com.oracle.tools.ide.projectless.utils.ui.properties.PairListPropertyUI;
import java.util.LinkedHashMap;
import java.util.Map;
import com.oracle.tools.ide.projectless.utils.history.ActionHistoryManager;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

/**
 * Running an executable target, its settings and its history.
 */
public class RunTest {

    /**
     * Packs the host, the program path with the arguments after one space, the program's folder as
     * working directory and GREETING="hi there" into a URI. TargetManager keeps one target per
     * binary, so calling this again with other arguments updates that same target.
     */
    private static Target target(File program, String args) {
        return TargetManager.getTarget(BinaryUtils.toURI("localhost", program.getPath() + " " + args,
                program.getParent(), Collections.singletonMap("GREETING", "hi there")));
    }

    private static List<Object> runAndWait(RunExecutor executor) throws Exception {
        List<Object> events = new CopyOnWriteArrayList<>();
        // Each event is kept as its name and first argument, so HELLO's exit status 3 shows up as
        // "afer_run 3".
        RunExecutor.ExecutorActionListener listener = (name, args) -> events.add(name + " " + args[0]);
        executor.addChangeListener(listener);
        executor.execute();
        // Polls for at most 20 s and ignores the result of waitFor, so a timeout is caught only by
        // the caller's checks on the returned list.
        TestPrograms.waitFor(() -> events.size() == 2);
        executor.removeChangeListener(listener);
        return events;
    }

    @Test
    public void runsTargetAndReportsItsExitStatus() throws Exception {
        File program = TestPrograms.compile("ran", TestPrograms.HELLO);
        Target target = target(program, "world 1");
        // The loaded settings carry the same arguments, so HELLO sleeps one second before exiting
        // with 3.
        TestPrograms.useOutputWindow(target, "world 1");
        List<Object> events = runAndWait(target.getLookup().lookup(RunExecutor.class));
        assertTrue(events.get(0).toString().startsWith("before_run "));
        assertEquals("afer_run 3", events.get(1));
    }

    @Test
    public void runSettingsRoundTripThroughTheirFile() throws Exception {
        File program = TestPrograms.compile("saved", TestPrograms.HELLO);
        Target target = target(program, "x y");
        TestPrograms.useOutputWindow(target, "x y");
        File dir = Files.createTempDirectory("pl").toFile();
        target.getLookup().lookup(RunConfiguration.class).getLookup().lookup(Saver.class).save(dir.toURI());
        // Another binary, resolved with empty arguments and its own folder, so the arguments,
        // "/tmp" and GREETING=hi checked below can only come from the saved file.
        Target other = target(TestPrograms.compile("loaded", TestPrograms.HELLO), "");
        RunConfiguration loaded = other.getLookup().lookup(RunConfiguration.class);
        loaded.getLookup().lookup(Loader.class).load(dir.toURI());
        assertEquals("x y", loaded.getArguments());
        assertEquals("/tmp", loaded.getWorkingDirectory());
        assertEquals(Collections.singletonMap("GREETING", "hi"), loaded.getEnvironment());
        PropertyUI environment = ((RunConfigurationImpl) loaded).getUI().getCategories().iterator().next().getProperties().stream()
                .filter(p -> p instanceof PairListPropertyUI).findFirst().get(); // the Environment field typed as text
        Map<String, String> typed = new LinkedHashMap<>();
        typed.put("A", "1=2");
        typed.put("B", "");
        // Text is split into pairs at spaces and each pair at its first '=': "A=1=2" maps A to
        // "1=2", and "B", having no '=', maps B to the empty string.
        assertEquals(typed, environment.getLookup().lookup(ConvertAbilityProvider.class).fromString("A=1=2 B"));
    }

    @Test
    public void historyListsRunsNewestFirstAndMergesEqualOnes() throws Exception {
        File program = TestPrograms.compile("history", TestPrograms.HELLO);
        // Each later target(program, …) call changes the arguments of this same target, so this
        // one executor runs "a", "b", "c" and "a" in turn.
        RunExecutor executor = target(program, "a").getLookup().lookup(RunExecutor.class);
        TestPrograms.useOutputWindow(target(program, "a"), "a");
        Field field = ActionHistoryManager.class.getDeclaredField("counter");
        field.setAccessible(true);
        AtomicInteger counter = (AtomicInteger) field.get(null);
        // Moves the static counter up to the next value that is 253 modulo 256: 10 becomes 10 +
        // 253 - 10 = 253, and 300 becomes 300 + 253 - 44 = 509.
        counter.set(counter.get() + 253 - counter.get() % 256); // the entries' numbers pass a multiple of 256
        target(program, "a");
        runAndWait(executor);
        target(program, "b");
        runAndWait(executor);
        target(program, "c");
        runAndWait(executor);
        target(program, "a");
        runAndWait(executor);
        List<String> names = new ArrayList<>();
        for (Action action : executor.getLookup().lookup(ActionHistoryProvider.class).getHistory(null)) {
            names.add(String.valueOf(action.getValue(Action.NAME)));
        }
        // Four runs leave three entries, with "c" first and "a" last, so the last run, equal to
        // the first, made no new entry and did not move "a" ahead of "c".
        assertEquals(3, names.size());
        assertTrue(names.get(0), names.get(0).startsWith("c "));
        assertTrue(names.get(2), names.get(2).startsWith("a "));
        File dir = Files.createTempDirectory("pl").toFile();
        // The history is saved to and loaded from a temporary folder, and must come back with the
        // same names in the same order.
        executor.getLookup().lookup(Saver.class).save(dir.toURI());
        executor.getLookup().lookup(Loader.class).load(dir.toURI());
        List<String> loaded = new ArrayList<>();
        for (Action action : executor.getLookup().lookup(ActionHistoryProvider.class).getHistory(null)) {
            loaded.add(String.valueOf(action.getValue(Action.NAME)));
        }
        assertEquals(names, loaded);
    }

    @Test
    public void dialogRejectsFolderAsExecutable() throws Exception {
        File dir = Files.createTempDirectory("pl").toFile();
        JButton run = new JButton();
        List<ExecutableDialogPanel> panel = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            panel.add(new ExecutableDialogPanel(FileUtil.toFileObject(dir), run));
            JComboBox<?> executables = components(panel.get(0), JComboBox.class).stream().filter(JComboBox::isEditable).findFirst().get();
            ((JTextField) executables.getEditor().getEditorComponent()).setText(dir.getPath());
        });
        String message = NbBundle.getMessage(ExecutableDialogPanel.class, "ERROR_NOTAEXEFILE");
        // Polls up to 20 s for a label showing the bundle's not-an-executable message; by then the
        // Run button handed to the panel must be disabled.
        assertTrue(TestPrograms.waitFor(() -> components(panel.get(0), JLabel.class).stream().anyMatch(l -> message.equals(l.getText()))));
        assertFalse(run.isEnabled());
    }

    /**
     * Depth-first search in child order; a component of the wanted type is collected, but its own
     * children are not searched.
     */
    private static <T> List<T> components(Container container, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                result.add(type.cast(component));
            } else if (component instanceof Container) {
                result.addAll(components((Container) component, type));
            }
        }
        return result;
    }
}
