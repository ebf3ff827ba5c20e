// Stand-in for Fabric Loader's ModInitializer (not served here): the "main" entrypoint.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
