import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Merges a local and a remote version list into VersionSyncInfo entries and turns a chosen version
 * into download work. syncRepositories refreshes both lists while the syncing flag, guarded by
 * lock, makes listing calls return empty, and notifies listeners when done. Listing pairs versions
 * by number, local entries first, then sorts newest first. Resolution prefers the remote copy when
 * the pair points there, falling back to the local one. Download methods add library, client-jar
 * and asset downloads to a caller-supplied DownloadTask, which can later run on this manager's
 * executor.
 */
public class VersionManager
{

    private final Launcher launcher;
    private final VersionList localRepo;
    private final VersionList remoteRepo;
    /**
     * Handed out by getExecutor. DownloadTask.start runs one worker per its maximum pool size.
     */
    private final ThreadPoolExecutor executor = new ErrorLoggingExecutor(4, 8, 30L, TimeUnit.SECONDS);
    private final List<EventListener2> listeners = Collections.synchronizedList(new ArrayList<EventListener2>());
    /**
     * Guards only the syncing flag. Listing checks the flag once at entry and then reads the lists
     * without holding the lock.
     */
    private final Object lock = new Object();
    private boolean syncing;
    private final Gson parser = new Gson();

    public VersionManager(Launcher launcher, VersionList localRepo, VersionList remoteRepo)
    {
        this.launcher = launcher;
        this.localRepo = localRepo;
        this.remoteRepo = remoteRepo;
    }

    /**
     * Local is refreshed before remote, so a failure in the local refresh skips the remote one.
     */
    public void syncRepositories() throws IOException
    {
        synchronized (lock)
        {
            syncing = true;
        }

        try
        {
            launcher.log("Actualizando lista de versiones locales...");
            localRepo.refreshVersions();
            launcher.log("Actualizando lista de versiones remotas...");
            remoteRepo.refreshVersions();
        }
        catch (IOException e)
        {
            // A missing host (offline) is logged and swallowed. Any other IOException propagates
            // after the finally block runs.
            if (e instanceof UnknownHostException)
            {
                launcher.log("No se pudieron sincronizar las versiones. Verifique su conexión a internet.", Color.red);
            }
            else
            {
                throw e;
            }
        }
        finally
        {
            // Runs on success and failure alike, so the flag is always cleared and listeners
            // always hear of the end of a sync.
            launcher.log("Actualización completada.");
            synchronized (lock)
            {
                syncing = false;
            }
            notifyListeners();
        }
    }

    public void notifyListeners()
    {
        // Iterates over a snapshot so listeners may add or remove themselves during the callback.
        for (EventListener2 listener : new ArrayList<>(listeners))
        {
            listener.onEvent(this);
        }
    }

    public List<VersionSyncInfo> getVersions()
    {
        // A null filter means no type or count limits.
        return getFilteredVersions(null);
    }

