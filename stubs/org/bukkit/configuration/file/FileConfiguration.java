/* Stand-in for the Bukkit API (not served by any registry here): only what the Deathban plug-in calls. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Settings kept as YAML in one file; a null value or default is no entry. */
public class FileConfiguration {
    private final File file;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private boolean copyDefaults;

    public FileConfiguration(File file) {
        this.file = file;
        try {
            if (file.exists()) {
                Map<String, Object> read = new Yaml().load(Files.readString(file.toPath()));
                if (read != null) {
                    values.putAll(read);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void addDefault(String path, Object value) {
        if (value != null) {
            defaults.put(path, value);
        }
    }

    public FileConfiguration options() {
        return this;
    }

    /** With true, save writes the defaults for every entry that has no value. */
    public FileConfiguration copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public void set(String path, Object value) {
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    private Object get(String path) {
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        // A stored value that isn't a Boolean gives false here even when the default is true,
        // where Bukkit would return the Boolean default.
        return Boolean.TRUE.equals(get(path));
    }

    public int getInt(String path) {
        // A stored value that isn't a Number gives 0 here, where Bukkit would return a numeric
        // default for that path.
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public void save() {
        Map<String, Object> all = new LinkedHashMap<>();
        if (copyDefaults) {
            all.putAll(defaults);
        }
        all.putAll(values);
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setSplitLines(false);
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), new Yaml(options).dump(all));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
