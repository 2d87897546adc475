/*
 * Replacement for the C/C++ DWARF reader: the compile units of a local ELF file, read from the
 * output of binutils' readelf (debug info, line tables, macros and the dynamic section).
 */
package org.netbeans.modules.cnd.dwarfdump;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.netbeans.modules.cnd.api.toolchain.AbstractCompiler;
import org.netbeans.modules.cnd.api.toolchain.CompilerSet;
import org.netbeans.modules.cnd.api.toolchain.CompilerSetManager;
import org.netbeans.modules.cnd.api.toolchain.PredefinedToolKind;
import org.netbeans.modules.cnd.api.toolchain.Tool;
import org.netbeans.modules.cnd.dwarfdump.dwarfconsts.LANG;
import org.netbeans.modules.cnd.dwarfdump.exception.WrongFileFormatException;
import org.netbeans.modules.cnd.dwarfdump.reader.ElfReader;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;

/**
 * Runs the local readelf tool as a child process and parses its text, whereas the library's reader
 * decodes the sections from the file itself. The constructor does all the work. It reads the line
 * tables and macro units first, so that each DW_AT_stmt_list or DW_AT_macros offset in the
 * debug-info dump can be looked up as it is met. Only depth-0 compile units become units.
 * Attributes are taken only at depth 0, and a depth-1 subprogram named main marks its unit.
 * Offsets on both sides go through offset(), so the 0x and decimal forms of the same offset match.
 */
public final class Dwarf {

    private static final byte[] ELF_MAGIC = {0x7f, 'E', 'L', 'F'};
    private static final Pattern ENTRY = Pattern.compile("^\\s*<(\\d+)><\\w+>: Abbrev Number: \\d+ \\((\\w+)\\)"); // NOI18N
    private static final Pattern ATTRIBUTE = Pattern.compile("^\\s*<\\w+>\\s+(DW_AT_\\w+)\\s*:\\s*(.*)$"); // NOI18N
    private static final Pattern TABLE_ENTRY = Pattern.compile("^\\s*(\\d+)\\s+(?:(\\d+)\\s+)?(?:\\(.*\\):\\s*)?(.+)$"); // NOI18N
    private static final Pattern NEEDED = Pattern.compile("\\(NEEDED\\).*\\[(.+)\\]"); // NOI18N
    private static Set<String> predefinedMacros;

    private final String path;
    private final List<CompilationUnit> units = new ArrayList<>();

    public Dwarf(String path) throws IOException, WrongFileFormatException {
        this.path = path;
        byte[] head = new byte[ELF_MAGIC.length];
        try (InputStream in = new FileInputStream(path)) {
            // A file whose first four bytes are not the ELF magic, including one shorter than four
            // bytes, is refused with WrongFileFormatException, whereas the library's reader also
            // opens Mach-O files.
            if (in.read(head) != head.length || !Arrays.equals(head, ELF_MAGIC)) {
                throw new WrongFileFormatException(path + " is not an ELF file"); // NOI18N
            }
        }
        Map<String, LineTable> lineTables = readLineTables();
        Map<String, MacroUnit> macroUnits = readMacroUnits();
        CompilationUnit unit = null;
        int level = -1;
        String tag = null;
        String name = null;
        for (String line : readelf("--debug-dump=info", "--dwarf-depth=2")) { // NOI18N
            Matcher entry = ENTRY.matcher(line);
            if (entry.find()) {
                level = Integer.parseInt(entry.group(1));
                tag = entry.group(2);
                name = null;
                if (level == 0 && tag.equals("DW_TAG_compile_unit")) { // NOI18N
                    unit = new CompilationUnit();
                    units.add(unit);
                } else if (level == 0) {
                    unit = null;
                }
                continue;
            }
            Matcher attribute = ATTRIBUTE.matcher(line);
            if (unit == null || !attribute.find()) {
                continue;
            }
            String key = attribute.group(1);
            String value = value(attribute.group(2));
            if (level == 0) {
                switch (key) {
                    case "DW_AT_name": unit.name = value; break; // NOI18N
                    case "DW_AT_comp_dir": unit.compilationDir = value; break; // NOI18N
                    case "DW_AT_producer": unit.producer = value; break; // NOI18N
                    case "DW_AT_SUN_command_line": unit.commandLine = value; break; // NOI18N
                    case "DW_AT_language": unit.language = LANG.nameOf(Integer.parseInt(value.split("\\s")[0])); break; // NOI18N
                    case "DW_AT_stmt_list": unit.lines = lineTables.get(offset(value)); break; // NOI18N
                    case "DW_AT_macros": case "DW_AT_GNU_macros": unit.userMacros = userMacros(macroUnits, offset(value)); break; // NOI18N
                    default: break;
                }
            } else if (level == 1 && "DW_TAG_subprogram".equals(tag) && key.equals("DW_AT_name") && value.equals("main")) { // NOI18N
                unit.hasMain = true;
            }
        }
    }