    public List<VersionSyncInfo> getFilteredVersions(VersionFilter<? extends VersionType> filter)
    {
        synchronized (lock)
        {
            // During a sync, callers get an empty list rather than half-refreshed data.
            if (syncing)
            {
                return new ArrayList<VersionSyncInfo>();
            }
        }

        List<VersionSyncInfo> versions = new ArrayList<VersionSyncInfo>();
        Map<String, VersionSyncInfo> lookup = new HashMap<String, VersionSyncInfo>();
        // Per-type counts used by the filter limit. Only the remote pass increments them.
        Map<VersionType, Integer> typeCounts = new EnumMap<VersionType, Integer>(VersionType.class);
        for (VersionType type : VersionType.values())
        {
            typeCounts.put(type, 0);
        }

        for (VersionInfo version : new ArrayList<>(localRepo.getVersions()))
        {
            // Entries without a type or release date are never listed.
            if ((version.getType() == null) || (version.getReleased() == null)) continue;
            VersionType type = version.getType();
            // The local pass checks the type and the counts. Since the counts are still zero here,
            // only a limit of zero or less excludes local entries.
            if ((filter != null) && ((!filter.getTypes().contains(type)) || (typeCounts.get(type) >= filter.getLimit())))
            {
                continue;
            }
            // Pairs with the remote entry of the same number, if any.
            VersionSyncInfo syncVersion = createSyncInfo(version, remoteRepo.getVersion(version.getNumber()));
            lookup.put(version.getNumber(), syncVersion);
            versions.add(syncVersion);
        }

        for (VersionInfo version : remoteRepo.getVersions())
        {
            if ((version.getType() == null) || (version.getReleased() == null)) continue;
            VersionType type = version.getType();
            // A number already taken from the local list is not added again. Remote-only entries
            // are limited per type.
            if ((lookup.containsKey(version.getNumber())) || (filter != null) && ((!filter.getTypes().contains(type)) || (typeCounts.get(type) >= filter.getLimit())))
            {
                continue;
            }

            VersionSyncInfo syncVersion = createSyncInfo(localRepo.getVersion(version.getNumber()), version);
            lookup.put(version.getNumber(), syncVersion);
            versions.add(syncVersion);
            if (filter != null)
            {
                typeCounts.put(type, typeCounts.get(type) + 1);
            }
        }

        // If the filter left nothing, every dated and typed local version is listed, ignoring the
        // filter.
        if (versions.isEmpty())
        {
            for (VersionInfo version : localRepo.getVersions())
            {
                if ((version.getType() == null) || (version.getReleased() == null)) continue;
                VersionSyncInfo syncVersion = createSyncInfo(version, remoteRepo.getVersion(version.getNumber()));
                lookup.put(version.getNumber(), syncVersion);
                versions.add(syncVersion);
            }
        }

        // Newest first, by each pair's target version.
        Collections.sort(versions, new Comparator()
        {
            public int compareVersions(VersionSyncInfo o1, VersionSyncInfo o2)
            {
                VersionInfo v0 = o1.getTargetVersion();
                VersionInfo v1 = o2.getTargetVersion();

                // Modified dates win when both have one. Otherwise release dates decide, which
                // must then be non-null.
                if ((v0.getModified() != null) && (v1.getModified() != null))
                {
                    return v1.getModified().compareTo(v0.getModified());
                }
                return v1.getReleased().compareTo(v0.getReleased());
            }

            @Override
            public int compare(Object o1, Object o2)
            {
                return compareVersions((VersionSyncInfo) o1, (VersionSyncInfo) o2);
            }
        });
        return versions;
    }

    public VersionSyncInfo getSyncInfo(VersionInfo version)
    {
        return getSyncInfo(version.getNumber());
    }

    public VersionSyncInfo getSyncInfo(String name)
    {
        return createSyncInfo(localRepo.getVersion(name), remoteRepo.getVersion(name));
    }

    /**
     * installed means a local entry exists. upToDate starts equal to installed and, with both
     * sides present, requires the remote's release and modified dates to be no later than the
     * local ones. A local CompleteVersion must also resolve and pass the local repository's
     * validity check. The result carries the resolved version as its local side, so a local entry
     * that isn't a CompleteVersion gives a null local side with installed still true.
     */
    public VersionSyncInfo createSyncInfo(VersionInfo local, VersionInfo remote)
    {
        boolean installed = local != null;
        boolean upToDate = installed;

        CompleteVersion resolvedVersion = null;
        if ((installed) && (remote != null))
        {
            upToDate = !remote.getReleased().after(local.getReleased());
            upToDate &= !remote.getModified().after(local.getModified());
        }

        if ((local instanceof CompleteVersion))
        {
            try
            {
                resolvedVersion = ((CompleteVersion) local).resolve(this);
            }
            catch (IOException e)
            {
                launcher.log("No se pudo resolver la versión " + local.getNumber(), e);
                // On a failed resolve, the unresolved version is used, so the validity check still
                // runs.
                resolvedVersion = (CompleteVersion) local;
            }

            String userAgent = launcher.getUserAgent();
            upToDate &= localRepo.isVersionValid(resolvedVersion, OperatingSystem.getCurrentPlatform(),
                    userAgent);
        }

        return new VersionSyncInfo(resolvedVersion, remote, installed, upToDate);
    }

