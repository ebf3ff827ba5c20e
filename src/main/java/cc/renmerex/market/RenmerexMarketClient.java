package cc.renmerex.market;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Point d'entrée CLIENT.
 */
@Environment(EnvType.CLIENT)
public class RenmerexMarketClient implements ClientModInitializer {

    /**
     * Registers nothing on the client. All hooks are set up in RenmerexMarket.
     */
    @Override
    public void onInitializeClient() {
    }
}
