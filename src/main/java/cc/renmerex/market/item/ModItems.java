package cc.renmerex.market.item;

import cc.renmerex.market.RenmerexMarket;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Enregistrement des items du mod.
 */
public class ModItems {

    /**
     * Registered under the id "fitnamarket:renmerex_coin" with stacks of up to 64, when this class is
     * first initialised.
     */
    public static final class_1792 RENMEREX_COIN = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("fitnamarket", "renmerex_coin"),
            new RenmerexCoinItem(new class_1792.class_1793().method_7889(64))
    );

    /**
     * Only logs, but calling it forces class initialisation and with it the registration above.
     */
    public static void register() {
        RenmerexMarket.LOGGER.info("[RenmerexMarket] Items enregistrés (Renmerex Coin ✔)");
    }
}
