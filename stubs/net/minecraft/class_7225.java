// Stand-in for Minecraft's RegistryWrapper (class_7225) and its WrapperLookup (class_7874), which
// stack encoding takes; the stand-in's encoding needs nothing from it.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