    public List<VersionSyncInfo> getAllSyncInfo()
    {
        List<VersionSyncInfo> info = new ArrayList<VersionSyncInfo>();
        // Only versions present locally, each paired with its remote entry. Remote-only versions
        // are not included.
        for (VersionInfo version : new ArrayList<>(localRepo.getVersions()))
        {
            if ((version.getType() == null) || (version.getReleased() == null)) continue;
            info.add(createSyncInfo(version, remoteRepo.getVersion(version.getNumber())));
        }
        return info;
    }

    public VersionList getRemoteRepo()
    {
        return remoteRepo;
    }

    public VersionList getLocalRepo()
    {
        return localRepo;
    }

    public CompleteVersion resolveVersion(VersionSyncInfo info) throws IOException
    {
        // A REMOTE target is loaded from the remote list first. If that throws, the local list is
        // tried with the same info, and only the remote exception is reported if both fail.
        if (info.getStatus() == VersionSyncInfo.VersionSource.REMOTE)
        {
            CompleteVersion result = null;
            IOException exception = null;
            try
            {
                result = remoteRepo.loadVersion(info.getTargetVersion());
            }
            catch (IOException e)
            {
                exception = e;
                try
                {
                    result = localRepo.loadVersion(info.getTargetVersion());
                }
                catch (IOException localE)
                {

                }
            }
            if (result != null)
            {
                return result;
            }
            throw exception;
        }

        // Every other status is loaded from the local list only.
        return localRepo.loadVersion(info.getTargetVersion());
    }

    public DownloadTask addResourceDownloads(DownloadTask job, CompleteVersion version) throws IOException
    {
        // Requires the local list to be a LocalVersionRepository and the remote a
        // ForgeVersionLoader, or the casts throw ClassCastException.
        File baseDirectory = ((LocalVersionRepository) localRepo).getBaseDirectory();
        // Asset lookup or parse errors are only logged, so the task may gain no downloads.
        Set<Downloadable> neededFiles = collectResources(((ForgeVersionLoader) remoteRepo).getProxy(), baseDirectory, version);
        job.addDownloads(neededFiles);
        return job;
    }

    public DownloadTask downloadVersion(CompleteVersion version, VersionSyncInfo syncVersion, DownloadTask job) throws IOException
    {
        if (!(localRepo instanceof LocalVersionRepository))
        {
            throw new IllegalArgumentException("No se puede descargar si el repositorio local no es una LocalVersionList");
        }
        if (!(remoteRepo instanceof ForgeVersionLoader))
        {
            throw new IllegalArgumentException("No se puede descargar si el repositorio local no es una RemoteVersionList");
        }
        if (version == null)
        {
            // With no resolved version given, one is loaded through resolveVersion.
            version = resolveVersion(syncVersion);
        }
        File base = ((LocalVersionRepository) localRepo).getBaseDirectory();
        Proxy proxy = ((ForgeVersionLoader) remoteRepo).getProxy();

        String userAgent = launcher.getUserAgent();
        job.addDownloads(version.getLibraryDownloads(OperatingSystem.getCurrentPlatform(), proxy, base, false, userAgent));

        // E.g. version name "1.0" gives versions/1.0/1.0.jar under the base directory.
        String filename = "versions/" + version.getVersionName() + "/" + version.getVersionName() + ".jar";
        Download download = version.getDownload(DownloadType.CLIENT);
        // Without a client download entry, the jar comes from a fixed host and is checked against
        // its ".sha1" sidecar. Otherwise the URL and SHA-1 come from the version data.
        if (download == null)
        {
            job.addDownloads(new Downloadable[]{
                    new ChecksumDownloadable(proxy, new URL("https://s3.amazonaws.com/Minecraft.Download/"
                            + filename), new File(base, filename), false)});
        }
        else
        {
            job.addDownloads(new Downloadable[]{
                    new ChecksumDownloadJob(proxy, download.getUrl(), new File(base, filename), false, download.getSha1())});
        }
        return job;
    }

