/**
 * Pairs a local and a remote entry for one version with the installed and upToDate flags computed
 * by its creator. getStatus picks the side to act on. It is REMOTE when there is no local entry,
 * when the remote was released later, or when the remote is updatable and the local isn't. It is
 * also REMOTE when both are updatable and the remote was modified later. It is LOCAL when there is
 * no remote entry and in all other cases. E.g. same release date, both updatable, remote modified
 * later gives REMOTE. getTargetVersion returns that side.
 */
public class VersionSyncInfo
{

    private final VersionInfo localVersion;
    private final VersionInfo remoteVersion;
    private final boolean installed;
    private final boolean upToDate;

    public VersionSyncInfo(VersionInfo localVersion, VersionInfo remoteVersion, boolean installed, boolean upToDate)
    {
        this.localVersion = localVersion;
        this.remoteVersion = remoteVersion;
        this.installed = installed;
        this.upToDate = upToDate;
    }

    public VersionInfo getLocalVersion()
    {
        return localVersion;
    }

    public VersionInfo getRemoteVersion()
    {
        return remoteVersion;
    }

    public VersionInfo getTargetVersion()
    {
        if (getStatus() == VersionSource.REMOTE)
        {
            return remoteVersion;
        }
        return localVersion;
    }

    public VersionSource getStatus()
    {
        if (getLocalVersion() == null)
        {
            return VersionSource.REMOTE;
        }
        if (getRemoteVersion() == null)
        {
            return VersionSource.LOCAL;
        }
        if (getRemoteVersion().getReleased().after(getLocalVersion().getReleased()))
        {
            return VersionSource.REMOTE;
        }

        if (getRemoteVersion().isUpdatable())
        {
            if (!getLocalVersion().isUpdatable())
            {
                return VersionSource.REMOTE;
            }
            if (getRemoteVersion().getModified().after(getLocalVersion().getModified()))
            {
                return VersionSource.REMOTE;
            }
        }
        return VersionSource.LOCAL;
    }

    public boolean isInstalled()
    {
        return installed;
    }

    public boolean hasRemote()
    {
        return remoteVersion != null;
    }

    public boolean isUpToDate()
    {
        return upToDate;
    }

    public String toString()
    {
        return "VersionSyncInfo{localVersion=" + localVersion + ", remoteVersion=" + remoteVersion + ", isInstalled=" + installed + ", isUpToDate=" + upToDate + '}';
    }

    public static enum VersionSource
    {
        REMOTE, LOCAL;

        private VersionSource()
        {
        }
    }
}
