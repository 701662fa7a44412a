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
    
}
