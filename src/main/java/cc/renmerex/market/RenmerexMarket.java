/*
 * Wires the mod into the Fabric server: at initialization it registers items, commands and event
 * listeners, and once the server has started it builds every manager from the shared config
 * directory. The manager fields stay null until SERVER_STARTED runs, so the tick, kill and stop
 * listeners null-check the managers they use. A tick counter drives the periodic price, shop and
 * bounty updates, and SERVER_STOPPING saves the persistent state. Other classes reach the managers
 * through the static instance and its getters.
 */
package cc.renmerex.market;

import cc.renmerex.market.auction.AuctionManager;
import cc.renmerex.market.command.BountyCommands;
import cc.renmerex.market.command.RenmerexMarketCommands;
import cc.renmerex.market.data.ConfigManager;
import cc.renmerex.market.economy.EconomyManager;
import cc.renmerex.market.gui.BountyChatManager;
import cc.renmerex.market.gui.ChatSearchManager;
import cc.renmerex.market.item.ModItems;
import cc.renmerex.market.manager.BountyManager;
import cc.renmerex.market.shop.DynamicEconomyManager;
import cc.renmerex.market.shop.PriceManager;
import cc.renmerex.market.shop.ShopManager;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RenmerexMarket implements ModInitializer {

    /**
     * Used as the logger name; the config subdirectory "fitnamarket" is written out separately
     * below, so renaming one does not change the other.
     */
    public static final String MOD_ID = "fitnamarket";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Set once in onInitialize, so getInstance returns null before that.
     */
    private static RenmerexMarket INSTANCE;

    // ── Managers ──────────────────────────────────────────────────────────────
    private ConfigManager configManager;
    /**
     * These fields stay null until the SERVER_STARTED listener assigns them, although
     * configManager may already have been created by config().
     */
    private EconomyManager economyManager;
    private PriceManager priceManager;
    private DynamicEconomyManager dynamicEconomyManager;
    private ShopManager shopManager;
    private AuctionManager auctionManager;
    private BountyManager bountyManager;

    /**
     * The tick listener tests this counter with modulo, so at tick 1200 both the shop step (1200 %
     * 400 == 0) and the bounty step run, shop first.
     */
    private long tickCounter = 0;

    @Override
    public void onInitialize() {
        INSTANCE = this;
        LOGGER.info("[RenmerexMarket] Initialisation...");

        // Items
        ModItems.register();

        // Commandes
        CommandRegistrationCallback.EVENT.register(RenmerexMarketCommands::register);
        CommandRegistrationCallback.EVENT.register(BountyCommands::register);

        // ── Intercepter le chat des joueurs en attente de saisie GUI ─────────
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            if (sender instanceof class_3222 player) {
                String texte = message.method_46291().getString();
                // The bounty prompt is checked before the search prompt, so if a player were
                // waiting on both, the text goes only to the bounty prompt.
                if (BountyChatManager.interceptIfWaiting(player, texte)) {
                    return false; // Message intercepté — ne pas broadcaster
                }
                if (ChatSearchManager.interceptIfWaiting(player, texte)) {
                    return false; // Message de recherche intercepté
                }
            }
            return true;
        });

        // ── Cycle de vie ──────────────────────────────────────────────────────
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            Path configDir = FabricLoader.getInstance().getConfigDir().resolve("fitnamarket");

            // Built first because its fields feed every configure call and constructor below; it
            // replaces any instance that config() created during earlier ticks.
            configManager        = new ConfigManager(configDir);
            economyManager       = new EconomyManager(configDir);
            priceManager         = new PriceManager(configDir);
            // This manager and the shop manager receive this instance; a getter called during
            // their construction returns the managers assigned above and null for the ones
            // assigned later.
            dynamicEconomyManager = new DynamicEconomyManager(this, configDir);
            dynamicEconomyManager.configure(
                    configManager.shopSaturationThreshold,
                    configManager.shopDecayRate,
                    configManager.shopRecoveryRate,
                    configManager.shopMinMultiplier,
                    configManager.shopMaxMultiplier
            );
            shopManager          = new ShopManager(this, configDir, server);

            // Résoudre l'item objectif
            class_1792 wgItem = class_7923.field_41178.method_10223(
                class_2960.method_12829(configManager.worldGoalItem)
            );
            // wgItem is resolved from the worldGoalItem string through method_12829 and
            // method_10223, then passed unchanged with the other settings.
            shopManager.configure(
                configManager.dealMultiplier,
                configManager.happyHourMultiplier,
                configManager.happyHourDuration,
                configManager.worldGoalTarget,
                wgItem,
                configManager.worldGoalDesc
            );
            auctionManager       = new AuctionManager(
                    configDir, server.method_30611(), configManager.ahMaxListingsPerPlayer);
            bountyManager        = new BountyManager(configDir);
            // The tax rate is written to the field before onServerStarted runs, so it is already
            // in place for that call.
            bountyManager.taxRate = configManager.bountyTaxRate;
            bountyManager.onServerStarted(server);

            LOGGER.info("[RenmerexMarket] Prêt ! {} prix, {} annonces AH, {} prime(s).",
                    priceManager.getSellableItems().size(),
                    auctionManager.getAllListings().size(),
                    bountyManager.getActiveBounties().size());
        });

        // ── Tick principal ────────────────────────────────────────────────────
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The counter starts with the first tick, even before SERVER_STARTED; the interval
            // test calls config() before its null check, so the config is created lazily if
            // needed.
            tickCounter++;

            // Mise à jour des prix dynamiques selon l'intervalle configuré
            if (tickCounter % config().shopUpdateIntervalTicks == 0 && dynamicEconomyManager != null) {
                dynamicEconomyManager.updatePrices();
            }

            // Boutique (toutes les 20s)
            if (tickCounter % 400 == 0 && shopManager != null) {
                shopManager.onTick();
            }

            // Primes (toutes les 60s)
            if (tickCounter % 1200 == 0 && bountyManager != null) {
                bountyManager.onTick();
            }
        });

        // ── Primes: tracking des kills PvP ───────────────────────────────────
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(
            (world, entity, killedEntity) -> {
                if (bountyManager == null) return;
                // Only kills where both killer and victim are class_3222 reach the bounty manager.
                if (!(entity instanceof class_3222 killer)) return;
                if (!(killedEntity instanceof class_3222 victim)) return;
                bountyManager.handlePlayerKill(killer, victim.method_5667());
            }
        );

        // ── Sauvegarde à l'arrêt ──────────────────────────────────────────────
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Only these four managers are persisted at shutdown, and the bounty manager goes
            // through onServerStopping rather than save.
            if (economyManager  != null) economyManager.save();
            if (shopManager     != null) shopManager.save();
            if (auctionManager  != null) auctionManager.save();
            if (bountyManager   != null) bountyManager.onServerStopping();
            LOGGER.info("[RenmerexMarket] Données sauvegardées.");
        });

        LOGGER.info("[RenmerexMarket] Mod enregistré ✔");
    }

    /**
     * Reloads only the config and the prices; values handed to the other managers at startup
     * through configure, constructors or taxRate are not pushed to them again.
     */
    public void reload() {
        if (configManager != null) configManager.reload();
        if (priceManager  != null) priceManager.loadOrReload();
        LOGGER.info("[RenmerexMarket] Configuration rechargée.");
    }

    // ── Accesseurs globaux ────────────────────────────────────────────────────
    public static RenmerexMarket getInstance()                    { return INSTANCE; }
    /**
     * Each getter returns null before SERVER_STARTED, except getConfig once config() has created
     * an instance.
     */
    public ConfigManager        getConfig()             { return configManager; }
    public EconomyManager       getEconomy()            { return economyManager; }
    public PriceManager         getPriceManager()       { return priceManager; }
    public DynamicEconomyManager    getDynamicEconomy()    { return dynamicEconomyManager; }
    public ShopManager          getShopManager()        { return shopManager; }
    public AuctionManager       getAuctionManager()     { return auctionManager; }
    public BountyManager        getBountyManager()      { return bountyManager; }

    /** Accesseur config, chargée à la demande si elle ne l'est pas encore. */
    private ConfigManager config() {
        // The tick listener needs shopUpdateIntervalTicks before SERVER_STARTED assigns this
        // field, and that listener later replaces this instance.
        if (configManager == null)
            configManager = new ConfigManager(
                FabricLoader.getInstance()
                    .getConfigDir().resolve("fitnamarket"));
        return configManager;
    }
}
