// Stand-in for Minecraft's Items (class_1802): the items the mod names, under their real ids, and
// a set of ordinary vanilla items for the shop to price. Air comes first: it is the registry's
// default. Block items are class_1747.
package net.minecraft;

/**
 * Every item gets the default stack size of 64 and a plain item class: swords, saddle and music
 * disc stack to 64 instead of 1, ender pearls and eggs to 64 instead of 16, and spawn eggs, swords
 * and operator-only blocks lose the behaviour of their own classes.
 */
public final class class_1802 {
    static final class_1792 AIR = register("air", false);

    public static final class_1792 field_8077  = register("barrier", true);
    public static final class_1792 field_8106  = register("chest", true);
    public static final class_1792 field_8107  = register("arrow", false);
    public static final class_1792 field_8137  = register("nether_star", false);
    public static final class_1792 field_8154  = register("blaze_spawn_egg", false);
    public static final class_1792 field_8157  = register("black_stained_glass_pane", true);
    public static final class_1792 field_8251  = register("compass", false);
    public static final class_1792 field_8371  = register("iron_sword", false);
    public static final class_1792 field_8433  = register("cow_spawn_egg", false);
    public static final class_1792 field_8441  = register("zombie_spawn_egg", false);
    public static final class_1792 field_8494  = register("gold_block", true);
    public static final class_1792 field_8503  = register("creeper_spawn_egg", false);
    public static final class_1792 field_8529  = register("book", false);
    public static final class_1792 field_8557  = register("clock", false);
    public static final class_1792 field_8575  = register("player_head", true);
    public static final class_1792 field_8687  = register("emerald", false);
    public static final class_1792 field_8739  = register("purple_stained_glass_pane", true);
    public static final class_1792 field_8795  = register("evoker_spawn_egg", false);
    public static final class_1792 field_8849  = register("spawner", true);
    public static final class_1792 field_19049 = register("lime_wool", true);
    public static final class_1792 field_19058 = register("red_wool", true);
    public static final class_1792 field_27063 = register("amethyst_shard", false);
    public static final class_1792 field_38219 = register("warden_spawn_egg", false);

    static {
        for (String id : ("stone cobblestone deepslate granite dirt grass_block sand gravel oak_log stripped_oak_log"
                + " oak_planks oak_slab oak_stairs oak_leaves oak_sapling coal_ore iron_ore deepslate_iron_ore gold_ore"
                + " nether_gold_ore diamond_ore deepslate_diamond_ore emerald_ore ancient_debris diamond_block iron_block"
                + " obsidian netherrack glowstone glass white_wool torch ice cactus pumpkin crafting_table furnace"
                + " bookshelf tnt terracotta sugar_cane bedrock command_block structure_block jigsaw light").split(" "))
            register(id, true);
        for (String id : ("stick coal iron_ingot gold_ingot diamond redstone lapis_lazuli wheat carrot potato bread"
                + " bone string gunpowder ender_pearl blaze_rod rotten_flesh feather leather paper egg cooked_beef"
                + " golden_apple name_tag saddle diamond_sword music_disc_cat").split(" "))
            register(id, false);
    }

    private class_1802() {}

    /** Called by class_7923 so that the vanilla items are registered before anything else. */
    static void bootstrap() {}

    private static class_1792 register(String id, boolean block) {
        class_1792.class_1793 settings = new class_1792.class_1793();
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", id),
                block ? new class_1747(settings) : new class_1792(settings));
    }
}
