/*
 * Tells the error provider to skip files handled only by the projectless code model. It returns
 * false only when the file's code-model project wraps a CodeModelProject and no item in the
 * document's NativeFileItemSet is of another type.
 */
package com.oracle.tools.ide.projectless.impl.codemodel;

import org.netbeans.modules.cnd.api.model.CsmFile;
import org.netbeans.modules.cnd.api.model.CsmProject;
import org.netbeans.modules.cnd.api.model.syntaxerr.CsmErrorProvider;
import org.netbeans.modules.cnd.api.project.NativeFileItem;
import org.netbeans.modules.cnd.api.project.NativeFileItemSet;
import org.netbeans.modules.editor.NbEditorUtilities;
import org.openide.loaders.DataObject;

public class ProjectLessValidator implements CsmErrorProvider.RequestValidator {

@Override
public boolean isValid(CsmErrorProvider provider, CsmErrorProvider.Request request) {
    boolean isProjectLess = false;
    CsmFile file = request.getFile();

    if (file != null) {
        CsmProject project = file.getProject();

        if (project != null) {
            Object platformProject = project.getPlatformProject();

            if (platformProject != null) {
                isProjectLess = platformProject instanceof CodeModelProject;
            }
        }
    }

    // Without a DataObject for the document, the decision rests on the file's project alone.
    DataObject dobj = NbEditorUtilities.getDataObject(request.getDocument());

    if (dobj != null) {
        NativeFileItemSet set = dobj.getLookup().lookup(NativeFileItemSet.class);

        // A document also listed by another native project keeps error checking; an empty set
        // leaves isProjectLess unchanged.
        if (isProjectLess && set != null) {
            for (NativeFileItem item : set.getItems()) {
                if (!(item instanceof CodeModelProject.NativeFileItemImpl)) {
                    isProjectLess = false;
                    break;
                }
            }
        }
    }

    return !isProjectLess;
}
}
