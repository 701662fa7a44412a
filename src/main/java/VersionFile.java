/*
 * Describes one file of a version: its name, date and whether it's recommended.
 */
import java.util.Date;

public interface VersionFile {
    
    String getName();
    
    Date getDate();
    
    boolean isRecommended();
    
}
