// Stand-in for Fabric Loader's FabricLoader (not served here): the config folder and the
// entrypoints that fabric.mod.json declares.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() { return FabricLoaderImpl.INSTANCE; }

    Path getConfigDir();

    <T> List<T> getEntrypoints(String key, Class<T> type);
}
