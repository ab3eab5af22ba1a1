/*
 * Walks a text document through the versioned life cycle of VersionedTextDataManager against the
 * in-memory database. The document is created as released version 1. Opening an edit makes the
 * next version with edited status, which is then saved and either published or abandoned, and the
 * document is finally archived. listed finds one document's attributes among those that
 * listTextData returns for a requester, so the tests can compare what the owner and another user
 * see.
 */
package com.ibm.iif.util.persistence;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.iif.util.persistence.dto.TextAttributesDto;
import com.ibm.iif.util.persistence.dto.TextDataDto;
import com.ibm.iif.util.persistence.dto.TextStatus;
import com.ibm.iif.util.persistence.dto.TextType;
import com.ibm.swservices.exception.NoRecordException;
import com.ibm.swservices.exception.TransientException;

import java.util.Date;

import org.junit.jupiter.api.Test;

public class VersionedTextDataManagerTest {

    private static final int TYPE = TextType.PANDID_TYPE;
    private final VersionedTextDataManager manager = new VersionedTextDataManager();

    private String create(String text) throws Exception {
        Thread.sleep(2); // the uid is the creation time in milliseconds
        TextAttributesDto attrs = new TextAttributesDto();
        attrs.setTextType(TYPE);
        attrs.setVersion(1);
        attrs.setTextStatus(TextStatus.RELEASED_STATUS);
        attrs.setOwnerId("ann");
        attrs.setLastUpdate(new Date());
        attrs.setDescription("drawing");
        return manager.createTextData(attrs, text);
    }

    private TextAttributesDto listed(String requester, boolean owned, String uid) throws Exception {
        for (TextAttributesDto attrs : manager.listTextData(requester, owned, TYPE)) {
            if (attrs.getUid().equals(uid)) {
                return attrs;
            }
        }
        return null;
    }

    @Test
    void editSavePublishAndAbandon() throws Exception {
        String uid = create("first");
        assertEquals("first", manager.getTextData(uid, TYPE, TextStatus.RELEASED_STATUS).getTextData());

        TextDataDto edit = manager.getTextDataForEdit(uid, TYPE, "ann");
        assertEquals(2, edit.getVersion());
        assertEquals(TextStatus.EDITED_STATUS, edit.getTextStatus());
        // Only one edit may be open per document, so a second request for edit is expected to
        // fail.
        assertThrows(NoRecordException.class, () -> manager.getTextDataForEdit(uid, TYPE, "ann"));

        edit.setTextData("second");
        manager.saveTextData(edit, TextStatus.EDITED_STATUS);
        // The owner's listing shows the open edit as version 2, while the other user's listing and
        // the released read still show version 1.
        assertEquals(2, listed("ann", true, uid).getVersion());
        assertEquals(TextStatus.EDITED_STATUS, listed("ann", true, uid).getTextStatus());
        assertEquals(1, listed("bob", false, uid).getVersion());
        assertEquals("first", manager.getTextData(uid, TYPE, TextStatus.RELEASED_STATUS).getTextData());

        manager.publishDocument(uid, TYPE, 2, "ann");
        TextDataDto released = manager.getTextData(uid, TYPE, TextStatus.RELEASED_STATUS);
        assertEquals(2, released.getVersion());
        assertEquals("second", released.getTextData());

        // After version 2 is published, a new edit is expected to take version 3.
        assertEquals(3, manager.getTextDataForEdit(uid, TYPE, "ann").getVersion());
        manager.abandonEdit(uid, TYPE, 3, "ann");
        assertEquals(TextStatus.RELEASED_STATUS, listed("ann", true, uid).getTextStatus());
        // Once abandoned, the edit no longer exists, so abandoning it again is expected to fail.
        assertThrows(TransientException.class, () -> manager.abandonEdit(uid, TYPE, 3, "ann"));
    }

    @Test
    void archiveOnlyByOwnerWithNoEditOpen() throws Exception {
        String uid = create("first");
        TextDataDto edit = manager.getTextDataForEdit(uid, TYPE, "ann");
        // Archiving is refused while an edit is open and, further down, when the requester is not
        // the owner; a refused archive leaves the released version in place.
        assertThrows(TransientException.class, () -> manager.archiveDocument(uid, TYPE, "ann"));
        manager.publishDocument(uid, TYPE, edit.getVersion(), "ann");

        assertThrows(TransientException.class, () -> manager.archiveDocument(uid, TYPE, "bob"));
        assertEquals(2, manager.getTextData(uid, TYPE, TextStatus.RELEASED_STATUS).getVersion());

        manager.archiveDocument(uid, TYPE, "ann");
        // An archived document drops out of both listings and can no longer be read as released.
        assertNull(listed("ann", true, uid));
        assertNull(listed("bob", false, uid));
        assertThrows(NoRecordException.class, () -> manager.getTextData(uid, TYPE, TextStatus.RELEASED_STATUS));
    }
}
