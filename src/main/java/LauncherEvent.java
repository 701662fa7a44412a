import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import org.apache.commons.io.FileUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * This class represents all of the launch profiles for the launcher, and
 * related persistence methods. It is capable of reading and writing profiles to
 * a JSON file.
 * 
 * Although not declared as such, this class acts as the set of registered
 * profiles for the running launch instance.
 * 
 */
public class LauncherEvent {

    /**
     * Serialized form of the profiles file.
     * 
     */
    private static class ProfileStore {
        /**
         * Filled from the file by loadProfiles and from the live state by saveProfiles.
         */
        public Map<String, LaunchSettings> profiles = new HashMap<String, LaunchSettings>();
        public String selectedProfile, clientToken, IPEstado;
    }

// ----- Class Fields -----
    private final Launcher launcher;
    private final Gson gson;
    private final Map<String, LaunchSettings> profiles = new HashMap<String, LaunchSettings>();
    private final File profilesFile;

    private final List<DataListener> listeners = Collections
            .synchronizedList(new ArrayList<DataListener>());

    private String selectedProfileName;
    private String ipState;

    /**
     * Constructs a new {@link LauncherEvent} instance that uses the file
     * 'launcher_profiles.json' in the launcher's working directory.
     * 
     * @param launcher
     *            The launcher that owns the profiles.
     */
    public LauncherEvent(Launcher launcher) {
        super();
        this.launcher = launcher;
        // The file location is fixed at construction, inside the launcher's working directory.
        this.profilesFile = new File(launcher.getWorkingDirectory(),
                "launcher_profiles.json");

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapterFactory(new EnumTypeAdapterFactory());
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        builder.registerTypeAdapter(File.class, new FileTypeAdapter());

        // Register as both legacy and new type name
        builder.registerTypeAdapter(UserAuthenticator.class,
                new UserAuthenticatorTypeAdapter());
        builder.registerTypeAdapter(LegacyAuthenticator.class,
                new UserAuthenticatorTypeAdapter());

        builder.enableComplexMapKeySerialization();
        builder.setPrettyPrinting();

        this.gson = builder.create();
    }

    /**
     * Saves all of the profiles in this profile manager to the file
     * 'launcher_profiles.json'.
     * 
     * @throws IOException
     */
    public void saveProfiles() throws IOException {
        final ProfileStore store = new ProfileStore();
        // The live map is stored, not a copy, so it is written as it stands at this moment.
        store.profiles = this.profiles;
        // getSelectedProfile may remove profiles or create and add the default profile before
        // anything is written.
        store.selectedProfile = this.getSelectedProfile().getName();
        store.clientToken = this.launcher.getClientToken();
        store.IPEstado = this.ipState;
        FileUtils.writeStringToFile(this.profilesFile,
                this.gson.toJson(store));
    }

    /**
     * Loads this profile manager with the data from the file at
     * 'launcher_profiles.json'.
     * 
     * @return Success status of load.
     * @throws IOException
     */
    public boolean loadProfiles() throws IOException {

        // State is cleared first, so a missing or unreadable file leaves no profiles and no
        // selection.
        this.profiles.clear();
        this.selectedProfileName = null;

        // A missing file skips parsing, still fires listeners and returns false.
        if (this.profilesFile.isFile())
            try {
                final ProfileStore store = this.gson
                        .fromJson(FileUtils
                                .readFileToString(this.profilesFile),
                                ProfileStore.class);
                this.profiles.putAll(store.profiles);
                this.selectedProfileName = store.selectedProfile;
                this.launcher.setClientToken(store.clientToken);
                this.ipState = store.IPEstado;
                // Sanitizing runs before the listeners fire, so they never see a profile without a
                // name.
                this.sanitizeProfiles();
                this.fireListeners();
                return true;
            } catch (final IOException | JsonParseException e) {
                this.launcher
                        .log("El archivo de configuraci\u00f3n est\u00e1 da\u00f1ado o no" +
                                        " es compatible. La configuraci\u00f3n se restablecer\u00e1...",
                                Color.red);
            }

        this.fireListeners();
        return false;
    }

    /**
     * Gives every profile without a name its key as name, and removes it
     * instead when the key is empty or 32 characters or longer.
     * 
     */
    private void sanitizeProfiles() {
        // For example, key "Main" with an empty name gets the name "Main", while an empty key or a
        // key of 32 or more characters drops the profile. Named profiles are kept even when the
        // name differs from the key.
        for (final Iterator<Map.Entry<String, LaunchSettings>> it =
                this.profiles.entrySet().iterator(); it.hasNext();) {
            final Map.Entry<String, LaunchSettings> entry = it.next();
            final LaunchSettings profile = entry.getValue();
            final String name = profile.getName();
            if (name == null || name.isEmpty()) {
                final String key = entry.getKey();
                final int keyLength = key.length();
                if (keyLength > 0 && keyLength < 32)
                    profile.setName(key);
                else
                    it.remove();
                continue;
            }
        }
    }

