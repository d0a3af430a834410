package unnamed;

/**
 * One data row of a raw contact (a name, a number, ...) in the contacts backup.
 */
public final class DataEntry {
    public Long id;
    public Long rawContactId;
    public String isPrimary;
    public String isSuperPrimary;
    public String mimeType;
    public String data1;
    public String data2;
    public String dataVersion;
}
