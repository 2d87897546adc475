/*
 * Turns each compilation unit that DwarfInfoCache records for a binary into a SourceFile. Its
 * location is a file URI on the binary's host. Its lookup carries a CFamilySourceFileInfo with
 * include paths, include files, macros, compile directory, language standard and producer.
 * getSourceFiles resolves the execution environment and host once, then calls getLookupObjects for
 * each unit to build that unit's lookup content. A failure partway through is printed, and the
 * units added so far are still returned.
 */
package com.oracle.tools.ide.projectless.impl.binary;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.api.sources.CFamilySourceFileInfo;
import com.oracle.tools.ide.projectless.api.sources.SourceFile;
import com.oracle.tools.ide.projectless.impl.codemodel.CodeModelProject;
import com.oracle.tools.ide.projectless.spi.sources.SourceFilesProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.netbeans.modules.cnd.api.remote.RemoteFileUtil;
import org.netbeans.modules.cnd.dwarfdump.dwarfconsts.LANG;
import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.netbeans.modules.cnd.utils.ComponentType;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class DwarfBasedSourceFilesProvider implements SourceFilesProvider {

    public Collection<SourceFile> getSourceFiles(URI binary) {
        // The same list instance is returned on every path, so callers get an empty list rather
        // than null.
        final List<SourceFile> result = new LinkedList<SourceFile>();
        if (ComponentType.getComponent() == ComponentType.DBXTOOL && ! CodeModelProject.CODE_ASSISTANCE_ENABLED) {
            return result;
        }
        if (!(BinaryUtils.isExecutable(binary) || BinaryUtils.isDynamicLibrary(binary))) {
            return result;
        }
        List<org.netbeans.modules.cnd.dwarfdump.source.SourceFile> cus = DwarfInfoCache.getDefault().getCompilationUnits(binary);
        // An entry for a remote binary whose compile lines were unavailable holds a null list, so
        // this check is needed.
        if (cus != null) {
            try {
                // env and host are resolved once per binary and captured by every anonymous
                // SourceFile built below.
                final ExecutionEnvironment env = RemoteUtils.getExecutionEnvironment(binary);
                final String host = RemoteUtils.getHostInfo(env);
                for (final org.netbeans.modules.cnd.dwarfdump.source.SourceFile cu : cus) {
                    // The lookup and its language standard are computed once here; later getLookup
                    // calls return the same object.
                    final Lookup lookup = new AbstractLookup(getLookupObjects(cu, host));
                    final String file = cu.getSourceFileAbsolutePath();
                    result.add(new SourceFile() {

                        public URI getLocation() {
                            try {
                                return new URI("file", host, file, null, null);
                            } catch (URISyntaxException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                            return null;
                        }

                        public String getMIMEType() {
                            // Resolved on each call rather than at construction; a file gone since
                            // the build has no type.
                            FileObject fo = RemoteFileUtil.getFileObject(file, env);
                            return fo == null ? "" : fo.getMIMEType(); // NOI18N
                        }

                        public Lookup getLookup() {
                            return lookup;
                        }
                    });
                }
            } catch (IOException ex) {
                // Any exception ends the loop, so units after the failing one are dropped, while
                // those already in result are kept.
                Exceptions.printStackTrace(ex);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return result;
    }

    /**
     * Matches the DWARF language name against LANG constant names. For example, DW_LANG_C and
     * DW_LANG_C89 both give C_89, and DW_LANG_C_plus_plus gives CPP_98. Any other string,
     * including null, gives UNKNOWN because equals on null returns false.
     */
    private CFamilySourceFileInfo.ProgrammingLanguageStandard convertToStandard(String lang) {
        if (LANG.DW_LANG_C.toString().equals(lang) || LANG.DW_LANG_C89.toString().equals(lang)) {
            return CFamilySourceFileInfo.ProgrammingLanguageStandard.C_89;
        } else if (LANG.DW_LANG_C99.toString().equals(lang)) {
            return CFamilySourceFileInfo.ProgrammingLanguageStandard.C_99;
        } else if (LANG.DW_LANG_C_plus_plus.toString().equals(lang)) {
            return CFamilySourceFileInfo.ProgrammingLanguageStandard.CPP_98;
        } else {
            return CFamilySourceFileInfo.ProgrammingLanguageStandard.UNKNOWN;
        }
    }

    /**
     * The returned InstanceContent backs the unit's AbstractLookup. The info object reads most
     * values from the dwarfdump SourceFile on each call, and only the language standard is fixed
     * when it is built.
     */
    private InstanceContent getLookupObjects(final org.netbeans.modules.cnd.dwarfdump.source.SourceFile sourceFile, final String host) throws IOException {
        final InstanceContent result = new InstanceContent();
        final CFamilySourceFileInfo.ProgrammingLanguageStandard std = convertToStandard(sourceFile.getSourceLanguage());

        result.add(new CFamilySourceFileInfo() {

            public Collection<String> getIncludes() {
                return sourceFile.getUserPaths();
            }

            public List<String> getIncludeFiles() {
                return sourceFile.getIncludeFiles();
            }

            public Map<String, String> getMacroses() {
                return sourceFile.getUserMacros();
            }

            // When DWARF records no compilation directory, the directory part of the source file's
            // absolute path is used instead. A URISyntaxException is printed and null is returned.
            public URI getCompilationDirectory() {
                try {
                    if (sourceFile.getCompilationDir() != null) {
                        return new URI("file", host, sourceFile.getCompilationDir(), null, null);
                    } else {
                        String path = sourceFile.getSourceFileAbsolutePath();
                        return new URI("file", host, CndPathUtilities.getDirName(path), null, null);
                    }
                } catch (URISyntaxException ex) {
                    Exceptions.printStackTrace(ex);
                }
                return null;
            }

            public boolean hasEntryPoint() {
                return sourceFile.hasMain();
            }

            public CFamilySourceFileInfo.ProgrammingLanguageStandard getProgrammingLanguageStandard() {
                return std;
            }

            public CompilationUnitProducer getProducer() {
                // An empty recorded command line means GNU, and any other means SOLARIS_STUDIO.
                // The cache uses the same test for remote binaries.
                return sourceFile.getCommandLine().isEmpty() ? CompilationUnitProducer.GNU : CompilationUnitProducer.SOLARIS_STUDIO;
            }
        });
        return result;
    }
}