    public CompilationUnitIterator iteratorCompilationUnits() throws IOException {
        return new CompilationUnitIterator(units.iterator());
    }

    public ElfReader.SharedLibraries readPubNames() throws IOException {
        List<String> dlls = new ArrayList<>();
        for (String line : readelf("-d")) { // NOI18N
            Matcher needed = NEEDED.matcher(line);
            if (needed.find()) {
                dlls.add(needed.group(1));
            }
        }
        return new ElfReader.SharedLibraries(dlls);
    }

    public void dispose() {
        units.clear();
    }

    private List<String> readelf(String... options) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList("readelf", "-W")); // NOI18N
        command.addAll(Arrays.asList(options));
        command.add(path);
        // Only what readelf prints to stdout is kept, whatever its exit status, and its stderr is
        // dropped; if readelf cannot be started at all, start throws IOException.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** Each line table by its offset: its folders and file names. */
    private Map<String, LineTable> readLineTables() throws IOException {
        Map<String, LineTable> tables = new HashMap<>();
        LineTable table = null;
        List<String> section = null;
        for (String line : readelf("--debug-dump=rawline")) { // NOI18N
            String trimmed = line.trim();
            if (trimmed.startsWith("Offset:")) { // NOI18N
                table = new LineTable();
                tables.put(offset(trimmed.substring(7).trim()), table);
                section = null;
            } else if (table != null && trimmed.startsWith("The Directory Table")) { // NOI18N
                section = table.dirs;
            } else if (table != null && trimmed.startsWith("The File Name Table")) { // NOI18N
                section = table.files;
            } else if (trimmed.isEmpty() || trimmed.startsWith("Line Number Statements")) { // NOI18N
                section = null;
            } else if (section != null && !trimmed.startsWith("Entry")) { // NOI18N
                Matcher matcher = TABLE_ENTRY.matcher(trimmed);
                if (matcher.find()) {
                    section.add(section == table.files ? matcher.group(2) + "\t" + matcher.group(3).trim() : matcher.group(3).trim()); // NOI18N
                }
            }
        }
        return tables;
    }

    /** Each macro unit by its offset: its line-0 (command line and built-in) definitions and its imports. */
    private Map<String, MacroUnit> readMacroUnits() throws IOException {
        Map<String, MacroUnit> units = new HashMap<>();
        MacroUnit unit = null;
        for (String line : readelf("--debug-dump=macro")) { // NOI18N
            String trimmed = line.trim();
            if (trimmed.startsWith("Offset:")) { // NOI18N
                unit = new MacroUnit();
                units.put(offset(trimmed.substring(7).trim()), unit);
            } else if (unit != null && trimmed.startsWith("DW_MACRO_import")) { // NOI18N
                unit.imports.add(offset(trimmed.substring(trimmed.lastIndexOf(':') + 1).trim()));
            } else if (unit != null && trimmed.startsWith("DW_MACRO_define") && trimmed.contains("lineno : 0 macro :")) { // NOI18N
                unit.definitions.add(trimmed.substring(trimmed.indexOf("macro :") + 7).trim()); // NOI18N
            }
        }
        return units;
    }

    private static Map<String, String> userMacros(Map<String, MacroUnit> units, String offset) {
        Map<String, String> macros = new LinkedHashMap<>();
        collectDefinitions(units, offset, macros, new HashSet<String>());
        macros.keySet().removeIf(name -> name.startsWith("__") || predefinedMacros().contains(name)); // NOI18N
        return macros;
    }

    private static void collectDefinitions(Map<String, MacroUnit> units, String offset, Map<String, String> macros, Set<String> seen) {
        MacroUnit unit = units.get(offset);
        if (unit == null || !seen.add(offset)) {
            return;
        }
        for (String definition : unit.definitions) {
            String[] nameValue = definition.split(" ", 2); // NOI18N
            macros.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : ""); // NOI18N
        }
        for (String imported : unit.imports) {
            collectDefinitions(units, imported, macros, seen);
        }
    }

    /** The names the host's C compiler defines by itself, so that only user macros remain. */
    private static synchronized Set<String> predefinedMacros() {
        if (predefinedMacros == null) {
            predefinedMacros = new HashSet<>();
            CompilerSetManager csm = CompilerSetManager.get(ExecutionEnvironmentFactory.getLocal());
            CompilerSet cs = csm == null ? null : csm.getDefaultCompilerSet();
            Tool compiler = cs == null ? null : cs.findTool(PredefinedToolKind.CCompiler);
            if (compiler instanceof AbstractCompiler) {
                for (String macro : ((AbstractCompiler) compiler).getSystemPreprocessorSymbols()) {
                    predefinedMacros.add(macro.split("=", 2)[0]); // NOI18N
                }
            }
        }
        return predefinedMacros;
    }

    /** The value of a readelf attribute, without its "(indirect string, offset: 0x..): " form. */
    private static String value(String text) {
        String value = text.trim().replaceFirst("^\\(\\w+\\)\\s*", ""); // NOI18N
        if (value.startsWith("(indirect") || value.startsWith("(index") || value.startsWith("(offset")) { // NOI18N
            value = value.substring(value.indexOf("): ") + 3); // NOI18N
        }
        return value.trim();
    }

    private static String offset(String text) {
        String value = text.trim().split("\\s")[0];
        return Long.toHexString(value.startsWith("0x") ? Long.parseLong(value.substring(2), 16) : Long.parseLong(value)); // NOI18N
    }

    private static final class LineTable {

        private final List<String> dirs = new ArrayList<>();
        private final List<String> files = new ArrayList<>();
    }

    private static final class MacroUnit {

        private final List<String> definitions = new ArrayList<>();
        private final List<String> imports = new ArrayList<>();
    }

    public static final class CompilationUnitIterator {

        private final Iterator<CompilationUnit> iterator;

        private CompilationUnitIterator(Iterator<CompilationUnit> iterator) {
            this.iterator = iterator;
        }

        public boolean hasNext() throws IOException {
            return iterator.hasNext();
        }

        public CompilationUnitInterface next() throws IOException {
            return iterator.next();
        }
    }

    /** One compile unit with what the line table and macro section tell about it. */
    public static final class CompilationUnit implements CompilationUnitInterface {

        private String name;
        private String compilationDir;
        private String producer;
        private String commandLine;
        private String language;
        private LineTable lines;
        private Map<String, String> userMacros = Collections.emptyMap();
        private boolean hasMain;

        @Override
        public String getCommandLine() {
            return commandLine;
        }

        @Override
        public String getSourceFileName() {
            return name;
        }

        @Override
        public String getSourceFileAbsolutePath() {
            if (name == null || name.startsWith("/") || compilationDir == null) { // NOI18N
                return name;
            }
            return new File(compilationDir, name).toPath().normalize().toString();
        }

        public String getCompilationDir() {
            return compilationDir;
        }

        public String getProducer() {
            return producer;
        }

        public String getSourceLanguage() {
            return language;
        }

        public boolean hasMain() {
            return hasMain;
        }

        public Map<String, String> getUserMacros() {
            return userMacros;
        }

        /** Every file of the line table but the unit's own source, as absolute paths. */
        public List<String> getIncludeFiles() {
            List<String> result = new ArrayList<>();
            if (lines != null) {
                for (String file : lines.files) {
                    String[] dirName = file.split("\t", 2); // NOI18N
                    String dir = dirName[0].equals("null") || lines.dirs.isEmpty() ? compilationDir // NOI18N
                            : lines.dirs.get(Integer.parseInt(dirName[0]));
                    String resolved = absolute(absolute(compilationDir, dir), dirName[1]);
                    if (!resolved.equals(getSourceFileAbsolutePath()) && !result.contains(resolved)) {
                        result.add(resolved);
                    }
                }
            }
            return result;
        }

        /** The line table's folders that are neither the compile folder, the source's folder nor under /usr. */
        public List<String> getUserPaths() {
            List<String> result = new ArrayList<>();
            if (lines != null) {
                String sourceDir = new File(getSourceFileAbsolutePath()).getParent();
                for (String dir : lines.dirs) {
                    String resolved = absolute(compilationDir, dir);
                    if (!resolved.startsWith("/usr/") && !resolved.equals(compilationDir) // NOI18N
                            && !resolved.equals(sourceDir) && !result.contains(dir)) {
                        result.add(dir);
                    }
                }
            }
            return result;
        }

        private static String absolute(String base, String path) {
            if (path.startsWith("/") || base == null) { // NOI18N
                return path;
            }
            return new File(base, path).toPath().normalize().toString();
        }
    }
}
