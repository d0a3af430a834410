/*
 * Holds the contacts gathered for a backup or parsed from one, and renders their data rows as
 * text.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ContactBackupList {
	public List contacts = new LinkedList();

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator contactIterator = this.contacts.iterator();

        // The inner do-while skips contacts without raw contacts. Each data row appends data1,
        // data2 and mime type with no separator between rows. An empty list returns an empty
        // string.
        while(true) {
            ContactEntry contactEntry;
            do {
                if(!contactIterator.hasNext()) {
                    return sb.toString();
                }

                contactEntry = (ContactEntry)contactIterator.next();
            } while(contactEntry.rawContacts.size() <= 0);

            Iterator rawContactIterator = contactEntry.rawContacts.iterator();

            while(rawContactIterator.hasNext()) {
                RawContactEntry rawContactEntry = (RawContactEntry)rawContactIterator.next();
                Iterator dataIterator = rawContactEntry.dataList.iterator();

                while(dataIterator.hasNext()) {
                    DataEntry dataEntry = (DataEntry)dataIterator.next();
                    sb.append(dataEntry.data1 + " " + dataEntry.data2 + " " + dataEntry.mimeType);
                }
            }
        }
    }
}
