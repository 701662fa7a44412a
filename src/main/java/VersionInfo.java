import java.util.Date;
import java.util.List;

/**
 * One version; InstalledVersionsPanel reads its number, type and both dates.
 */
public interface VersionInfo {
    
    String getNumber();
    
    VersionType getType();
    
    Date getModified();
    
    Date getCreated();
    
    boolean isInstalled();

    Date getReleased();

    List<VersionFile> getFiles();

    /**
     * Only a version with a modification date can be compared for updates.
     */
    default boolean isUpdatable() {
        return getModified() != null;
    }
    
}