    /**
     * Pushes the data contained in this profile manager to all of its
     * listeners.
     */
    public void fireListeners() {

        // The list is copied so iteration is not affected by listeners added meanwhile. The
        // synchronized list is locked only while copying.
        final List<DataListener> snapshot =
                new ArrayList<DataListener>(this.listeners);

        for (final Iterator<DataListener> it = snapshot
                .iterator(); it.hasNext();) {
            final DataListener l = it.next();
            // Inactive listeners are called synchronously and removed from the snapshot only, not
            // from the registered list. The remaining listeners are called later on the Swing
            // event thread.
            if (!l.isActive()) {
                l.onData(this);
                it.remove();
            }
        }

        if (!snapshot.isEmpty())
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (final DataListener l : snapshot)
                        l.onData(LauncherEvent.this);
                }
            });

        // Runs on the calling thread, not on the event thread.
        this.launcher.getUserInterface().setIpState(this.ipState);
    }

    /**
     * Returns the selected profile, choosing or creating a default one when
     * no valid profile is selected.
     * 
     * @return the selected profile.
     */
    public LaunchSettings getSelectedProfile() {
        // Fallback order: first the "(Predeterminado)" entry when its name matches, otherwise the
        // first profile whose name equals its key, ignoring case. Entries checked before that
        // match are removed.
        if (this.selectedProfileName == null ||
                !this.profiles.containsKey(this.selectedProfileName))
            // Invalid profile name, pick or create a default
        {
            LaunchSettings defaultProfile =
                    this.profiles.get("(Predeterminado)");
            if (defaultProfile != null) {
                if (defaultProfile.getName()
                        .equalsIgnoreCase("(Predeterminado)")) {
                    this.selectedProfileName = "(Predeterminado)";
                } else {
                    // A default entry with a mismatched name is removed. A fresh default profile
                    // then replaces it below.
                    this.profiles.remove("(Predeterminado)");
                }
            } else if (this.profiles.size() > 0) {
                // HashMap iteration order is unspecified, so which profile is chosen and which are
                // removed can vary between runs.
                for (Iterator<Map.Entry<String, LaunchSettings>> it =
                        this.profiles.entrySet().iterator(); it.hasNext();) {

                    Map.Entry<String, LaunchSettings> entry = it.next();
                    String name = entry.getValue().getName();
                    if (name != null && name.equalsIgnoreCase(entry.getKey())) {
                        this.selectedProfileName = name;
                        break;
                    }
                    it.remove();

                }

            }

            // Also reached when every profile was removed above. The new default profile is added
            // to the map.
            if (this.selectedProfileName == null) {
                this.selectedProfileName = "(Predeterminado)";
                defaultProfile =
                        new LaunchSettings(this.selectedProfileName);

                this.profiles.put(this.selectedProfileName, defaultProfile);
            }
        }

        LaunchSettings selectedprofile =
                this.profiles.get(this.selectedProfileName);
        // Runs on every call, including the one made from saveProfiles, so the listener is
        // registered each time.
        selectedprofile.getAuthentication().addAuthenticationChangedListener(
                this.launcher.getUserInterface().getMainPanel().getInfoPanel()
                        .getCardPanel().getAuthenticationListener());
        return selectedprofile;
    }

    /**
     * Sets the selected profile by name.
     * 
     * @param profile
     *            The new profile
     */
    public void setSelectedProfile(String profile) {
        // Requires that a profile is already selected. Listeners fire only when the name actually
        // changes, and the name is not checked against the map.
        final boolean changed = !this.selectedProfileName.equals(profile);
        this.selectedProfileName = profile;
        if (changed)
            this.fireListeners();
    }

    /**
     * Lists the profiles contained by this profile manager.
     * 
     * @return A map of the profile names to the profiles.
     */
    public Map<String, LaunchSettings> getProfiles() {
        // Live map, so changes made by callers affect what is selected and saved.
        return this.profiles;
    }

    /**
     * Add a data listener to this manager to listen for changes.
     * 
     * @param l
     *            The listener to add
     */
    public void addListener(DataListener l) {
        // Listeners are never removed from this list. Inactive ones are still called on every
        // fire.
        this.listeners.add(l);
    }

    /**
     * Returns the stored IP state.
     */
    public String getIpState() {
        return ipState;
    }

    /**
     * Sets the stored IP state.
     */
    public void setIpState(String ip) {
        // Does not fire listeners. The value reaches the interface on the next fireListeners and
        // the file on the next saveProfiles.
        this.ipState = ip;
    }
}
