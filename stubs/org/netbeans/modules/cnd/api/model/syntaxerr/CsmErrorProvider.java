/*
 * Stand-in for the IDE code model's error highlighting provider, with its request and the
 * validator SPI that may veto it.
 */
package org.netbeans.modules.cnd.api.model.syntaxerr;

import javax.swing.text.Document;
import org.netbeans.modules.cnd.api.model.CsmFile;

public abstract class CsmErrorProvider {

    public interface Request {

        CsmFile getFile();

        Document getDocument();
    }

    public interface RequestValidator {

        boolean isValid(CsmErrorProvider provider, Request request);
    }
}