    private Set<Downloadable> collectResources(Proxy proxy, File base, CompleteVersion version)
    {
        Set<Downloadable> neededFiles = new HashSet<Downloadable>();
        InputStream inputStream = null;
        File assets = new File(base, "assets");
        File objects = new File(assets, "objects");
        File indexes = new File(assets, "indexes");

        long start = System.nanoTime();
        AssetIndex index = version.getAssetIndex();
        // The index is saved as assets/indexes/<id>.json.
        File indexFile = new File(indexes, index.getId() + ".json");
        try
        {
            URLConnection connection = index.getUrl().openConnection(proxy);
            inputStream = connection.getInputStream();
            String json = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            // Written before parsing, so the file is kept even if the JSON turns out invalid.
            FileUtils.write(indexFile, json);

            for (Map.Entry<AssetIndexData.AssetObject, String> entry : parser.fromJson(json, AssetIndexData.class).getObjects().entrySet())
            {
                AssetIndexData.AssetObject object = entry.getKey();
                // Objects are stored under their hash's first two characters, e.g. a hash starting
                // "3f" goes in objects/3f/<hash>.
                String filename = object.getHash().substring(0, 2) + "/" + object.getHash();
                File file = new File(objects, filename);
                // Only the presence and exact size of the file are checked, not its contents.
                if ((!file.isFile()) || (FileUtils.sizeOf(file) != object.getSize()))
                {
                    Downloadable downloadable = new AssetDownload(proxy,
                            entry.getValue(), object, "http://resources.download.minecraft.net/", objects);
                    // A known size lets DownloadTask size the progress bar before the transfer
                    // starts.
                    downloadable.setExpectedSize(object.getSize());
                    neededFiles.add(downloadable);
                }
            }

            long end = System.nanoTime();
            long delta = end - start;
            // nanoTime difference divided by 1,000,000 gives whole milliseconds.
            launcher.log("Tiempo delta para comparar los recursos: " + delta / 1000000L + " ms ");
        }
        catch (JsonParseException e)
        {
            // Errors end the scan early. Objects found before the failure are still returned.
            launcher.log("No se pudo descargar los recursos", e);
        }
        catch (IOException e)
        {
            launcher.log("No se pudo descargar los recursos", e);
        }
        finally
        {
            IOUtils.closeQuietly(inputStream);
        }

        return neededFiles;
    }

    public ThreadPoolExecutor getExecutor()
    {
        return executor;
    }

    public void addListener(EventListener2 listener)
    {
        listeners.add(listener);
    }

    public void removeListener(EventListener2 listener)
    {
        listeners.remove(listener);
    }

    public VersionSyncInfo updateVersion(VersionSyncInfo selectedVersion) throws IOException
    {

        // Loads the full remote definition, which replaces the local entry in memory and on disk.
        CompleteVersion remote = getRemoteRepo().loadVersion(selectedVersion.getRemoteVersion());
        // For a non-updatable remote version, the local state of the installed CompleteVersion
        // carries over.
        if (!remote.isUpdatable())
        {
            VersionInfo local = selectedVersion.getLocalVersion();
            if ((local instanceof CompleteVersion))
            {
                remote.setLocalState(((CompleteVersion) local).getLocalState());
            }
        }

        getLocalRepo().removeVersion(selectedVersion.getLocalVersion());
        getLocalRepo().addVersion(remote);

        ((LocalVersionRepository) getLocalRepo()).saveVersion(remote.copy());

        // Built afresh from both lists, so it reflects the replacement.
        return getSyncInfo(remote);
    }

    public void saveVersion(CompleteVersion version)
            throws IOException
    {
        // From here on, only a copy of the caller's object is stored and saved.
        if ((version instanceof CompleteVersion))
        {
            version = version.copy();
        }

        VersionList versions = getLocalRepo();
        // An existing entry with the same number is removed first, so the list never holds two of
        // it.
        if (versions.getVersion(version.getNumber()) != null)
        {
            versions.removeVersionById(version.getNumber());
        }
        versions.addVersion(version);
        // Written to disk only when the local list is a LocalVersionRepository.
        if ((versions instanceof LocalVersionRepository))
        {
            ((LocalVersionRepository) versions).saveVersion(version);
        }
    }

    public void uninstallVersion(CompleteVersion version)
            throws IOException
    {
        VersionList versionRepo = getLocalRepo();
        // With any other kind of local list, nothing is removed and nothing is logged.
        if ((versionRepo instanceof LocalVersionRepository))
        {
            versionRepo.uninstallVersion(version);

            launcher.log("Version " + version + " desinstalada");
        }
    }
}
