/*
 * One contact: id, display name, photo id and its raw contacts.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public final class ContactEntry {
    public Long contactId;
    public String displayName;
    public String photoId;
    public List rawContacts = new LinkedList();
}
