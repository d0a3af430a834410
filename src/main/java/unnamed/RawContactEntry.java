/*
 * One raw contact: id, account name and its data rows.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public final class RawContactEntry {
    public Long rawContactId;
    public String accountName;
    public List dataList = new LinkedList();
}
