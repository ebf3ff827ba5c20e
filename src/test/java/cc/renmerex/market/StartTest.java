/*
 * Checks what the mod does on start. It looks for the commands it registers, the config and price
 * files it writes, and the data files present once the server stops. A second test overwrites
 * every data file with truncated JSON and restarts. It expects start-up to succeed anyway and a
 * .bak copy holding each bad file's text. A last test fetches the single "client" entrypoint and
 * checks that it registers no command.
 */
package cc.renmerex.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void startLoadsTheModThroughFabricModJsonAndWritesItsFiles() throws Exception {
        // Each name must be a child of the dispatcher's root; passing the name as the message
        // reports which one is missing.
        for (String command : List.of("ah", "shop", "coins", "bounty", "bb", "chasseprime", "prime"))
            assertNotNull(server.dispatcher().getRoot().getChild(command), command);
        assertNotNull(mod().getBountyManager());
        // Both files are read back from disk. The config must cap auction-house listings at 5 per
        // player, and prices.json must price oak logs at 5.0.
        assertEquals(5, JsonParser.parseString(Files.readString(data("config.json"))).getAsJsonObject()
                .getAsJsonObject("auction_house").get("max_listings_per_player").getAsInt());
        assertEquals(5.0, JsonParser.parseString(Files.readString(data("prices.json"))).getAsJsonObject()
                .get("minecraft:oak_log").getAsDouble());
        server.stop();
        // The coin and bounty files are checked only after the stop, so they need not exist while
        // the server runs.
        assertTrue(Files.exists(data("fitnacoins.json")) && Files.exists(data("bounties.json")));
    }

    @Test
    void unreadableDataFilesAreKeptAsideAndTheModStillStarts() throws Exception {
        // The JSON object breaks off after its first entry, so it is unreadable. The same text
        // goes into all seven files, the .nbt one included.
        String truncated = "{\"minecraft:oak_log\": 9.0,";
        server.stop();
        for (String file : List.of("config.json", "fitnacoins.json", "prices.json", "shop_data.json",
                "multipliers.json", "bounties.json", "ah_listings.nbt"))
            Files.writeString(data(file), truncated);
        start();
        assertNotNull(mod().getBountyManager());
        // config.json is left out here: only these six files must come back as a .bak with the
        // exact truncated text.
        for (String file : List.of("fitnacoins.json", "prices.json", "shop_data.json", "multipliers.json",
                "bounties.json", "ah_listings.nbt"))
            assertEquals(truncated, Files.readString(data(file + ".bak")), file);
    }

    @Test
    void clientEntrypointIsDeclaredAndRegistersNothing() {
        // Exactly one "client" entrypoint may be declared, and it must be a RenmerexMarketClient.
        List<ClientModInitializer> clients = FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class);
        assertEquals(1, clients.size());
        assertInstanceOf(RenmerexMarketClient.class, clients.get(0));
        // clearAll empties every event's listeners. Any command that reaches the fresh dispatcher
        // below must therefore come from onInitializeClient.
        EventFactory.clearAll();
        clients.get(0).onInitializeClient();
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        // The callback is invoked with a null registry access and the field_25419 environment; an
        // empty root afterwards means nothing registered.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, class_2170.class_5364.field_25419);
        assertTrue(dispatcher.getRoot().getChildren().isEmpty());
    }
}
